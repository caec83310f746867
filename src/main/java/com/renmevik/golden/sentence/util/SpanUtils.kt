/*
 * append stores in start where the newest piece begins; each setter spans from there to the
 * builder's current end, and create returns that same builder rather than a new one.
 */
package com.renmevik.golden.sentence.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/**
 * Builds styled text piece by piece; each setter styles the piece appended last.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = setSpan(ForegroundColorSpan(color))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils = setSpan(clickSpan)

    fun create(): SpannableStringBuilder = builder

    private fun setSpan(span: Any): SpanUtils {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside the span: append("ab"), a color,
        // then append("cd") leaves the color on offsets 0 to 2 only.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
