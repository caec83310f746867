/*
 * Horizontal home-row adapter that starts filled with the four categories from
 * ClassifyModel.loadHome() and shows each one's drawable icon and title; HomeFragment routes
 * clicks by that title.
 */
package com.renmevik.golden.sentence.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.entity.ClassifyModel

class HomeCopywritingAdapter :
    BaseQuickAdapter<ClassifyModel, BaseViewHolder>(R.layout.item_home_copywriting, ClassifyModel.loadHome()) {

    override fun convert(holder: BaseViewHolder, item: ClassifyModel) {
        holder.setImageResource(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_name, item.title)
    }

}
