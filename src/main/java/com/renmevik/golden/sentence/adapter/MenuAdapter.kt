/*
 * Lists plain strings as text rows and hides a row's view_bottom when the item's looked-up
 * position equals itemCount - 1, so in a three-item list only index 2 hides it.
 */
package com.renmevik.golden.sentence.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R

class MenuAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_menu) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)

        // no bottom divider under the last item
        holder.setGone(R.id.view_bottom, getItemPosition(item) == itemCount - 1)
    }


}
