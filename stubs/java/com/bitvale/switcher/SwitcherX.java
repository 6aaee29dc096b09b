/*
 * A plain Switch: setChecked ignores withAnimation, unlike the Switcher library, which animates
 * the toggle when it is true.
 */
package com.bitvale.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Switcher library (com.bitvale.switcher), which no registry here serves: a
 * plain switch that reports each change of state to its listener.
 */
public class SwitcherX extends Switch {
    private Function1<? super Boolean, Unit> listener;

    public SwitcherX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(Function1<? super Boolean, Unit> listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked, boolean withAnimation) {
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && listener != null) listener.invoke(checked);
    }
}
