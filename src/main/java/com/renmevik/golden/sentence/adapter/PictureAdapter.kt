/*
 * Binds each string item into iv_emoji of the item_picture layout, and Glide loads the image again
 * whenever a row is bound or rebound.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class PictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_picture) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_emoji))
    }

}
