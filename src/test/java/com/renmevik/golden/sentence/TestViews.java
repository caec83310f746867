package com.renmevik.golden.sentence;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Waiting for background work and reading the text of views and dialogs, shared by the tests. */
public final class TestViews {
    private TestViews() {
    }

    /** Idles the main looper until done holds; fails after about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so one that already holds returns at once.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails as an assertion.
        assertTrue(done.getAsBoolean());
    }

    /** All the text a view shows, its children's joined in order. */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The text of the latest dialog (a tip, or the loading dialog while it is up); "" when none was shown. */
    public static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed still returns its text.
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }
}
