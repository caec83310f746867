/*
 * Runs a form where a signed-in user reports a failed membership purchase by entering feedback
 * text and contact details, attaching up to three screenshots, and sending it all to the server.
 * The top bar's back button closes the screen, and its submit button validates the fields before
 * calling startSubmit. Picked images are appended to imagePaths, and refreshImageViews redraws the
 * three thumbnail slots from that list. startSubmit uploads any images first and hands the
 * resulting list to submitFeedback, which posts the form and closes the screen on success. All
 * view lookups go through findViewCached, which reuses views already found.
 */
package com.renmevik.golden.sentence.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.base.BaseActivity;
import com.renmevik.golden.sentence.data.UserManager;
import com.renmevik.golden.sentence.util.upload.UploadCallback;
import com.renmevik.golden.sentence.util.upload.UploadManager;
import com.renmevik.golden.sentence.loginAndVip.model.VipConfigModel;
import com.zendarel.media.picker.model.MediaPickerParameter;
import com.zendarel.media.picker.result.MediaPickerResult;
import com.zendarel.media.picker.result.contract.MediaPickerContract;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;

public final class VipFeedbackActivity extends BaseActivity {
    /**
     * Launcher for the media picker, created in init and used by feedBtnClick; its result callback
     * appends the chosen paths.
     */
    private androidx.activity.result.ActivityResultLauncher<MediaPickerParameter> pickerMedia;
    /**
     * Picked image paths in display order: index 0, 1 and 2 map to slots img1, img2 and img3, and
     * the delete buttons remove by those indexes.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Lookup cache for findViewCached, keyed by view id and created lazily on first use.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vipfeedback;
    }

    /**
     * The picker launcher is registered here, not on click, because the Activity Result API
     * requires registration before the activity is started.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewCached(R.id.topBar)).setTitle(
                "会员开通失败反馈");
        ((QMUITopBarLayout) findViewCached(R.id.topBar))
                .addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        VipFeedbackActivity.this.finish();
                    }
                });
        ((QMUITopBarLayout) findViewCached(R.id.topBar))
                .addRightTextButton("提交", R.id.top_bar_right_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // Checks run in order (login, then content, then contact), and the first
                        // failure shows a tip and stops. Text made only of spaces passes, because
                        // TextUtils.isEmpty checks only for zero length.
                        UserManager userManager = UserManager.getInstance();
                        if (!userManager.isLogin()) {
                            showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                                    "您还未登录哦");
                            return;
                        }
                        EditText content = (EditText) findViewCached(R.id.content);
                        if (TextUtils.isEmpty(content.getText().toString())) {
                            showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                                    "请输入反馈内容");
                            return;
                        }
                        EditText contact = (EditText) findViewCached(R.id.contact);
                        if (TextUtils.isEmpty(contact.getText().toString())) {
                            showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                                    "请输入联系方式");
                            return;
                        }
                        startSubmit();
                    }
                });
        pickerMedia = registerForActivityResult(new MediaPickerContract(),
                        new androidx.activity.result.ActivityResultCallback<MediaPickerResult>() {
                            @Override
                            public final void onActivityResult(MediaPickerResult result) {
                                // A cancelled pick leaves imagePaths and the thumbnails unchanged;
                                // only a real pick appends and redraws.
                                if (result.isPicker()) {
                                    imagePaths.addAll(result.getPathData());
                                    refreshImageViews();
                                }
                            }
                        });
    }

    /**
     * Handles clicks from the add button and the three delete buttons, telling them apart by
     * comparing the clicked view with the cached views. Any other view returns without redrawing.
     */
    public final void feedBtnClick(View view) {
        if (Objects.equals(view, findViewCached(R.id.addImage))) {
            if (imagePaths.size() == 3) {
                showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                        "最多上传3张截图哦");
                return;
            }
            // The picker's limit is the remaining quota, so with one image already attached the
            // user may pick at most 2 more.
            this.pickerMedia.launch(new MediaPickerParameter().max(3 - imagePaths.size()).requestCode(
                    1));
        } else {
            if (Objects.equals(view, findViewCached(R.id.deleteImg1))) {
                imagePaths.remove(0);
            } else {
                if (Objects.equals(view, findViewCached(R.id.deleteImg2))) {
                    // Removing index 1 shifts the third path down, so after the redraw the old
                    // third image shows in slot 2 and slot 3 is hidden.
                    imagePaths.remove(1);
                } else if (Objects.equals(view, findViewCached(R.id.deleteImg3))) {
                    imagePaths.remove(2);
                } else {
                    return;
                }
            }
            refreshImageViews();
        }
    }

    /**
     * The loading dialog opens first, and every exit path closes it: upload failure, a non-200
     * reply, or a request error.
     */
    private final void startSubmit() {
        showLoading(
                "请稍后...");
        if (imagePaths.size() > 0) {
            UploadManager.getInstance().uploadImages(imagePaths, new UploadCallback<List<String>>() {
                @Override
                public void onResult(List<String> list) {
                    // A null list from the uploader means the upload failed; then no form is
                    // posted and the user stays on the screen.
                    if (list != null) {
                        submitFeedback(list);
                    } else {
                        hideLoading();
                        showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                                "图片上传失败");
                    }
                }
            });
        } else {
            // With no images attached, the upload is skipped and the form is sent with an empty
            // imgs field.
            submitFeedback(null);
        }
    }

    private final void submitFeedback(List<String> imgs) {
        String imgsStr = "";
        // Join the uploaded image urls with commas
        if (imgs != null && (!imgs.isEmpty())) {
            int index = 0;
            for (String img : imgs) {
                // The comma is added after every element except the last, so ["a", "b", "c"] gives
                // "a,b,c" and a single element gives "a" with no comma.
                imgsStr += index < imgs.size() - 1 ? img + "," : img;
                index++;
            }
        }
        // Form fields are the app name, package name, signed-in username, the two text inputs, and
        // the joined image string.
        RxHttp param = RxHttp.postForm("api/saveContact");
        param.add("appName", getString(R.string.app_name));
        param.add("packageName", App.getInstance().getPackageName());
        param.add("accountName", UserManager.getInstance().getUser().getUsername());
        EditText content = (EditText) findViewCached(R.id.content);
        param.add("content", content.getText().toString());
        EditText contact = (EditText) findViewCached(R.id.contact);
        param.add("contact", contact.getText().toString());
        param.add("imgs", imgsStr);
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity, so the callbacks can touch views safely.
        param.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                // Only code 200 counts as success and closes the screen. Any other code keeps the
                // screen open with its entered text, so the user can submit again.
                if (apiModel.getCode() == 200) {
                    hideLoading();
                    Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    VipFeedbackActivity.this.finish();
                    return;
                }
                hideLoading();
                showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                        "提交失败，请稍后再试");
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) {
                // Network or parsing failures reach this handler and get the same message as a
                // rejected submission.
                hideLoading();
                showTip((QMUITopBarLayout) findViewCached(R.id.topBar),
                        "提交失败，请稍后再试");
            }
        });
    }

    // Looks up a view by id once and caches it for later calls
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null result from findViewById is stored, but the get then returns null again, so
        // missing ids are looked up anew on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    private final void refreshImageViews() {
        // Slot layouts are shown or removed to match the count, and only the shown slots
        // get an image loaded. A count outside 0 to 3 leaves the views as they were.
        int size = imagePaths.size();
        // Zero paths hides all three slots. One to three paths shows exactly that many slots, in
        // order, and a larger count is ignored.
        if (size != 0) {
            if (size == 1) {
                findViewCached(R.id.img1Layout).setVisibility(View.VISIBLE);
                findViewCached(R.id.img2Layout).setVisibility(View.GONE);
                findViewCached(R.id.img3Layout).setVisibility(View.GONE);
                // Glide.with(this) ties each image load to this activity's lifecycle.
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(0))
                        .into((ImageView) findViewCached(R.id.img1));
                return;
            } else if (size == 2) {
                findViewCached(R.id.img1Layout).setVisibility(View.VISIBLE);
                findViewCached(R.id.img2Layout).setVisibility(View.VISIBLE);
                findViewCached(R.id.img3Layout).setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(0))
                        .into((ImageView) findViewCached(R.id.img1));
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(1))
                        .into((ImageView) findViewCached(R.id.img2));
                return;
            } else if (size != 3) {
                return;
            } else {
                findViewCached(R.id.img1Layout).setVisibility(View.VISIBLE);
                findViewCached(R.id.img2Layout).setVisibility(View.VISIBLE);
                findViewCached(R.id.img3Layout).setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(0))
                        .into((ImageView) findViewCached(R.id.img1));
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(1))
                        .into((ImageView) findViewCached(R.id.img2));
                com.bumptech.glide.Glide.with(this)
                        .load(imagePaths.get(2))
                        .into((ImageView) findViewCached(R.id.img3));
                return;
            }
        } else {
            // This branch runs after the last image is deleted, hiding every slot.
            findViewCached(R.id.img1Layout).setVisibility(View.GONE);
            findViewCached(R.id.img2Layout).setVisibility(View.GONE);
            findViewCached(R.id.img3Layout).setVisibility(View.GONE);
        }
    }
}
