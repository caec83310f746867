/*
 * Binds each copywriting entry to a row that always shows its text and shows a Glide-loaded
 * picture only when the entry has a picture URL.
 */
package com.renmevik.golden.sentence.adapter;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.entity.CopywritingModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

public class CopywritingAdapter extends BaseQuickAdapter<CopywritingModel, BaseViewHolder> {

    public CopywritingAdapter() {
        super(R.layout.adapter_copywriting_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CopywritingModel item) {
        QMUIRadiusImageView2 imageView = helper.getView(R.id.copywriting_img);
        // A null or empty picture hides the image view. The other branch sets VISIBLE explicitly
        // because a recycled row may have been hidden for an earlier item.
        if (TextUtils.isEmpty(item.getPic())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(item.getPic()).into(imageView);
        }
        helper.setText(R.id.text, item.getContent());
    }
}
