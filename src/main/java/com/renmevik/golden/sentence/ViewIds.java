package com.renmevik.golden.sentence;

/** The view ids the Java screens look up, under the names they use. */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int submit = R.id.submit;

    private ViewIds() {
    }
}
