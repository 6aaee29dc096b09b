package com.lzf.easyfloat.interfaces;

import android.view.View;

/**
 * Stand-in for EasyFloat's callback that sets up a window's view once it is added.
 */
public interface OnInvokeView {
    void invoke(View view);
}
