/*
 * Buttons are gathered once, in onFinishInflate, by a depth-first walk of the children. Each
 * button's check listener goes through check, which stores checkedId and unchecks every other
 * gathered button.
 */
package com.renmevik.golden.sentence.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose buttons may sit inside other layouts: checking one unchecks the others and
 * tells the listener the checked button's id.
 */
class CustomRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: CustomRadioGroup, checkedId: Int)
    }

    private val buttons = ArrayList<RadioButton>()
    private var listener: OnCheckedChangeListener? = null

    private var checkedId = View.NO_ID

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        collectButtons(this)
        // A button checked in the layout is applied without notifying anyone. When several are
        // checked, the first one found wins, because check unchecks the later ones before the loop
        // reaches them.
        buttons.forEach { button ->
            if (button.isChecked) check(button)
            // Unchecking from check fires these listeners with isChecked false, and they ignore
            // it. The id test keeps a repeat check of the current button from notifying twice.
            button.setOnCheckedChangeListener { checked: CompoundButton, isChecked ->
                if (isChecked && checked.id != checkedId) {
                    check(checked as RadioButton)
                    listener?.onCheckedChanged(this, checkedId)
                }
            }
        }
    }

    private fun check(button: RadioButton) {
        checkedId = button.id
        buttons.forEach { if (it !== button) it.isChecked = false }
    }

    private fun collectButtons(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val child = group.getChildAt(i)) {
                is RadioButton -> buttons.add(child)
                is ViewGroup -> collectButtons(child)
            }
        }
    }
}
