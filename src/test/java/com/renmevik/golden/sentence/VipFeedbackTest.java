/*
 * Robolectric tests drive the VIP feedback screen against a BackendServer that is started for each
 * test and set as RxHttp's domain, so the screen's relative API paths reach it. The success test
 * checks the tips in their order: login, then content, then contact. It fills the three screenshot
 * slots through the media picker and submits. It then reads the stored feedback and downloads
 * every uploaded image to check what was kept and in what order. The failure test makes the upload
 * and save calls answer 500 and checks that the screen stays open and stores nothing.
 */
package com.renmevik.golden.sentence;

import static com.renmevik.golden.sentence.TestViews.tip;
import static com.renmevik.golden.sentence.TestViews.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renmevik.golden.sentence.loginAndVip.ui.VipFeedbackActivity;
import com.renmevik.golden.sentence.view.ProgressLoadingDialog;
import com.zendarel.media.picker.MediaPickerActivity;
import com.zendarel.media.picker.model.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rxhttp.RxHttpPlugins;

@RunWith(RobolectricTestRunner.class)
public class VipFeedbackTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl then gives the base that every
        // relative API path is resolved against.
        server = new BackendServer(0);
        RxHttpPlugins.setDomain(server.getUrl());
    }

    @After
    public void stopServer() {
        // Stopping in @After frees the port and the stored feedback, so no test sees another
        // test's data.
        server.stop();
    }

    private static void send(Activity activity) {
        // The top bar's right image acts as the submit button.
        activity.findViewById(R.id.top_bar_right_image).performClick();
    }

    /** Taps the add button and answers the picker with the given files; returns the max asked for. */
    private static int pick(Activity activity, File... files) {
        // The add tap must start the picker for a result, and the request is consumed here, so a
        // later pick reads the next request rather than this one.
        activity.findViewById(R.id.addImage).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        ArrayList<MediaModel> data = new ArrayList<>();
        for (File file : files) data.add(new MediaModel(file.getPath()));
        // The reply carries one MediaModel per file path, the same form the picker returns.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, data));
        // EXTRA_MAX is the number of screenshots the screen still allows; it reads 0 if the
        // request did not carry it.
        return request.getIntExtra(MediaPickerActivity.EXTRA_MAX, 0);
    }

    private static File picture(String name, String bytes) throws Exception {
        File file = new File(App.getContext().getCacheDir(), name);
        // Each one-letter body marks its file, so the downloaded contents show which pictures were
        // uploaded.
        Files.write(file.toPath(), bytes.getBytes());
        return file;
    }

    @Test
    public void feedbackWithScreenshotsIsUploadedAndStored() throws Exception {
        VipFeedbackActivity activity = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        // The first submit comes before any login, so the login tip must come before any input
        // check.
        send(activity);
        assertEquals("您还未登录哦", tip());

        AccountTest.login("{\"id\":\"5\",\"username\":\"reader05\",\"isVip\":0,\"loginType\":\"1\"}");
        send(activity);
        assertEquals("请输入反馈内容", tip());
        ((EditText) activity.findViewById(R.id.content)).setText("支付成功但没有开通会员");
        send(activity);
        assertEquals("请输入联系方式", tip());
        ((EditText) activity.findViewById(R.id.contact)).setText("13800000000");

        File a = picture("a.png", "A"), b = picture("b.png", "B"), c = picture("c.png", "C"), d = picture("d.png", "D");
        // With no slots used the picker is asked for 3. After a and b it is asked for only 1 (3 -
        // 2).
        assertEquals(3, pick(activity, a, b));
        assertEquals(1, pick(activity, c));
        // With all three slots full, tapping add shows the limit tip instead of opening the
        // picker.
        activity.findViewById(R.id.addImage).performClick();
        assertEquals("最多上传3张截图哦", tip());
        // Deleting slot 2 (b) moves c up, so the third layout hides until d refills it.
        activity.findViewById(R.id.deleteImg2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.img3Layout).getVisibility());
        assertEquals(1, pick(activity, d));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img3Layout).getVisibility());

        // The kept pictures are a, c and d, in that order. A successful submit closes the screen
        // and shows a success toast.
        send(activity);
        await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = server.getFeedback().get(0);
        assertEquals("reader05", stored.get("accountName"));
        assertEquals("13800000000", stored.get("contact"));
        // The screenshots are stored as one comma-separated string of URLs, and the count must
        // equal the three kept pictures.
        String[] urls = stored.get("imgs").split(",");
        assertEquals(3, urls.length);
        String[] contents = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each URL is fetched back from the server, so the check compares uploaded bytes
            // rather than just the names.
            contents[i] = new OkHttpClient().newCall(new Request.Builder().url(urls[i]).build()).execute().body().string();
        }
        assertArrayEquals(new String[]{"A", "C", "D"}, contents);
    }

    @Test
    public void serverFailureKeepsTheScreenOpen() throws Exception {
        // The upload and the save both fail with 500 here, so each of the two submits below hits a
        // different failing call.
        server.handle("api/upload", call -> BackendServer.Reply.status(500));
        server.handle("api/saveContact", call -> BackendServer.Reply.status(500));
        AccountTest.login("{\"id\":\"5\",\"username\":\"reader05\",\"isVip\":0,\"loginType\":\"1\"}");
        VipFeedbackActivity activity = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content)).setText("支付成功但没有开通会员");
        ((EditText) activity.findViewById(R.id.contact)).setText("13800000000");
        pick(activity, picture("a.png", "A"));
        send(activity);
        // With a picture attached, the upload runs first and its failure shows the image tip.
        await(() -> "图片上传失败".equals(tip()));
        // No progress dialog may still be showing after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressLoadingDialog && d.isShowing()));
        // Removing the only picture makes the next submit skip the upload, so the save call is
        // reached and fails.
        activity.findViewById(R.id.deleteImg1).performClick();
        send(activity);
        await(() -> "提交失败，请稍后再试".equals(tip()));
        // A failed save must neither close the screen nor store any feedback.
        assertTrue(!activity.isFinishing() && server.getFeedback().isEmpty());
    }
}
