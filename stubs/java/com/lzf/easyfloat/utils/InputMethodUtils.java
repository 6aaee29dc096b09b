package com.lzf.easyfloat.utils;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lzf.easyfloat.EasyFloat;

/**
 * Stand-in for EasyFloat's keyboard helper: makes the tagged window focusable and opens the
 * keyboard on the field.
 */
public class InputMethodUtils {
    public static void openInputMethod(EditText editText, String tag) {
        EasyFloat.Float f = EasyFloat.getFloat(tag);
        if (f != null) {
            f.params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            EasyFloat.update(tag);
        }
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
