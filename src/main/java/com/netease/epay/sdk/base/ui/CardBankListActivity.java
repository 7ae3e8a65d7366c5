/*
 * Shows a CardBankListFragment built from a banks JSON string that the launching intent carries.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 支持银行列表界面：内容为 CardBankListFragment，点银行进入添卡页
 */
public class CardBankListActivity extends FragmentLayoutActivity {
    private static final String KEY_BANKS = "banksJson";

    public static void start(Context context, String banksJson) {
        Intent intent = new Intent(context, CardBankListActivity.class);
        // The string travels in the intent so that getFirstFragment can build the fragment from
        // it; a missing extra gives null.
        intent.putExtra(KEY_BANKS, banksJson);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        return CardBankListFragment.getInstance(getIntent().getStringExtra(KEY_BANKS));
    }
}
