/*
 * Shows the add-card screen for one bank, with the bank info string passed in as an argument.
 * onCreate creates the presenter, and onCreateView starts it with initArguments once the views are
 * found. The presenter fills the screen through updateCardChooseLayout, updateAgreementInfos,
 * setButtonEnable and setRightShow. Card selection and the next button forward to the presenter,
 * but the next button only proceeds once the agreement box is checked.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SupportAddBank;
import com.netease.epay.sdk.base.model.SupportBankCard;
import com.netease.epay.sdk.base.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base.view.BankCardChooseLayout;

public class CardBankDetailFragment extends FullSdkFragment implements View.OnClickListener {
    /**
     * Protected so a subclass can supply its own presenter by overriding initPresenter.
     */
    protected CardBankDetailPresenter presenter;

    private ActivityTitleBar titleBar;
    private BankCardChooseLayout cardChooseLayout;
    private TextView tvDiscount;
    private AgreementTextView tvAgreement;
    private Button btnNext;
    private CheckBox cbAgreePact;
    /**
     * btnNext is still null when this field is created, so initView hands the real button over
     * through setButton.
     */
    private EditBindButtonUtil util = new EditBindButtonUtil(btnNext);

    public static CardBankDetailFragment getInstance(String bankInfo) {
        CardBankDetailFragment fragment = new CardBankDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("addcard_support_banks", bankInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so presenter is set by the time initArguments and the click
        // handlers use it.
        initPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.epaysdk_addcard_detail, null);
        initView(mainView);
        // Called after initView, so every view the presenter updates has already been looked up.
        presenter.initArguments();
        return mainView;
    }

    protected void initPresenter() {
        presenter = new CardBankDetailPresenter(this);
    }

    //init 标题，卡图片，合作协议，下一步按钮
    public void initView(View mainView) {
        titleBar = mainView.findViewById(R.id.atb);
        titleBar.setTitle("添加银行卡");
        titleBar.setSubtitleShow(true);
        // Opens the help page only when the presenter returns a non-empty address.
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = presenter.getHelpAddress();
                if (!TextUtils.isEmpty(address)) {
                    WebViewActivity.launch(getContext(), address);
                }
            }
        });
        cardChooseLayout = mainView.findViewById(R.id.bankCardChooseLayout);
        cardChooseLayout.setOnItemSelectedListener(new BankCardChooseLayout.OnCardSelectListener() {
            @Override
            public void onSelect(SupportBankCard card) {
                presenter.setSelectedCard(card);
                // The coupon text is wrapped in full-width parentheses, so an amountDesc of X
                // shows as （X）. Otherwise the text is cleared so an earlier card's coupon does not
                // stay on screen.
                if (card.couponInfo != null && !TextUtils.isEmpty(card.couponInfo.amountDesc)) {
                    tvDiscount.setText(String.format("（%s）", card.couponInfo.amountDesc));
                } else {
                    tvDiscount.setText("");
                }
                // Agreements are refreshed on every selection because the presenter derives them
                // from the card just set.
                updateAgreementInfos();
            }
        });
        tvDiscount = mainView.findViewById(R.id.tv_discount);

        tvAgreement = mainView.findViewById(R.id.tvAgreement);
        btnNext = mainView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        // Binds the real button to the util that was created before the views existed.
        util.setButton(btnNext);

        cbAgreePact = mainView.findViewById(R.id.cb_addcard_agree_pact);
        // Starts checked or unchecked according to BaseData.autoChooseAgreement, and is registered
        // with the same util as the next button.
        cbAgreePact.setChecked(BaseData.autoChooseAgreement);
        util.addCheckBox(cbAgreePact);

    }

    public void updateCardChooseLayout(SupportAddBank bank) {
        if (bank != null) {
            cardChooseLayout.update(bank);
        }
    }

    public void updateAgreementInfos() {
        tvAgreement.setAgreementList(presenter.getCurrentSignAgreementInfos());
    }

    public void setButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }


    public void setRightShow(boolean isShow) {
        titleBar.setRightShow(isShow);
    }

    public SupportBankCard getSelectedCard() {
        return cardChooseLayout.getSelectedCard();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The agreement check comes first: if the box is unchecked, the click only shows a
            // toast and never reaches the presenter.
            if (!cbAgreePact.isChecked()) {
                ToastUtil.show(getActivity(), "请阅读并同意服务协议");
            } else if (presenter != null) {
                presenter.doneClick();
            } else {
                ToastUtil.show(getActivity(), "出错了");
            }
        }
    }

    @Override
    public boolean backKeyAction() {
        // An open agreement sheet takes the first back press; only the next press gets the default
        // handling.
        if (tvAgreement != null && tvAgreement.isActionSheetShow()) {
            tvAgreement.dismissSheet();
            return true;
        }
        return super.backKeyAction();
    }

}
