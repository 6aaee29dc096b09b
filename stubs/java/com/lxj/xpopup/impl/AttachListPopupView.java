/*
 * Always placed below the anchor, unlike XPopup, which moves the list above the anchor when there
 * is too little room below.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Stand-in for XPopup's attached list menu: one row per title, placed at the anchor view plus the
 * offsets; a tap dismisses and reports the row.
 */
public class AttachListPopupView extends BasePopupView {

    public AttachListPopupView(Context context, String[] data, OnSelectListener listener, View atView, int offsetX, int offsetY) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < data.length; i++) {
            int position = i;
            TextView row = new TextView(context);
            row.setText(data[i]);
            row.setPadding(40, 24, 40, 24);
            row.setOnClickListener(v -> {
                dismiss();
                listener.onSelect(position, data[position]);
            });
            list.addView(row);
        }
        getContentBox().addView(list);
        if (atView != null) {
            int[] location = new int[2];
            atView.getLocationInWindow(location);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentBox().getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.START;
            params.leftMargin = Math.max(0, location[0] + offsetX);
            params.topMargin = Math.max(0, location[1] + atView.getHeight() + offsetY);
        }
    }
}
