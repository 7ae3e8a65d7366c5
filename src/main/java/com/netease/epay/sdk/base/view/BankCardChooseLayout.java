/*
 * Shows one radio button per card type of a bank and tracks the chosen card. update rebuilds the
 * buttons, tags each with its list index and checks the first. The group's change listener maps
 * the checked button back through that tag to the card, stores it and reports it, so a listener
 * set before update hears the initial choice.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.epay.sdk.base.model.SupportAddBank;
import com.netease.epay.sdk.base.model.SupportBankCard;

import java.util.List;

/**
 * 一家银行支持的卡种，单选；更新后默认选中第一种
 */
public class BankCardChooseLayout extends LinearLayout {
    private final RadioGroup group;
    private List<SupportBankCard> cards;
    private SupportBankCard selected;
    private OnCardSelectListener listener;

    public BankCardChooseLayout(Context context) {
        this(context, null);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        group.setPadding(32, 16, 32, 16);
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                // findViewById returns null for -1, the id the group passes when nothing is
                // checked.
                View checked = g.findViewById(checkedId);
                if (checked == null || cards == null) {
                    return;
                }
                selected = cards.get((Integer) checked.getTag());
                if (listener != null) {
                    listener.onSelect(selected);
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    public void update(SupportAddBank bank) {
        group.removeAllViews();
        // Cleared first so that an empty list leaves no stale card selected; the listener is not
        // called in that case.
        selected = null;
        cards = bank.bankCardList;
        for (int i = 0; cards != null && i < cards.size(); i++) {
            SupportBankCard card = cards.get(i);
            RadioButton button = new RadioButton(getContext());
            // Fresh ids let check tell the new buttons apart from the removed ones.
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(TextUtils.isEmpty(card.cardTypeDesc) ? card.cardType : card.cardTypeDesc);
            group.addView(button);
        }
        if (group.getChildCount() > 0) {
            // check fires the change listener, which sets selected to the first card and notifies
            // the listener.
            group.check(group.getChildAt(0).getId());
        }
    }

    public SupportBankCard getSelectedCard() {
        return selected;
    }

    public interface OnCardSelectListener {
        void onSelect(SupportBankCard card);
    }
}
