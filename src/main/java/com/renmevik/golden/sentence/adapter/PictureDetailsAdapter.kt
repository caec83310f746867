/*
 * Shows each string item as an image in the photo view of item_picture_details; Glide loads it on
 * every bind, so the list holds only the source strings.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class PictureDetailsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_picture_details) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context)
            .load(item)
            .into(holder.getView<ImageView>(R.id.photo))
    }

}
