package com.lzf.easyfloat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry here serves: tagged
 * floating windows added to the application's WindowManager as overlays. Only the members the app
 * calls.
 */
public class EasyFloat {
    /**
     * A shown window: its root view, its layout and whether dragging moves it.
     */
    public static class Float {
        public final View view;
        public final WindowManager.LayoutParams params;
        boolean dragEnable;

        Float(View view, WindowManager.LayoutParams params) {
            this.view = view;
            this.params = params;
        }
    }

    private static final Map<String, Float> FLOATS = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Float getFloat(String tag) {
        return FLOATS.get(tag);
    }

    public static void show(String tag) {
        Float f = FLOATS.get(tag);
        if (f != null) f.view.setVisibility(View.VISIBLE);
    }

    public static void hide(String tag) {
        Float f = FLOATS.get(tag);
        if (f != null) f.view.setVisibility(View.GONE);
    }

    public static void dismiss(String tag) {
        Float f = FLOATS.remove(tag);
        if (f != null) windowManager(f.view.getContext()).removeView(f.view);
    }

    public static void dragEnable(boolean dragEnable, String tag) {
        Float f = FLOATS.get(tag);
        if (f != null) f.dragEnable = dragEnable;
    }

    /**
     * Applies a changed layout to a shown window.
     */
    public static void update(String tag) {
        Float f = FLOATS.get(tag);
        if (f != null) windowManager(f.view.getContext()).updateViewLayout(f.view, f.params);
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static class Builder {
        private final Activity activity;
        private int layoutId;
        private OnInvokeView invokeView;
        private boolean dragEnable = true;
        private String tag;
        private boolean widthMatch;
        private boolean heightMatch;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /**
         * Windows start not focusable; InputMethodUtils makes them focusable when a field wants
         * the keyboard.
         */
        public Builder hasEditText(boolean hasEditText) {
            // The argument is ignored in this stub, unlike EasyFloat, which with true watches the
            // window's EditText fields and gives the window focus and the keyboard when one is
            // touched.
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            // The pattern is ignored in this stub, so every window is an application overlay until
            // dismissed, unlike EasyFloat, where CURRENT_ACTIVITY shows the window only inside
            // that activity and needs no overlay permission.
            return this;
        }

        @SuppressLint("ClickableViewAccessibility")
        public void show() {
            if (FLOATS.containsKey(tag)) return;
            Context context = activity.getApplicationContext();
            View view = LayoutInflater.from(activity).inflate(layoutId, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            Float f = new Float(view, params);
            f.dragEnable = dragEnable;
            float[] last = new float[2];
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && f.dragEnable) {
                    params.x += (int) (event.getRawX() - last[0]);
                    params.y += (int) (event.getRawY() - last[1]);
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    windowManager(context).updateViewLayout(view, params);
                }
                return true;
            });
            FLOATS.put(tag, f);
            windowManager(context).addView(view, params);
            if (invokeView != null) invokeView.invoke(view);
        }
    }
}
