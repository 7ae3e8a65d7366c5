/*
 * Wraps an inflated EditText and clear button, applying IME action, input type, hint and maximum
 * length from XML attributes. A TextWatcher shows the clear button only while the trimmed text has
 * content and notifies the optional ContentChangeListener on every change, including the reset to
 * empty text done by the clear button.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.cc.utils.text.NumberParser;
import com.netease.ccrecordlivesdk.R;

// 可配置输入长度、输入类型、提示文本和IME动作
// 内容变化监听 清空输入框
public class CustomLoginInputView extends RelativeLayout {

	EditText editText;

	ImageView clearButton;

	ContentChangeListener listener;

	public CustomLoginInputView(Context context) {
		this(context, null);
	}

	public CustomLoginInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.ccrlsdk_view_custom_login_input, this);

		editText = (EditText) findViewById(R.id.edit_text);
		clearButton = (ImageView) findViewById(R.id.img_delete_input);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The test runs on the trimmed text, so leading and trailing spaces do not count
				// as content.
				if (NumberParser.isEmpty(getText().trim())) {
					// 完全清除
					clearButton.setVisibility(View.GONE);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
				}

				if (listener != null) {
					listener.onContentChanged();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which updates this button's visibility
				// and notifies the listener.
				editText.setText("");
			}
		});

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomLoginInputView, 0, 0);
		try {
			int imeAction = a.getInt(R.styleable.CustomLoginInputView_edit_ime_action, 0);
			// Attribute values: 2 selects NEXT, 1 selects DONE, and anything else keeps the
			// EditText's own IME options.
			if (imeAction == 2) {
				editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			} else if (imeAction == 1) {
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			int inputType = a.getInt(R.styleable.CustomLoginInputView_edit_input_type, 0);
			if (inputType == 1) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (inputType == 2) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			String hint = a.getString(R.styleable.CustomLoginInputView_edit_hint);
			if (NumberParser.isNotEmpty(hint)) {
				editText.setHint(hint);
			}
			// -1 when the attribute is absent means no length filter; the new filter array
			// replaces any filters the layout set, and 0 is accepted.
			int maxLength = a.getInteger(R.styleable.CustomLoginInputView_edit_max_length, -1);
			if (maxLength >= 0) {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
		} catch (Exception e) {

		} finally {
			// An exception while reading attributes is ignored, leaving the remaining attributes
			// unapplied, and the array is recycled either way.
			a.recycle();
		}
	}

	public void setCustomInputContentChangeListener(ContentChangeListener listener) {
		this.listener = listener;
	}

	public interface ContentChangeListener {
		public void onContentChanged();
	}

	public String getText() {
		if (editText == null) {
			return "";
		}
		return editText.getText().toString();
	}

	public void setText(String text) {
		if (editText == null) {
			return;
		}
		editText.setText(text);
	}

	public EditText getEditText() {
		return editText;
	}

	public void setSelection(int position) {
		if (editText == null) {
			return;
		}

		// Positions past the end are clamped; example: with text "abc", 10 becomes 3.
		if (getText().length() < position) {
			position = getText().length();
		}

		editText.setSelection(position);
	}
}
