// Plain stand-in for UMeng's UMConfigure (an analytics service, not rebuilt): it keeps the user's answer to the privacy policy.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private static boolean policyGranted;

    private UMConfigure() {
    }

    /** The analytics SDK may only collect once the user has agreed to the privacy policy. */
    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
