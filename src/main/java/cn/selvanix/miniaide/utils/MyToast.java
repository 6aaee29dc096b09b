/*
 * Shows a toast on the application context, short by default; the boolean overload picks the long
 * duration when true.
 */
package cn.selvanix.miniaide.utils;

import android.widget.Toast;

import cn.selvanix.miniaide.MiniAide;

public class MyToast {
    public static void toast(String content){
        Toast.makeText(MiniAide.app,content,Toast.LENGTH_SHORT).show();
    }
    public static void toast(String content,boolean isLong){
        if (isLong){
            Toast.makeText(MiniAide.app,content,Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(MiniAide.app,content,Toast.LENGTH_SHORT).show();
        }
    }
}
