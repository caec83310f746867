/*
 * Tests the picture details screen's save button, using local files and the runtime storage
 * permission flow. Each picture is a small file in the cache directory whose bytes are its own
 * name, so a saved copy can be compared byte for byte. start, row, count and withText come from
 * SentenceScreensTest. The permission test answers Android's request prompt by hand through
 * answer, which delivers a chosen grant result to the activity as the system would.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.SentenceScreensTest.count;
import static com.renmevik.golden.sentence.TestViews.tip;
import static com.renmevik.golden.sentence.SentenceScreensTest.row;
import static com.renmevik.golden.sentence.SentenceScreensTest.start;
import static com.renmevik.golden.sentence.TestViews.await;
import static com.renmevik.golden.sentence.SentenceScreensTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmevik.golden.sentence.activity.DetailsPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PictureDetailsTest {

    private static File picture(String name) throws Exception {
        // The contents equal the name; for example, "sea.png" holds the 7 bytes of that string, so
        // different pictures stay distinguishable after copying.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    private static File saved(String name) {
        // A saved copy keeps the source file name, directly under the save directory.
        return new File(App.getInstance().getSaveDirectory(), name);
    }

    private static void save(DetailsPictureActivity activity, int position) {
        // Clicks the save icon in the row at the given position of the pager list.
        row(activity.findViewById(R.id.recycler_picture), position).findViewById(R.id.iv_save).performClick();
    }

    /** Answers the system permission prompt the way the system does. */
    private static void answer(DetailsPictureActivity activity, int result) {
        // The permission request is recorded as an intent started for result. Its names extra is
        // echoed back with a one-element results array, which matches the single storage
        // permission requested here.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void savingCopiesThePictureOnceAndReportsFailedLoads() throws Exception {
        // The permission is granted up front, so save goes straight to copying.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String sea = picture("sea.png").getPath(), hill = picture("hill.png").getPath();
        DetailsPictureActivity activity = start(DetailsPictureActivity.class, "Picture", hill, "PictureAll", new ArrayList<>(Arrays.asList(sea, hill)));
        assertEquals(2, count(activity, R.id.recycler_picture));
        RecyclerView pages = activity.findViewById(R.id.recycler_picture);
        // The screen is opened on hill, the second entry, so position 1 is the first one shown.
        assertEquals(1, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());

        save(activity, 1);
        await(() -> tip().contains("保存成功"));
        assertArrayEquals("hill.png".getBytes(), Files.readAllBytes(saved("hill.png").toPath()));
        // After copying, the saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved("hill.png").getPath()));

        save(activity, 1);
        assertTrue(tip().contains("图片已保存"));

        // A path with no file behind it must fail to save and leave no gone.png in the save
        // directory.
        DetailsPictureActivity broken = start(DetailsPictureActivity.class, "Picture", "/missing/gone.png");
        save(broken, 0);
        await(() -> tip().contains("保存失败"));
        assertFalse(saved("gone.png").exists());
    }

    @Test
    public void permissionPromptDeniedSavesNothingAndGrantedSaves() throws Exception {
        String sea = picture("sea.png").getPath();
        DetailsPictureActivity activity = start(DetailsPictureActivity.class, "Picture", sea);

        // A plain refusal only closes the explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        save(activity, 0);
        // With the rationale flag set, save first shows an explanation dialog and tip. A denial
        // then just closes that dialog, and no other dialog replaces it.
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(tip().contains("存储权限说明"));
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertFalse(explanation.isShowing());
        assertEquals(explanation, ShadowDialog.getLatestDialog());

        // A refusal for good offers the settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        save(activity, 0);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(tip().contains("存储权限被拒绝"));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置").performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Runs queued main-thread work, so any pending save would have finished before the test
        // checks that nothing was written.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved("sea.png").exists());

        save(activity, 0);
        // The permission is granted to the app before the result arrives, so the activity's own
        // check after the result passes and the save completes in the background.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        await(() -> saved("sea.png").exists());
    }
}

