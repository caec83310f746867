/*
 * Lists VipGoodsModel offers as selectable rows. The row whose position equals selectedPosition,
 * which comes from BaseCheckPositionAdapter, gets the checked icon and a highlight title color,
 * and the others get the unchecked icon and grey. Each row shows name and price, plus an animated
 * tag when the goods have tag text.
 */
package com.renmevik.golden.sentence.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter :
    BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_retention_vip) {

    init {
        // Preselects the first row, so the offer at index 0 is drawn checked until the selection
        // changes.
        selectedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {

        if (getItemPosition(item) == selectedPosition) {
            holder.setImageResource(R.id.iv_check, R.mipmap.ic_checked)
            holder.setTextColor(R.id.tv_title, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.iv_check, R.mipmap.ic_unchecked)
            holder.setTextColor(R.id.tv_title, Color.parseColor("#505050"))
        }

        holder.setText(R.id.tv_title, item.accName)
        holder.setText(R.id.tv_price, item.zPrice)

        val tvTag = holder.getView<TextView>(R.id.tv_tag)
        // TextUtils.isEmpty is true for null or empty text; the tag animation is loaded again and
        // restarted on every bind.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            tvTag.visibility = View.VISIBLE
            tvTag.text = item.zPaperWork
            val anim = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tvTag.animation = anim
            tvTag.animation.start()
        } else {
            tvTag.visibility = View.GONE
        }


    }

}
