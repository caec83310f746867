/*
 * Binds each string item into the iv_emoji image of the item_emoji layout, and Glide loads
 * whatever source the string names each time a row binds.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class EmojiAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_emoji) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .into(holder.getView<ImageView>(R.id.iv_emoji))
    }


}
