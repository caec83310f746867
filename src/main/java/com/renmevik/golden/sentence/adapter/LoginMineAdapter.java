package com.renmevik.golden.sentence.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renmevik.golden.sentence.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int unreadCount = 0;

    public LoginMineAdapter(@Nullable List<Integer> data) {
        super(R.layout.adapter_login_mine, data);
    }

    /**
     * Items are drawable resource ids; the id also selects which row shows the badge.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.img, item);
        TextView tvCount = helper.getView(R.id.loginMineItem_count);
        // Only the feedback icon row carries the unread badge; all others hide it since views are
        // recycled.
        if (item == R.mipmap.icon_loginmine_yijian) {
            if (unreadCount > 0) {
                tvCount.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text, e.g. 150 shows "99+".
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
        // Skips the refresh when the count is unchanged.
        if (this.unreadCount == unreadCount) {
            return;
        }
        this.unreadCount = unreadCount;
        notifyItemChanged(getItemPosition(R.mipmap.icon_loginmine_yijian));
    }
}
