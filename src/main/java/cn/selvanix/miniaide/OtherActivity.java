/*
 * Menu screen with three entries: a map-shift screen, a pair of floating windows, and a
 * creature-code screen gated on login and VIP status. doOpenXfc toggles the windows using the
 * shared openDmXfc flag in MiniAide. When the flag is off it shows a small draggable window tagged
 * smDmFloat and a larger one tagged bDmFloat, and tapping the small one's xfcXtb view shows the
 * larger one and hides the small one. When the flag is on it dismisses both. Without overlay
 * permission it asks for it and retries after a grant.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.os.Bundle;

import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.DmXfcOnInvokeView;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.permission.PermissionUtils;

public class OtherActivity extends MiniAideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        initView();
    }

    private void initView() {
        findViewById(R.id.ot1).setOnClickListener(v -> startActivity(new Intent(getContext(), MapShiftActivity.class)));
        findViewById(R.id.ot2).setOnClickListener(v -> doOpenXfc());
        findViewById(R.id.ot3).setOnClickListener(v -> toCreature());
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
    }

    private void toCreature() {
        if (APP.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        // Past the login check, only non-VIP users get the VIP popup; VIP users fall through to
        // CreatureCodeActivity.
        if (APP.getUser_2() != null && !APP.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }
        startActivity(new Intent(getContext(), CreatureCodeActivity.class));
    }

    private void doOpenXfc() {
        if (PermissionUtils.checkPermission(this)) {
            // The flag is set before showing and cleared after dismissing, so it records what this
            // method last requested, not whether the windows are still on screen.
            if (APP.isOpenDmXfc()) {
                // The tags given to setTag below are the keys used here; both must match for the
                // dismiss to find the windows.
                EasyFloat.dismiss("smDmFloat");
                EasyFloat.dismiss("bDmFloat");
                APP.setOpenDmXfc(false);
            } else {
                APP.setOpenDmXfc(true);
                EasyFloat.with(this)
                        .setLayout(R.layout.xfc_layout, view -> {
                            view.findViewById(R.id.xfcXtb).setOnClickListener(view2 -> {
                                EasyFloat.show("bDmFloat");
                                EasyFloat.hide("smDmFloat");
                            });
                        })
                        .setDragEnable(true)
                        .setTag("smDmFloat")
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .show();

                // Holds edit text, so hasEditText lets its fields take keyboard input; its views
                // are wired by DmXfcOnInvokeView.
                EasyFloat.with(this)
                        .setLayout(R.layout.xfc_items, new DmXfcOnInvokeView(this))
                        .setDragEnable(true)
                        .hasEditText(true)
                        .setTag("bDmFloat")
                        .setMatchParent(false, false)
                        .setShowPattern(ShowPattern.ALL_TIME)
                        .show();
            }
        } else {
            // On grant the method calls itself again and now takes the permitted branch; the toast
            // below shows right away, before the user answers.
            PermissionUtils.requestPermission(this, isGranted -> {
                if (isGranted) {
                    doOpenXfc();
                }
            });
            MyToast.toast("请设置悬浮窗权限");
        }
    }

}
