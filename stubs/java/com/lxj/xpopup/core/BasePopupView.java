/*
 * show() adds the popup straight to the decor view and dismiss() removes it, with no animation,
 * unlike XPopup, which animates both; the Back key doesn't dismiss it here, unlike XPopup's
 * default.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for XPopup's base popup: a full-window overlay added to the activity's decor view. The
 * first show() inflates getImplLayoutId() into the content box and calls onCreate().
 */
public abstract class BasePopupView extends FrameLayout {
    private Activity host;
    private boolean created;
    private final FrameLayout content;

    public BasePopupView(Context context) {
        super(context);
        content = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(limit(widthMeasureSpec, getMaxWidth()), limit(heightMeasureSpec, getMaxHeight()));
            }
        };
        content.setClickable(true);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getGravity()));
    }

    private static int limit(int measureSpec, int max) {
        if (max <= 0 || MeasureSpec.getSize(measureSpec) <= max) return measureSpec;
        return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
    }

    /**
     * Called by XPopup.Builder: the popup shows over the builder's activity, or its own context's.
     */
    public void setup(Context context, boolean dismissOnTouchOutside, boolean hasShadowBg) {
        host = (Activity) (context instanceof Activity ? context : getContext());
        setBackgroundColor(hasShadowBg ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
            onCreate();
        }
        if (getParent() == null) {
            ((ViewGroup) host.getWindow().getDecorView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    protected void onCreate() {
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /**
     * Where the content box sits in the window.
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected FrameLayout getContentBox() {
        return content;
    }
}
