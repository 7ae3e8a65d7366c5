/*
 * Backs a ListView of banks that can be added. Each row shows an icon, a name and either a coupon
 * note or a maintenance tip, plus a divider chosen by position. A tap on a bank not under
 * maintenance goes to the listener from setOnItemClickListener. If no listener is set and the host
 * is a FragmentLayoutActivity, the tap opens CardBankDetailFragment for that bank instead. Rows
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SupportAddBank;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;

import java.util.ArrayList;
import java.util.List;

public class CardBankListAdapter extends BaseAdapter {
    private List<SupportAddBank> data = null;
    private LayoutInflater layoutInflater;
    private OnItemClickListener itemClickListener;


    public CardBankListAdapter(Context c) {
        this.layoutInflater = LayoutInflater.from(c);
    }

    public void setData(List<SupportAddBank> data) {
        // A null list is replaced by an empty one, so after setData the count is 0 rather than a
        // null list being read.
        this.data = data == null ? new ArrayList<SupportAddBank>() : data;
    }

    @Override
    public int getCount() {
        // Before any setData call, data is null and the list shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public SupportAddBank getItem(int position) {
        // A position past the end gives null rather than an exception.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and themed only once. A recycled row reuses the holder from its
        // tag, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank_card_one_click, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            viewHolder = new ViewHolder();
            viewHolder.bankIcon = convertView
                    .findViewById(R.id.iv_item_cards_icon);
            viewHolder.txtBankName = convertView
                    .findViewById(R.id.tv_item_cards_card_name);
            viewHolder.txtBankDiscount = convertView
                    .findViewById(R.id.tv_item_cards_card_discount);
            viewHolder.txtTip = convertView
                    .findViewById(R.id.tv_item_cards_card_tip);
            viewHolder.ivNext = convertView
                    .findViewById(R.id.iv_item_cards_next);
            viewHolder.divider = convertView.findViewById(R.id.v_divier);
            viewHolder.dividerFooter = convertView.findViewById(R.id.v_divier_footer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this reads data directly; the ListView only asks for positions below
        // getCount.
        final SupportAddBank bank = data.get(position);

        viewHolder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(
                bank.getIconUrl());
        viewHolder.txtBankName.setText(bank.bankName);

        // A bank under maintenance is drawn with the low-emphasis color at half alpha, shows the
        // tip, and hides both the coupon and the arrow. The other branch restores each of these,
        // because a recycled view may have last shown a maintenance row.
        if (bank.maintain) {
            viewHolder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_low_primary));
            viewHolder.bankIcon.setAlpha(0.5f);
            viewHolder.txtBankDiscount.setVisibility(View.GONE);
            viewHolder.ivNext.setVisibility(View.GONE);
            viewHolder.txtTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_high_primary));
            viewHolder.bankIcon.setAlpha(1f);
            viewHolder.ivNext.setVisibility(View.VISIBLE);
            viewHolder.txtTip.setVisibility(View.GONE);
            // The coupon line appears only when proposalCoupon has a non-empty amountDesc.
            if (bank.proposalCoupon != null && !TextUtils.isEmpty(bank.proposalCoupon.amountDesc)) {
                viewHolder.txtBankDiscount.setVisibility(View.VISIBLE);
                viewHolder.txtBankDiscount.setText(bank.proposalCoupon.amountDesc);
            } else {
                viewHolder.txtBankDiscount.setVisibility(View.GONE);
            }
        }
        // A new listener is set on each bind so it captures this row's bank, not the bank the
        // recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on banks under maintenance do nothing. Otherwise the listener takes
                // priority; only when none is set does the adapter replace the activity content
                // itself, passing bank.toString() as the detail fragment's argument.
                if (!bank.maintain) {//建设中不给点
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bank);
                    } else if (v.getContext() instanceof FragmentLayoutActivity) {
                        ((FragmentLayoutActivity) v.getContext()).setContentFragment(CardBankDetailFragment.getInstance(bank.toString()));
                    }
                }
            }
        });
        // The last row shows the footer divider in place of the inner one. For example, with 3
        // banks, position 2 gets the footer and positions 0 and 1 get the inner divider.
        if (position == getCount() - 1) {
            viewHolder.dividerFooter.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.dividerFooter.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankDiscount;
        public TextView txtTip;
        public ImageView ivNext;
        public View divider;
        public View dividerFooter;
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank item);
    }
}
