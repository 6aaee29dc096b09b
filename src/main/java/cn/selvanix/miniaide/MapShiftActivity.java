/*
 * Copies one game map's saved data onto another. A source map is chosen first, then a transfer
 * button asks for a target map, and the copy runs on a worker thread. One result launcher serves
 * both choices, and the isFirst flag set before each launch decides whether the result is treated
 * as source or target. isAllData picks between copying only the m0 data plus wglobal.fb or the
 * whole map folder. nowIsDo blocks a new transfer while one is running.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import cn.selvanix.miniaide.entity.MiniMap;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.io.IOException;

import okhttp3.ResponseBody;

public class MapShiftActivity extends MiniAideActivity {

    private ImageView mapIcon;
    private TextView mapTitle;
    /**
     * Source map from the first selection. It stays null until a map is picked, and both transfer
     * buttons refuse to proceed while it is null.
     */
    MiniMap miniMap;
    boolean isFirst = true;
    boolean isAllData = false;
    /**
     * Set on the UI thread when a target is chosen, and cleared on the UI thread in doCopy's
     * finally block.
     */
    boolean nowIsDo = false;

    /**
     * Results without the "OK" extra set to true are ignored, so backing out of the selector
     * changes nothing.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), data -> {
        if (data == null) {
            return;
        }
        boolean ok = data.getBooleanExtra("OK", false);
        if (!ok) {
            return;
        }
        if (isFirst) {
            miniMap = (MiniMap) data.getSerializableExtra("map");
            mapTitle.setText(miniMap.getTitle());
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The preview bitmap arrives as a binder behind ImageInterface rather than as a
                // parcelled bitmap. Any failure leaves the current icon unchanged.
                IBinder binder = extras.getBinder("img");
                ImageInterface imageInterface = ImageInterface.Stub.asInterface(binder);
                try {
                    Bitmap bitmap = imageInterface.getBitmap();
                    if (bitmap != null) {
                        mapIcon.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            nowIsDo = true;
            // The target's path and the stored source's path are handed to doCopy, which reads
            // isAllData at run time.
            MiniMap targetMap = (MiniMap) data.getSerializableExtra("map");
            doCopy(this.miniMap.getMapPath(), targetMap.getMapPath());
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_shift);
        initView();
    }

    private void initView() {
        mapIcon = findViewById(R.id.mapIcon);
        mapTitle = findViewById(R.id.mapTitle);
        findViewById(R.id.selectMap).setOnClickListener(v -> doSelectMap());
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        findViewById(R.id.mapShift1).setOnClickListener(v -> doShiftMapData());
        findViewById(R.id.mapShift2).setOnClickListener(v -> doShiftAllData());
    }

    /**
     * Identical to doShiftMapData except that isAllData is true, so the whole map directory is
     * replaced.
     */
    private void doShiftAllData() {
        if (nowIsDo) {
            MyToast.toast("正在转移请勿操作");
            return;
        }
        if (miniMap == null) {
            MyToast.toast("请先选择地图");
            return;
        }
        MyToast.toast("请选择目标地图");
        isFirst = false;
        isAllData = true;
        Intent intent = new Intent(this, SelectMiniMapActivity.class);
        intent.putExtra("IS_SELECT", true);
        launcher.launch(intent);
    }

    private void doShiftMapData() {
        if (nowIsDo) {
            MyToast.toast("正在转移请勿操作");
            return;
        }
        if (miniMap == null) {
            MyToast.toast("请先选择地图");
            return;
        }
        MyToast.toast("请选择目标地图");
        isFirst = false;
        isAllData = false;
        Intent intent = new Intent(this, SelectMiniMapActivity.class);
        intent.putExtra("IS_SELECT", true);
        launcher.launch(intent);
    }

    /**
     * The handler runs on the main looper, so MyFileUtils can post progress strings as msg.obj
     * from the worker thread and have them shown as the popup title.
     */
    private void doCopy(String oldPath, String newPath) {
        LoadingPopupView loadingPopupView = PopupUtils.builderLoading();
        loadingPopupView.setTitle("正在转移");
        loadingPopupView.show();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String s = (String) msg.obj;
                loadingPopupView.setTitle(s);
            }
        };

        //copy m0
        String oldM0 = MiniMapUtils.judgeGetPath(oldPath, "/m0");
        String newM0 = MiniMapUtils.judgeGetPath(newPath, "/m0");
        new Thread(() -> {
            try {
                //copy .fb, on this thread so that a failure stops the transfer before m0 is touched
                if (!isAllData) {
                    String oldFb = MiniMapUtils.judgeGetPath(oldPath, "/wglobal.fb");
                    String newFb = MiniMapUtils.judgeGetPath(newPath, "/wglobal.fb");
                    // The document-based copy is used only when both paths are URIs; any other mix
                    // falls back to a plain file copy.
                    if (MiniMapUtils.isUri(oldFb) && MiniMapUtils.isUri(newFb)) {
                        if (!MyFileUtils.copyFileByDoc(oldFb, newFb)) throw new IOException("复制失败：" + oldFb);
                    } else {
                        if (!FileUtils.copy(oldFb, newFb)) throw new IOException("复制失败：" + oldFb);
                    }
                }
                // For URIs, the source is zipped to tempMap.zip in the app's Android directory,
                // then the target is deleted and the zip unpacked into it. Zipping comes first, so
                // the target is not removed until the source has been packed. "%2F" is an encoded
                // slash appended to the directory URI string.
                if (MiniMapUtils.isUri(oldM0) && MiniMapUtils.isUri(newM0)) {
                    if (isAllData) {
                        MyFileUtils.compressFilesByDoc(oldPath, MyFileUtils.getMyAndroidDirUri(), "tempMap.zip", this, handler);
                        MyFileUtils.deleteFileAndDir(newPath, this, handler);
                        MyFileUtils.unZipFileByDoc(MyFileUtils.getMyAndroidDirUri() + "%2FtempMap.zip", newPath, this, handler);
                    } else {
                        MyFileUtils.compressFilesByDoc(oldM0, MyFileUtils.getMyAndroidDirUri(), "tempMap.zip", this, handler);
                        MyFileUtils.deleteFileAndDir(newM0, this, handler);
                        MyFileUtils.unZipFileByDoc(MyFileUtils.getMyAndroidDirUri() + "%2FtempMap.zip", newM0, this, handler);
                    }
                } else {
                    // For file paths, the target is deleted first, so files that exist only in the
                    // target don't survive the copy.
                    if (isAllData) {
                        FileUtils.delete(newPath);
                        if (!FileUtils.copy(oldPath, newPath)) throw new IOException("复制失败：" + oldPath);
                    } else {
                        FileUtils.delete(newM0);
                        if (!FileUtils.copy(oldM0, newM0)) throw new IOException("复制失败：" + oldM0);
                    }
                }
                runOnUiThread(() -> {
                    if (isAllData) {
                        MyToast.toast("转移所有数据完成");
                    } else {
                        MyToast.toast("转移地图数据完成");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> MyToast.toast("发生错误"));
            } finally {
                runOnUiThread(() -> {
                    nowIsDo = false;
                    loadingPopupView.dismiss();
                });
            }
        }).start();
    }

    /**
     * Needs a logged-in VIP user. Non-VIPs get VipToastPopup and no request is sent.
     */
    private void doSelectMap() {
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        if (MiniAide.app.getUser_2() != null) {
            if (!MiniAide.app.getUser_2().isVip()) {
                PopupUtils.showCenterPopup(new VipToastPopup(this));
                return;
            }
        }
        // Set before the request, so the next launcher result is taken as the source map.
        isFirst = true;
        BasePopupView loading = PopupUtils.showLoading();
        HttpEngine.mapShiftSelectMap(new ObserverImplAndToast<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String responseString = responseBody.string();
                    responseBody.close();
                    // Only a successful result opens the selector. Its decoded data string is read
                    // with Boolean.parseBoolean, which gives true only for "true" in any case and
                    // false for anything else.
                    if (MiniAideUtils.checkResult(responseString)) {
                        String dataString = MiniAideUtils.getRc4ResultData(responseString);
                        boolean opShow = Boolean.parseBoolean(dataString);
                        Intent intent = new Intent(MapShiftActivity.this, SelectMiniMapActivity.class);
                        intent.putExtra("IS_SELECT", opShow);
                        launcher.launch(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }
                // Runs after any onNext outcome, including a failed check or an IOException, so
                // the loading popup never stays open after a response.
                PopupUtils.closePopup(loading);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PopupUtils.closePopup(loading);
            }
        });
    }
}
