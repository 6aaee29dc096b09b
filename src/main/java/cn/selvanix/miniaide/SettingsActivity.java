/*
 * Shows the current settings: the selected game package, with its name, icon and version, the
 * stored mini id, and two switches, all read from AppConfig. Each user action writes through an
 * AppConfig setter and then calls updateUI, which reads every value back from AppConfig. When the
 * caller starts this screen with IS_SET_RESULT true, any change that alters a stored value sets
 * RESULT_OK with OK=true, so the caller knows to refresh. initView must run before updateUI,
 * because updateUI writes to the views that initView looks up.
 */
package cn.selvanix.miniaide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import cn.selvanix.miniaide.popup.InputDialogPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.bitvale.switcher.SwitcherX;
import com.blankj.utilcode.util.AppUtils;

public class SettingsActivity extends MiniAideActivity {
    /**
     * 是否设置返回值
     */
    private boolean isSetResult;

    /**
     * Assigned in initView and null before it, so nothing may touch them earlier.
     */
    private TextView miniGamePackageView, miniGameAppNameView, miniGameVersionView, miniIdView;
    private SwitcherX switchBtn1, switchBtn2;
    private ImageView miniGameIcon;
    private View miniGameVersionLayoutView;

    /**
     * 请求设置迷你世界
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContractImpl(), result -> {
        // The callback is registered as a field initializer, so it exists before the activity
        // starts, as the Activity Result API requires. A null result means nothing came back, and
        // the settings stay as they are.
        if (result == null) {
            return;
        }
        // SELECT and GAME_PATH are saved only when OK is true; in every other case the extras are
        // ignored and the screen is not refreshed.
        boolean isRefresh = result.getBooleanExtra("OK", false);
        String select = result.getStringExtra("SELECT");
        String gamePath = result.getStringExtra("GAME_PATH");
        if (isRefresh) {
            AppConfig.setMiniGamePackageKey(select);
            AppConfig.setMiniGamePath(gamePath);
            MyToast.toast("设置成功");
            updateUI();
            // The result is set only after a saved change. Later calls to setResult replace
            // earlier ones, so the caller gets the last one.
            if (isSetResult) {
                setResult(RESULT_OK, new Intent().putExtra("OK", true));
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This must be read before initView and updateUI, because the listeners set up there check
        // it.
        isSetResult = getIntent().getBooleanExtra("IS_SET_RESULT", false);
        initView();
        updateUI();
    }

    private void initView() {
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        findViewById(R.id.appPermission).setOnClickListener(v -> startActivity(new Intent(getContext(), PermissionActivity.class)));
        findViewById(R.id.appAbout).setOnClickListener(v -> startActivity(new Intent(getContext(), AboutActivity.class)));
        // The picker is launched through launcher, so its reply reaches the callback registered
        // above.
        findViewById(R.id.settingBtn1).setOnClickListener(v -> launcher.launch(new Intent(getContext(), SelectMiniWorldActivity.class)));
        findViewById(R.id.setMiniId).setOnClickListener(v -> editMiniId());

        miniGamePackageView = findViewById(R.id.miniGamePackage);
        miniGameAppNameView = findViewById(R.id.miniGameAppName);
        miniGameVersionView = findViewById(R.id.miniGameVersion);
        miniGameVersionLayoutView = findViewById(R.id.miniGameVersionView);
        miniIdView = findViewById(R.id.miniId);
        switchBtn1 = findViewById(R.id.switchBtn1);
        switchBtn2 = findViewById(R.id.switchBtn2);
        miniGameIcon = findViewById(R.id.miniGameIcon);

        // The lambda returns null to fit the listener's function type when it is called from Java.
        switchBtn1.setOnCheckedChangeListener((isChecked) -> {
            if (isSetResult) {
                // The old stored value is compared before the setter runs; after the setter the
                // two would always match. The same check means that putting the stored value back,
                // as updateUI does, never marks a result on its own.
                if (AppConfig.getHideNoDataMap() != isChecked) {
                    setResult(RESULT_OK, new Intent().putExtra("OK", true));
                }
            }
            AppConfig.setHideNoDataMap(isChecked);
            return null;
        });

        switchBtn2.setOnCheckedChangeListener((isChecked) -> {
            // The map option needs a mini id. If the user turns it on with none stored, the flag
            // is saved as false and the switch is turned back off, and nothing is reported to the
            // caller.
            if (AppConfig.getMiniId() == null && isChecked) {
                MyToast.toast("请先设置迷你号");
                AppConfig.setShowMiniIdMap(false);
                switchBtn2.setChecked(false, true);
                return null;
            }
            if (isSetResult) {
                if (AppConfig.getShowMiniIdMap() != isChecked) {
                    setResult(RESULT_OK, new Intent().putExtra("OK", true));
                }
            }
            AppConfig.setShowMiniIdMap(isChecked);
            return null;
        });
    }

    /**
     * 设置迷你号
     */
    @SuppressLint("SetTextI18n")
    private void editMiniId() {
        // Opens a bottom popup whose input accepts digits only. rBtnOnClick handles the confirm
        // button.
        PopupUtils.showBottomPopup(new InputDialogPopup(this, "设置迷你号", "请输入迷你号", "关闭", "确认", InputType.TYPE_CLASS_NUMBER) {
            @Override
            protected void rBtnOnClick(String miniId, Boolean isEmpty) {
                // On empty input the popup stays open, so the user can type again.
                if (isEmpty) {
                    MyToast.toast("请输入迷你号");
                } else {
                    // The popup closes only for non-empty input, before the new id is saved and
                    // shown.
                    dismiss();
                    AppConfig.setMiniId(miniId);
                    updateUI();
                    MyToast.toast("设置成功");
                    if (isSetResult) {
                        setResult(RESULT_OK, new Intent().putExtra("OK", true));
                    }
                }
            }
        });
    }

    /**
     * 刷新界面中所有可以更新的地方
     */
    @SuppressLint("SetTextI18n")
    private void updateUI() {
        // Called after every change and once at startup. It rebuilds each view from AppConfig, so
        // the views never keep their own state.
        String miniWorldPackage = AppConfig.getMiniGamePackage();
        // With no package selected, the package, name, icon and version views are left as they
        // are.
        if (miniWorldPackage != null) { // 如果已选择包名
            miniGamePackageView.setText("包名：" + miniWorldPackage);
            // Name, icon and version are queried only for an installed app. Otherwise the app name
            // becomes a placeholder, the version row is hidden and the icon is not changed.
            if (AppUtils.isAppInstalled(miniWorldPackage)) { // 如果应用已安装
                miniGameAppNameView.setText(AppUtils.getAppName(miniWorldPackage));
                miniGameIcon.setImageDrawable(AppUtils.getAppIcon(miniWorldPackage));
                miniGameVersionView.setText("v" + AppUtils.getAppVersionName(miniWorldPackage));
                miniGameVersionLayoutView.setVisibility(View.VISIBLE);
            } else { // 如果应用未安装
                miniGameAppNameView.setText("未知应用");
                miniGameVersionLayoutView.setVisibility(View.GONE);
            }
        }
        String miniId = AppConfig.getMiniId();
        if (miniId == null) {
            miniIdView.setText("未设置");
        } else {
            miniIdView.setText(miniId);
        }
        switchBtn1.setChecked(AppConfig.getHideNoDataMap(), true);
        switchBtn2.setChecked(AppConfig.getShowMiniIdMap(), true);
    }

}
