/*
 * Shows each string item as an image in iv_emoji_details of the item_emoji_details layout, and
 * Glide loads the source each time a row is bound.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class EmojiDetailsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_emoji_details) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_emoji_details))
    }

}
