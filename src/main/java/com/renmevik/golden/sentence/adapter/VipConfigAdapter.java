/*
 * Lists VIP purchase options. Each row shows the option's note, name, price and a struck-through
 * original price. The option at selectedPosition, which starts at the first item, is marked as
 * selected on four of its views.
 */
package com.renmevik.golden.sentence.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipConfigAdapter() {
        super(R.layout.adapter_vip_item);
        // The first option is selected by default.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipGoodsModel item) {
        // 文案
        helper.setVisible(R.id.vipMenu_tv_desc, !TextUtils.isEmpty(item.getPaperWork()));
        helper.setText(R.id.vipMenu_tv_desc, item.getPaperWork());
        // 标题
        helper.setText(R.id.vipMenu_tv_title, item.getAccName());
        // 价格
        helper.setText(R.id.vipMenu_tv_price, item.getProductPrice());
        // 原价：中划线
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            // The original price is prefixed with the yuan sign and drawn struck through. When the
            // original price is empty, the text is cleared instead.
            helper.setText(R.id.vipMenu_tv_originalPrice, "¥" + item.getProductOriginalPrice());
            ((TextView) helper.getView(R.id.vipMenu_tv_originalPrice)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            helper.setText(R.id.vipMenu_tv_originalPrice, "");
        }
        // 是否选中
        boolean isSelected = selectedPosition == getItemPosition(item);
        helper.getView(R.id.vip_menu_selected).setSelected(isSelected);
        helper.getView(R.id.vipMenu_tv_title).setSelected(isSelected);
        helper.getView(R.id.vipMenu_tv_daily).setSelected(isSelected);
        helper.getView(R.id.vipMenu_tv_price).setSelected(isSelected);
    }
}
