/*
 * Lists the banks a user can add. The list arrives as a JSON string argument, is parsed in
 * onCreate and is shown through CardBankListAdapter. Picking a bank pushes CardBankDetailFragment
 * with that bank's text. The arguments are also written into the saved state, so the list can be
 * rebuilt from it when getArguments returns null after recreation.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SupportAddBank;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;

import java.util.ArrayList;

public class CardBankListFragment extends FullSdkFragment {
    protected static final String KEY_BANK_JSON = "epay_bundle_bank_json";
    protected static final String KEY_CHOOSE_BANK_SAVE_DATA = "epay_bundle_chooseBank_onSaveInstanceState";
    private CardBankListAdapter adapter;
    private ArrayList<SupportAddBank> banks = null;
    private boolean dataLost = false;

    public static CardBankListFragment getInstance(String banksJson) {
        CardBankListFragment fragment = new CardBankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BANK_JSON, banksJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Saved state is read only when there are no arguments, and the bundle read is the one
        // stored by onSaveInstanceState.
        if (arg == null && savedInstanceState != null) {
            arg = savedInstanceState.getBundle(KEY_CHOOSE_BANK_SAVE_DATA);
        }
        // dataLost becomes true only when a bundle exists but has no bank JSON. With no bundle at
        // all it stays false and banks stays null, which setData turns into an empty list.
        dataLost = false;

        if (arg != null) {
            String bankJson = arg.getString(KEY_BANK_JSON);
            if (TextUtils.isEmpty(bankJson)) {
                dataLost = true;
            } else {
                banks = LogicUtil.json2Array(bankJson, SupportAddBank.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.epaysdk_frag_choose_card_bank, null);

        if (dataLost) {
            // When the data is lost, the screen backs out at once instead of showing a title over
            // an empty list.
            back(mainView.findViewById(R.id.ivBack));
        } else {
            ListView lvBanks = mainView.findViewById(R.id.lv_banks);
            ActivityTitleBar titleBar = mainView.findViewById(R.id.atb);
            titleBar.setTitle("支持银行列表");
            titleBar.setSubtitleShow(true);
            adapter = new CardBankListAdapter(getActivity());
            adapter.setData(banks);
            // Setting this listener overrides the adapter's own fallback, so the detail page is
            // added through jumpToCardBankDetail, which subclasses can override.
            adapter.setOnItemClickListener(new CardBankListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(SupportAddBank item) {
                    jumpToCardBankDetail(item.toString());
                }
            });
            lvBanks.setAdapter(adapter);
            // Posted so updateViews runs after the list is attached, and gets the fragment's root
            // view from getView().
            lvBanks.post(new Runnable() {
                @Override
                public void run() {
                    updateViews(getView());
                }
            });
        }
        return mainView;
    }

    protected void jumpToCardBankDetail(String item) {
        addNextFragment2Activity(CardBankDetailFragment.getInstance(item));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the arguments so onCreate can fall back to them when getArguments is null.
        outState.putBundle(KEY_CHOOSE_BANK_SAVE_DATA, getArguments());
    }
}
