/*
 * Shows a short, centred toast built from a custom layout with an icon and a message. Each static
 * show method makes a fresh helper on the application context, inflates the layout through
 * initToast, sets the icon and text, then shows it. The setters and show need initToast to have
 * run first, since they use the toast and views it creates.
 */
package com.renmevik.golden.sentence.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevik.golden.sentence.App;
import com.renmevik.golden.sentence.R;

public class ToastHelper {

    private Toast toast = null;
    private ImageView iconView;
    private TextView messageView;
    private Context context;

    /**
     * The three show methods differ only in the icon resource.
     */
    public static void showSuccess(String message) {
        ToastHelper toastHelper = new ToastHelper(App.getContext());
        toastHelper.initToast();
        toastHelper.setIcon(R.mipmap.toast_success);
        toastHelper.setMessage(message);
        toastHelper.show();
    }

    public static void showFailure(String message) {
        ToastHelper toastHelper = new ToastHelper(App.getContext());
        toastHelper.initToast();
        toastHelper.setIcon(R.mipmap.toast_failure);
        toastHelper.setMessage(message);
        toastHelper.show();
    }

    public static void showWarning(String message) {
        ToastHelper toastHelper = new ToastHelper(App.getContext());
        toastHelper.initToast();
        toastHelper.setIcon(R.mipmap.toast_warning);
        toastHelper.setMessage(message);
        toastHelper.show();
    }

    public void initToast() {
        // The null check makes repeated calls reuse the same toast and views instead of inflating
        // again.
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.common_toast_layout, null, false);
            messageView = view.findViewById(R.id.message_tv);
            iconView = view.findViewById(R.id.icon_iv);
            toast.setView(view);
            // These defaults can be changed afterwards through setGravity and setDuration.
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void setGravity(int gravity) {
        // Both offsets are zero, so the toast sits exactly at the chosen gravity.
        toast.setGravity(gravity, 0, 0);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        toast.show();
    }
}
