/*
 * Loads each string item with Glide into iv_emoji of the item_home_picture layout; HomeFragment
 * fills it with four server picture URLs and shows them in a two-column grid.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class HomePictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_picture) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .into(holder.getView<ImageView>(R.id.iv_emoji))
    }

}
