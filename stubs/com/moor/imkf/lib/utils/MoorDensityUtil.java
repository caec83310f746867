// Plain stand-in for the 7moor chat SDK's MoorDensityUtil: dp to pixels on the device's density.
package com.moor.imkf.lib.utils;

import android.content.res.Resources;

public final class MoorDensityUtil {
    private MoorDensityUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
