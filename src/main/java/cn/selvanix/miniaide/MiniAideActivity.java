/*
 * Base activity that gives each screen the shared MiniAide instance as APP and makes the status
 * bar transparent with dark icons on creation; subclasses call super.onCreate first and use
 * getContext where a Context is needed.
 */
package cn.selvanix.miniaide;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;

public class MiniAideActivity extends AppCompatActivity {

    protected final MiniAide APP = MiniAide.app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏透明
        BarUtils.transparentStatusBar(getWindow());
        // 设置状态栏字体图标为深色
        BarUtils.setStatusBarLightMode(getWindow(), true);
    }

    protected Context getContext() {
        return this;
    }

}
