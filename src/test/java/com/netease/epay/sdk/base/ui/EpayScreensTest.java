/*
 * Drives the SDK screens under Robolectric. In the bank list, a maintained bank is dimmed and
 * stays unselectable, and opening a bank's detail lets the user pick a card type and agree to the
 * pact before a form is posted to a WebViewActivity. A suggest-action dialog rebuilt from
 * parcelled arguments should still run its url and exit actions. A two-button message should
 * append the code, link phone numbers and clear its static callback after either button.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.EpayTestSupport;
import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.view.BankCardChooseLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpayScreensTest {
    /**
     * The first bank has a coupon, an agreement and two card types, the second carrying its own
     * coupon. The second bank is under maintenance.
     */
    static final String BANKS = "[{\"bankStyleId\":\"ICBC\",\"bankName\":\"工商银行\",\"maintain\":false,"
            + "\"proposalCoupon\":{\"amountDesc\":\"立减5元\"},"
            + "\"agreementInfos\":[{\"agreementName\":\"快捷支付协议\",\"agreementUrl\":\"http://127.0.0.1/a\"}],"
            + "\"bankCardList\":[{\"cardType\":\"debit\",\"cardTypeDesc\":\"储蓄卡\"},"
            + "{\"cardType\":\"credit\",\"cardTypeDesc\":\"信用卡\",\"couponInfo\":{\"amountDesc\":\"满100减10\"}}]},"
            + "{\"bankStyleId\":\"CCB\",\"bankName\":\"建设银行\",\"maintain\":true}]";

    @Rule
    public final EpayTestSupport support = new EpayTestSupport();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screens swap fragments in this container, so its current fragment shows which step is on
     * screen.
     */
    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.epaysdk_fragment_container);
    }

    @Test
    public void bankListDimsMaintainedBanksAndOpensTheDetailThatPostsTheBankForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardBankListActivity.class).putExtra("banksJson", BANKS);
        CardBankListActivity activity = Robolectric.buildActivity(CardBankListActivity.class, intent).setup().get();
        idle();
        ListView list = current(activity).getView().findViewById(R.id.lv_banks);
        ListAdapter adapter = list.getAdapter();
        // Rows are taken straight from the adapter, so no layout pass or scrolling is needed to
        // check them.
        View icbc = adapter.getView(0, null, list);
        View ccb = adapter.getView(1, null, list);
        assertEquals("立减5元", ((TextView) icbc.findViewById(R.id.tv_item_cards_card_discount)).getText().toString());
        // A maintained bank is drawn at half opacity with its tip shown.
        assertEquals(0.5f, ccb.findViewById(R.id.iv_item_cards_icon).getAlpha(), 0f);
        assertEquals(View.VISIBLE, ccb.findViewById(R.id.tv_item_cards_card_tip).getVisibility());

        // Clicking a maintained bank must leave the list in place.
        ccb.performClick();
        idle();
        assertTrue(current(activity) instanceof CardBankListFragment);
        icbc.performClick();
        idle();
        CardBankDetailFragment detail = (CardBankDetailFragment) current(activity);
        View root = detail.getView();
        // The detail starts on the first card type, debit.
        assertEquals("debit", detail.getSelectedCard().cardType);
        RadioGroup types = (RadioGroup) ((BankCardChooseLayout) root.findViewById(R.id.bankCardChooseLayout)).getChildAt(0);
        // Checking the second radio button selects the credit card, whose own coupon then shows in
        // full-width parentheses.
        types.check(types.getChildAt(1).getId());
        assertEquals("（满100减10）", ((TextView) root.findViewById(R.id.tv_discount)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.tvAgreement)).getText().toString().contains("快捷支付协议"));

        Button next = root.findViewById(R.id.btn_next);
        // The first click, before the pact box is checked, is refused with a toast.
        next.performClick();
        assertEquals("请阅读并同意服务协议", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) root.findViewById(R.id.cb_addcard_agree_pact)).setChecked(true);
        next.performClick();
        // The form is posted asynchronously, so the test waits until an activity has been started.
        EpayTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String form = web.getStringExtra("postFormData");
        // The posted form names both the chosen bank and the chosen card type.
        assertTrue(form.contains("ICBC") && form.contains("credit"));

        // back returns to the list, and from there closes the screen
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof CardBankListFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankListWithoutDataClosesAtOnce() {
        // An empty banksJson gives the screen nothing to show, so it finishes straight away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardBankListActivity.class).putExtra("banksJson", "");
        CardBankListActivity activity = Robolectric.buildActivity(CardBankListActivity.class, intent).setup().get();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void suggestActionDialogSurvivesAParcelRoundTrip() {
        List<SuggestAction> actions = Arrays.asList(new SuggestAction("重试", "close", null),
                new SuggestAction("帮助", "url", "http://127.0.0.1/help"), new SuggestAction("退出", "exit", null));
        // The arguments are written to a Parcel, rewound and read back with the test's class
        // loader, so the dialog below gets only what survived parcelling.
        SuggestActionFragment original = SuggestActionFragment.newInstance(null, actions, "FC0008", "出错了", false);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(original.getArguments());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        SuggestActionFragment dialog = new SuggestActionFragment();
        dialog.setArguments(restored);

        support.startBusiness("pay");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "s");
        idle();
        // Showing the dialog by itself must not end the business.
        assertTrue(support.results.isEmpty());
        LinearLayout buttons = dialog.getView().findViewById(R.id.btnContainer);
        assertEquals(3, buttons.getChildCount());
        assertEquals("帮助", ((Button) buttons.getChildAt(1)).getText().toString());
        // The url action opens an activity carrying the action's URL.
        buttons.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1/help", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // The exit action ends the business with the dialog's code.
        buttons.getChildAt(2).performClick();
        assertEquals("FC0008", support.results.get(0).code);
    }

    @Test
    public void twoButtonMessageLinksPhoneNumbersAndRunsBothButtons() {
        final List<String> clicks = new ArrayList<>();
        TwoBtnFragCallback callback = new TwoBtnFragCallback() {
            @Override
            public void leftClick() {
                clicks.add("left");
            }

            @Override
            public void rightClick() {
                clicks.add("right");
            }

            @Override
            public String getCode() {
                return "FC0008";
            }

            @Override
            public String getMsg() {
                return "请致电 0571-26201888";
            }
        };
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A fresh dialog is shown for each button, so each click is checked on its own instance.
        for (int id : new int[]{R.id.btn_left, R.id.btn_right}) {
            TwoButtonMessageFragment dialog = TwoButtonMessageFragment.getInstance(callback);
            dialog.show(activity.getSupportFragmentManager(), "two");
            idle();
            TextView msg = dialog.getView().findViewById(R.id.tv_msg);
            // The code is appended to the message in square brackets.
            assertEquals("请致电 0571-26201888[FC0008]", msg.getText().toString());
            // The message view has phone-number autolinking enabled.
            assertEquals(android.text.util.Linkify.PHONE_NUMBERS, msg.getAutoLinkMask());
            assertEquals("取消", ((Button) dialog.getView().findViewById(R.id.btn_left)).getText().toString());
            dialog.getView().findViewById(id).performClick();
            idle();
            // Either button clears the static callback once it has run.
            assertNull(TwoButtonMessageFragment.callback);
        }
        // Each button calls its own callback method, once, in the order clicked.
        assertEquals(Arrays.asList("left", "right"), clicks);
    }
}
