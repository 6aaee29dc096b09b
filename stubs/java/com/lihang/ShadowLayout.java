/*
 * A FrameLayout; setLayoutBackground sets its plain background colour.
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ShadowLayout library (com.lihang), which no registry here serves: a frame
 * without the shadow, whose background colour can be set.
 */
public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutBackground(int color) {
        setBackgroundColor(color);
    }
}
