package com.lxj.xpopup.util;

import android.content.Context;

/**
 * Stand-in for XPopup's utilities: the one the app calls.
 */
public class XPopupUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
