/*
 * Shows the rows of the logged-in "mine" menu. Each row's item is a drawable resource id, which
 * supplies both its icon and, through TITLES, its title. Only the customer-service row shows a
 * badge: setUnreadCount stores the count and refreshes just that row, and convert draws the badge
 * from the stored count.
 */
package com.renmevik.golden.sentence.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renmevik.golden.sentence.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /** Each row's title, by its picture. */
    private static final Map<Integer, String> TITLES = new HashMap<>();

    static {
        TITLES.put(R.mipmap.icon_loginmine_yijian, "客服");
        TITLES.put(R.mipmap.icon_loginmine_fankui, "意见反馈");
        TITLES.put(R.mipmap.icon_loginmine_vipfankui, "会员开通失败反馈");
        TITLES.put(R.mipmap.icon_loginmine_mima, "修改密码");
        TITLES.put(R.mipmap.icon_loginmine_guanyu, "关于我们");
        TITLES.put(R.mipmap.icon_loginmine_yinsi, "隐私政策");
        TITLES.put(R.mipmap.icon_loginmine_xieyi, "用户协议");
    }

    private int unreadCount = 0;

    public LoginMineAdapter(@Nullable List<Integer> data) {
        super(R.layout.adapter_login_mine, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.img, item);
        // An id that is missing from TITLES gives a null title.
        helper.setText(R.id.loginMineItem_title, TITLES.get(item));
        TextView tvCount = helper.getView(R.id.loginMineItem_count);
        // The badge is hidden on every other row, so a recycled view never keeps a count left over
        // from the service row.
        if (item == R.mipmap.icon_loginmine_yijian) {
            if (unreadCount > 0) {
                tvCount.setVisibility(View.VISIBLE);
                // The displayed count is capped: 150 shows "99+" and 7 shows "7". A count of zero
                // or below hides the badge.
                tvCount.setText(unreadCount > 99 ? "99+" : (unreadCount + ""));
            } else {
                tvCount.setVisibility(View.GONE);
            }
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    /**
     * 消息未读
     **/
    public void setUnreadCount(int unreadCount) {
        // Skips the refresh when the count has not changed.
        if (this.unreadCount == unreadCount) {
            return;
        }
        this.unreadCount = unreadCount;
        // Only the row whose item is the service icon is redrawn; convert then reads the new
        // unreadCount.
        notifyItemChanged(getItemPosition(R.mipmap.icon_loginmine_yijian));
    }
}
