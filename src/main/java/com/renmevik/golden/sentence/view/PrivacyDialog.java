/*
 * Shows a first-run dialog asking the user to accept the privacy policy and user agreement, whose
 * two titles in the message are coloured links to PrivacyActivity. showPrivacy shows it only while
 * the "first" flag in the "LuckyPrivacy" preferences is unset or true. Agreeing writes false
 * there, while declining writes nothing, so the dialog comes back on the next check. Neither back
 * nor an outside touch cancels it, so only the two buttons close it.
 */
package com.renmevik.golden.sentence.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renmevik.golden.sentence.activity.PrivacyActivity;
import com.renmevik.golden.sentence.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class PrivacyDialog extends Dialog {

    private TextView negativeButton;
    private QMUIAlphaImageButton positiveButton;
    private TextView messageTv;
    public OnClickBottomListener onClickBottomListener;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * The flag is written before the listener runs, so a showPrivacy call made from
     * onPositiveClick already returns false.
     */
    private void handlePositiveClick(View view) {
        SharedPreferences preferences = getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("first", false).apply();
        onClickBottomListener.onPositiveClick();
        this.dismiss();
    }

    private void handleNegativeClick(View view) {
        onClickBottomListener.onNegativeClick();
        this.dismiss();
    }

    private void initEvent() {
        positiveButton.setOnClickListener(view -> handlePositiveClick(view));
        negativeButton.setOnClickListener(view -> handleNegativeClick(view));
    }

    private void initView() {
        // The negative action is bound to the view with id right, and the positive one to the view
        // with id left.
        negativeButton = findViewById(R.id.right);
        positiveButton = findViewById(R.id.left);
        messageTv = findViewById(R.id.message);
    }

    private void refreshView() {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请您先阅读并了解《隐私政策》和《用户协议》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意并继续”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Passes 0 for the first title and 1 for the second.
                PrivacyActivity.start(getContext(), 0);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), 1);
            }
        };

        // Offsets 9 to 13 and 16 to 20 cover the four characters inside each pair of title
        // brackets, the brackets themselves excluded.
        builder.setSpan(clickableSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(builder);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#6295FF"));
        builder.setSpan(colorSpan2, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorSpan, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(builder);
    }

    /**
     * Returns true when the dialog was shown, that is, while the user has not yet agreed.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences preferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean first = preferences.getBoolean("first", true);
        if (first) {
            new PrivacyDialog(context, onClickBottomListener).show();
        }
        return first;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog_view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        // super.show creates the dialog on first use and runs onCreate, so messageTv is bound
        // before the text is rebuilt here.
        refreshView();
    }

    public interface OnClickBottomListener {

        void onPositiveClick();

        void onNegativeClick();
    }
}
