package com.renmevik.golden.sentence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import rxhttp.RxHttpPlugins;

/**
 * Starts the app (not a test; surefire's patterns leave it out): the backend stand-in on loopback,
 * the app's server setting pointed at it, then the launcher activity the manifest declares, through
 * the privacy dialog to the main screen, whose picture it writes to the file in -Dscreenshot.
 * Run with: mvn -B -q test -Pstart [-Dscreenshot=main-screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        RxHttpPlugins.setDomain(server.getUrl());
        System.out.println("Backend stand-in at " + server.getUrl());

        // The same launcher activity the manifest declares for the home screen.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = run(intent);
        // Lets the privacy dialog come up before it is clicked.
        settle();
        // The privacy dialog: agree.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        // Start screen, then LauncherActivity, then the main screen.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) activity = run(intent);
        settle();
        Dialog card = ShadowDialog.getLatestDialog();
        // Closes the VIP card if one is showing, so the picture shows the main screen itself.
        if (card != null && card.isShowing()) card.findViewById(R.id.iv_vip_card_close).performClick();
        settle();

        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out window. A zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative name resolves against the working directory.
        File file = new File(System.getProperty("screenshot", "main-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " drawn to " + file);
        server.stop();
    }

    private static Activity run(Intent intent) throws ClassNotFoundException {
        // Throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app's background work (requests, picture loads) finish and the main thread catch up. */
    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms, about two seconds in all.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
