/*
 * Shows the status of four permissions as success or error icons: storage write, the persisted
 * data-folder grant, all-files access and drawing overlays. onCreate checks all four once. Each
 * button opens the matching system screen or request, and the result paths re-run the relevant
 * check so the icon updates. Below Android 11 (R) the data-folder and all-files buttons are not
 * wired, and their icons fall back to the storage-write result.
 */
package cn.selvanix.miniaide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import cn.selvanix.miniaide.popup.DialogPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.FileUriUtils;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.blankj.utilcode.util.PermissionUtils;

public class PermissionActivity extends MiniAideActivity {

    private TextView permissionAndroidVersion, permissionText;
    private View permissionBtn1, permissionBtn2, permissionBtn3, permissionBtn4;
    private ImageView permissionIcon1, permissionIcon2, permissionIcon3, permissionIcon4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initView();
        initData();
        checkWriteExternalStorage();
        checkAllFilesPermission();
        checkPersistedUriPermissions();
        checkDrawOverlays();
    }

    private void initView() {
        permissionAndroidVersion = findViewById(R.id.permissionAndroidVersion);
        permissionText = findViewById(R.id.permissionText);
        permissionBtn1 = findViewById(R.id.permissionBtn1);
        permissionBtn2 = findViewById(R.id.permissionBtn2);
        permissionBtn3 = findViewById(R.id.permissionBtn3);
        permissionBtn4 = findViewById(R.id.permissionBtn4);
        permissionIcon1 = findViewById(R.id.permissionIcon1);
        permissionIcon2 = findViewById(R.id.permissionIcon2);
        permissionIcon3 = findViewById(R.id.permissionIcon3);
        permissionIcon4 = findViewById(R.id.permissionIcon4);
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
    }

    private void initData() {
        String versionStr = "Android版本：" + Build.VERSION.RELEASE;
        permissionAndroidVersion.setText(versionStr);
        // Opens the app's details settings; the storage icon is not refreshed on return, since
        // only onCreate calls checkWriteExternalStorage.
        permissionBtn1.setOnClickListener(v -> PermissionUtils.launchAppDetailsSettings());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissionText.setText("无须授权");
        } else {
            permissionText.setText("手动授权");
            permissionBtn2.setOnClickListener(v -> showDataAuth());
            permissionBtn3.setOnClickListener(v -> startAppSettingActivity());
        }
        permissionBtn4.setOnClickListener(v -> doOnClickRequestDrawOverlays());
    }

    private void startAppSettingActivity() {
        // Opens the per-app all-files access page for this package; on return
        // appAllFilesPermissionLauncher re-checks the grant.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        appAllFilesPermissionLauncher.launch(intent);
    }

    private void doOnClickRequestDrawOverlays() {
        // Below M the button does nothing, which matches checkDrawOverlays already showing success
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestDrawOverlays(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    permissionIcon4.setImageResource(R.drawable.ic_success);
                }

                @Override
                public void onDenied() {
                    permissionIcon4.setImageResource(R.drawable.ic_error);
                }
            });
        }
    }

    private void showDataAuth() {
        // The message is HTML-styled text telling the user to confirm the offered folder without
        // navigating into it; only the right-hand button starts the picker.
        PopupUtils.showCenterPopup(new DialogPopup(this,
            "授权data文件夹",
            "Android11以上唯一读取data目录数据的方法" +
                    "<br><font color='#FFA500'>不授权将无法加载游戏数据</font>" +
                    "<br><br>点击授权按钮，弹出界面后注意：" +
                    "<br><br>不要点击任何文件夹" +
                    "<br><font color='red'>直接点击</font>底部蓝色按钮<font color='blue'>【使用此文件夹】</font>" +
                    "<br><br>之后会弹出对话框选允许", "取消", "授权", true, false) {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The request code must match the 2022 checked in onActivityResult, where the
                    // chosen folder's grant is persisted; below O nothing is launched.
                    FileUriUtils.startForRoot(PermissionActivity.this, 2022);
                }
            }
        });
    }

    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. The callback ignores the result and re-reads the state from
     * Environment.
     */
    private final ActivityResultLauncher<Intent> appAllFilesPermissionLauncher = registerForActivityResult
            (new ActivityResultContractImpl(), result -> checkAllFilesPermission());

    private void checkWriteExternalStorage() {
        // checkSelfPermission returns only GRANTED or DENIED, so testing for not DENIED gives the
        // same outcome as testing for GRANTED.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            permissionIcon1.setImageResource(R.drawable.ic_success);
        } else {
            permissionIcon1.setImageResource(R.drawable.ic_error);
        }
    }

    private void checkAllFilesPermission() {
        // On Android 11 and above the all-files grant decides the icon; below that, the icon
        // mirrors the storage write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            permissionIcon3.setImageResource(R.drawable.ic_error);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                permissionIcon3.setImageResource(R.drawable.ic_success);
            } else {
                permissionIcon3.setImageResource(R.drawable.ic_error);
            }
        }
    }

    private void checkPersistedUriPermissions() {
        // On Android 11 and above a missing folder grant shows an error; otherwise the icon
        // mirrors the storage write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FileUriUtils.isGrantMissing()) {
            permissionIcon2.setImageResource(R.drawable.ic_error);
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                permissionIcon2.setImageResource(R.drawable.ic_success);
            } else {
                permissionIcon2.setImageResource(R.drawable.ic_error);
            }
        }
    }

    private void checkDrawOverlays() {
        // Overlay permission is a runtime grant only from M; earlier versions grant it at install,
        // so the icon shows success there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isGrantedDrawOverlays()) {
                permissionIcon4.setImageResource(R.drawable.ic_success);
            } else {
                permissionIcon4.setImageResource(R.drawable.ic_error);
            }
        } else {
            permissionIcon4.setImageResource(R.drawable.ic_success);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data or its URI is null, nothing is persisted and the data-folder icon keeps its
        // current state.
        if (data != null && requestCode == 2022) {
            Uri uri = data.getData();
            if (uri != null) {
                // A persistable grant keeps read and write access to the chosen folder across
                // restarts; the data-folder icon is then re-checked.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                checkPersistedUriPermissions();
            }
        }
    }

}
