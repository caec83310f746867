/*
 * A clickable text span whose click does nothing, so a tap on it has no effect.
 */
package com.renmevik.golden.sentence.util;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLink extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }

}
