/*
 * Binds each string into iv_emoji of item_home_emoji through Glide; HomeFragment gives it four
 * android_asset file URIs through setList, and the list is empty until then.
 */
package com.renmevik.golden.sentence.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class HomeEmojiAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_emoji) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .into(holder.getView<ImageView>(R.id.iv_emoji))
    }

}
