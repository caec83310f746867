/*
 * Sets up a feedback screen. The top bar gets a title and a back button, and tapping the submit
 * text shows a thank-you toast and closes the screen; no entered text is read or sent. Views are
 * fetched through findCachedView, which builds an id-to-view map on its first call and keeps it
 * for the life of the activity.
 */
package com.renmevik.golden.sentence.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevik.golden.sentence.R;
import com.renmevik.golden.sentence.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout)findCachedView(R.id.topBar)).setTitle("给点建议");
        ((QMUITopBarLayout)findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView)findCachedView(R.id.submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    // Looks up a view by id, caching the result for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null from findViewById is stored as well, but get returns null again next time. So an
        // id with no view is looked up afresh on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
