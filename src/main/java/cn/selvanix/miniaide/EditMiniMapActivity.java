/*
 * Screen for editing one local map save, which arrives as a serialized map object in the launching
 * intent along with an optional preview bitmap read through a binder. Each tile in the layout
 * starts one edit: backing up, viewing or rune-editing the player's backpack, or rewriting
 * coordinates, the day count, the game mode or the recorded creator id. Most edits find a file
 * under the map's directory, read it as a hex string, change that string or send it to a server,
 * and write hex back to the same file. Mode and day edits post the hex through HttpEngine and
 * write the returned data only when the response check passes. Several edits need a logged-in VIP
 * user or a configured player id.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.adapter.ModeTextAdapter;
import cn.selvanix.miniaide.adapter.MyListAdapter;
import cn.selvanix.miniaide.entity.BackupsBackpack;
import cn.selvanix.miniaide.entity.MiniMap;
import cn.selvanix.miniaide.entity.ModeText;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.DialogPopup;
import cn.selvanix.miniaide.popup.InputDialogPopup;
import cn.selvanix.miniaide.popup.InputXYZPopup;
import cn.selvanix.miniaide.popup.ListDialogPopup;
import cn.selvanix.miniaide.popup.SaveBackpackPopup;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class EditMiniMapActivity extends MiniAideActivity {

    /**
     * Map being edited, taken from the "map" intent extra; its map path is the base for every file
     * this screen reads or writes.
     */
    private MiniMap miniMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mini_map);
        // Without a map object, no path is known for any edit, so the screen closes at once.
        miniMap = (MiniMap) getIntent().getSerializableExtra("map");
        if (miniMap == null) {
            MyToast.toast("传递数据失败");
            finish();
            return;
        }
        initView();
    }

    /**
     * Wires the back and menu buttons and the six edit tiles, and fills in the header icon and
     * title.
     */
    private void initView() {
        ImageView mapIcon = findViewById(R.id.mapIcon);
        TextView mapTitle = findViewById(R.id.mapTitle);
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        findViewById(R.id.menu).setOnClickListener(this::showMenu);
        // The "img" extra holds a binder, not a bitmap; the bitmap is fetched by calling getBitmap
        // on the remote interface built from it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            IBinder iBinder = bundle.getBinder("img");
            ImageInterface aidl = ImageInterface.Stub.asInterface(iBinder);
            try {
                // A null bitmap falls back to the default map icon. A missing binder gives a null
                // interface, and the resulting exception is caught here, leaving the layout's own
                // image.
                Bitmap bitmap = aidl.getBitmap();
                if (bitmap != null) {
                    mapIcon.setImageBitmap(bitmap);
                } else {
                    mapIcon.setImageResource(R.mipmap.def_map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mapTitle.setText(miniMap.getTitle());
        // 备份背包
        findViewById(R.id.mapGn2).setOnClickListener(v -> doBackupsCheck());
        // 查看背包
        findViewById(R.id.mapGn1).setOnClickListener(v -> startActivity(new Intent(getContext(), BackpackActivity.class).putExtra("IS_USE", true).putExtra("MAP_PATH", miniMap.getMapPath())));
        // 修改XYZ
        findViewById(R.id.mapGn3).setOnClickListener(v -> doEditXYZ());
        // 修改天数
        findViewById(R.id.mapGn4).setOnClickListener(v -> editMapDate());
        // 修改模式
        findViewById(R.id.mapGn6).setOnClickListener(v -> doEditMode());
        // 符文
        findViewById(R.id.mapGn5).setOnClickListener(v -> doEditRune());
    }

    /**
     * Opens the rune editor only after four checks pass in order: a user is logged in, the user is
     * VIP, a player id is configured, and this map holds that player's backpack file.
     */
    private void doEditRune() {
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }
        String miniId = AppConfig.getMiniId();
        if (miniId == null) {
            MyToast.toast("未设置迷你号");
            return;
        }
        // Backpack files are named "u" + player id + ".p" under the map's roles folder;
        // judgeGetPath resolves this against the map path.
        String filePath = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/roles/u" + miniId + ".p");
        if (!MiniMapUtils.findMiniIdBackpack(filePath)) {
            MyToast.toast("该地图不存在迷你号：" + miniId + "的背包", true);
            return;
        }
        startActivity(new Intent(this, EditRuneActivity.class).putExtra("MAP_PATH", miniMap.getMapPath()));
    }

    /**
     * Lets the user change the coordinates stored in the player's backpack file by editing its hex
     * text.
     */
    private void doEditXYZ() {
        String miniId = AppConfig.getMiniId();
        if (miniId == null) {
            MyToast.toast("未设置迷你号");
            return;
        }
        String filePath = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/roles/u" + miniId + ".p");
        if (!MiniMapUtils.findMiniIdBackpack(filePath)) {
            MyToast.toast("该地图不存在迷你号：" + miniId + "的背包", true);
            return;
        }
        // The whole backpack file is read as hex once and handed to the popup, so the replacement
        // below works on this snapshot, not on a fresh read.
        String oldBackpackHex = MiniMapUtils.readHex16(filePath);
        PopupUtils.showBottomPopup(new InputXYZPopup(this, oldBackpackHex) {
            @Override
            protected void doOk(String oldXYZ, String newXYZ) {
                dismiss();
                try {
                    // String.replace substitutes every occurrence of the old coordinate hex, then
                    // the full text is written back over the backpack file.
                    String s = oldBackpackHex.replace(oldXYZ, newXYZ);
                    MiniMapUtils.writeHexToFile(filePath, s);
                    MyToast.toast("修改成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }
            }
        });
    }

    /**
     * Runs the same player id and backpack file checks as the other backpack edits, then asks for
     * a title and remark for the backup.
     */
    private void doBackupsCheck() {
        String miniId = AppConfig.getMiniId();
        if (miniId == null) {
            MyToast.toast("未设置迷你号");
            return;
        }
        String filePath = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/roles/u" + miniId + ".p");
        if (!MiniMapUtils.findMiniIdBackpack(filePath)) {
            MyToast.toast("该地图不存在迷你号：" + miniId + "的背包", true);
            return;
        }
        doBackupsBackpack(filePath);
    }

    /**
     * Each backup is one JSON file holding the title, remark and the backpack's full hex text,
     * written to a new path from MyFileUtils.
     */
    private void doBackupsBackpack(String filePath) {
        PopupUtils.showBottomPopup(new SaveBackpackPopup(this, "备份背包", false) {
            @Override
            protected void doSave(String title, String remark) {
                super.doSave(title, remark);
                try {
                    String backpackHex = MiniMapUtils.readHex16(filePath);
                    BackupsBackpack backupsBackpack = new BackupsBackpack(title, remark, backpackHex);
                    // A false result from the write is turned into an exception, so a failed write
                    // reaches the same error toast as a failed read and the popup stays open.
                    if (!FileIOUtils.writeFileFromString(MyFileUtils.getNewBackupsBackpackPath(), JSON.toJSONString(backupsBackpack)))
                        throw new IOException("备份失败");
                    MyToast.toast("备份成功");
                    dismiss();
                } catch (Exception e) {
                    MyToast.toast("发生错误");
                }
            }
        });
    }

    /**
     * After the login and VIP checks, a dialog offers restoring the mode from its backup (left
     * button) or choosing a new mode (right button).
     */
    private void doEditMode() {
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }
        PopupUtils.showCenterPopup(new DialogPopup(this, "修改模式", "<font color='red'>注意：退出游戏再修改</font><br><br><font color='#888888'>如果造成地图消失无法加载，可点击恢复按钮将地图模式恢复！</font>", "恢复", "修改", true, false) {
            @Override
            protected void lBtnOnClick() {
                super.lBtnOnClick();
                doRecoverMode();
            }

            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                doSelectMode();
            }
        });
    }

    /**
     * Restores the map info file from the backup saved before the first mode change by
     * doSelectMode.
     */
    private void doRecoverMode() {
        // The backup name is the map path's tail from its last "w" onward, and doSelectMode builds
        // the same key the same way, so both find one backup file per map.
        int index = miniMap.getMapPath().lastIndexOf("w");
        String backupsPath = MyFileUtils.getMapInfoBackupsPath(miniMap.getMapPath().substring(index));
        if (!FileUtils.isFileExists(backupsPath)) {
            MyToast.toast("备份文件不存在");
            return;
        }
        try {
            // The backup's hex is written over the map's wdesc.fb file, replacing whatever mode
            // changes were made since.
            String mapInfoBackupsPath = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/wdesc.fb");
            String readHex16 = MiniMapUtils.readHex16(backupsPath);
            MiniMapUtils.writeHexToFile(mapInfoBackupsPath, readHex16);
            MyToast.toast("恢复成功");
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * Sends the map info file to the server with the chosen mode id and writes the returned hex
     * back to the map.
     */
    private void doSelectMode() {
        String miniId = AppConfig.getMiniId();
        if (miniId == null) {
            MyToast.toast("未设置迷你号");
            return;
        }
        // The player id is turned into an 8-digit hex string, and its first position in the map
        // info hex is sent with the request.
        String miniIdHex = MiniMapUtils.intToHexLength8(Long.parseLong(miniId));
        String fileName = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/wdesc.fb");
        String mapHexInfo = MiniMapUtils.readHex16(fileName);
        // If the player's id is not in the map info, the map is taken as not created by that
        // player and nothing is sent.
        int indexMiniId = mapHexInfo.indexOf(miniIdHex);
        if (indexMiniId == -1) {
            MyToast.toast("无法查找数据，请确认该地图是否是：" + miniId + "创建的", true);
            return;
        }
        // Each entry pairs the two-digit id sent to the server with the label shown in the list.
        List<ModeText> modeTextList = new ArrayList<>();
        modeTextList.add(new ModeText("01", "创造"));
        modeTextList.add(new ModeText("02", "极限冒险"));
        modeTextList.add(new ModeText("03", "模拟冒险"));
        modeTextList.add(new ModeText("04", "编辑模式"));
        modeTextList.add(new ModeText("05", "玩法模式"));
        modeTextList.add(new ModeText("06", "高级冒险"));
        modeTextList.add(new ModeText("07", "经典冒险"));
        PopupUtils.showBottomPopup(new ListDialogPopup<ModeText>(getContext(), "选择目标模式") {
            @Override
            protected MyListAdapter<ModeText> getMyListAdapter() {
                return new ModeTextAdapter(modeTextList) {
                    @Override
                    public void doSelect(ModeText item) {
                        dismiss();
                        BasePopupView loading = PopupUtils.showLoading();
                        // Picking a mode closes the list and shows a loading popup, which is
                        // closed on both the success and the error path.
                        HttpEngine.editMapDoEditMapMode(mapHexInfo, indexMiniId, item.getId(), new ObserverImplAndToast<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String responseString = responseBody.string();
                                    responseBody.close();
                                    // When the check fails nothing is written, and this callback
                                    // shows no toast of its own.
                                    boolean checkResult = MiniAideUtils.checkResult(responseString);
                                    if (checkResult) {
                                        String result = MiniAideUtils.getRc4ResultData(responseString);
                                        // 首次修改前备份原始地图信息
                                        int index = miniMap.getMapPath().lastIndexOf("w");
                                        String backups_path = MyFileUtils.getMapInfoBackupsPath(miniMap.getMapPath().substring(index));
                                        // The backup is written only when none exists, so later
                                        // edits never overwrite it and it keeps the file from
                                        // before the first successful change.
                                        boolean exists = FileUtils.isFileExists(backups_path);
                                        if (!exists) {
                                            MiniMapUtils.writeHexToFile(backups_path, mapHexInfo);
                                        }
                                        // The map info file is overwritten with the server's
                                        // result only after that backup step.
                                        MiniMapUtils.writeHexToFile(fileName, result);
                                        MyToast.toast("修改成功");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyToast.toast("发生错误");
                                }
                                // Placed after the try/catch so the loading popup closes even when
                                // reading the response or writing a file fails.
                                PopupUtils.closePopup(loading);
                            }

                            @Override
                            public void onError(Throwable t) {
                                t.printStackTrace();
                                super.onError(t);
                                PopupUtils.closePopup(loading);
                            }
                        });
                    }
                };
            }
        });
    }

    /**
     * Menu item 0 opens the plugin screen for this map; item 1 starts the creator replacement.
     */
    private void showMenu(View view) {
        PopupUtils.showAttachListMenu(view, new String[]{"添加插件", "创建者修改"}, (position, text) -> {
            if (position == 0) {
                startActivity(new Intent(this, AddModActivity.class).putExtra("MAP_PATH", miniMap.getMapPath()));
            } else if (position == 1) {
                creatorReplace();
            }
        });
    }

    /**
     * After the login and VIP checks, a dialog offers "replace" editing (left button) or "direct"
     * editing (right button) of the day count.
     */
    private void editMapDate() {
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "如果直接修改天数无效，可以尝试替换修改，请关闭存档修改！", "替换修改", "直接修改") {
            @Override
            protected void lBtnOnClick() {
                super.lBtnOnClick();
                // The left button passes false, the right one true; the flag goes unchanged to the
                // server request as def_date.
                doEditMapDate(false);
            }

            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                doEditMapDate(true);
            }
        });
    }

    /**
     * Asks for a number of days, sends the map's wglobal.fb hex with that number and the mode
     * flag, and writes the server's result back to wglobal.fb.
     */
    private void doEditMapDate(boolean def_date) {
        PopupUtils.showBottomPopup(new InputDialogPopup(this, "修改天数", "请输入你需要的天数", "关闭", "修改", InputType.TYPE_CLASS_NUMBER) {
            @Override
            protected void rBtnOnClick(String date, Boolean isEmpty) {
                // An empty entry keeps the input popup open with a prompt; only non-empty input
                // dismisses it and starts the request.
                if (isEmpty) {
                    MyToast.toast("请输入天数");
                } else {
                    dismiss();
                    try {
                        String fileName = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/wglobal.fb");
                        String mapHexInfo = MiniMapUtils.readHex16(fileName);
                        BasePopupView loading = PopupUtils.showLoading();
                        HttpEngine.editMapDoEditMapDate(mapHexInfo, date, def_date, new ObserverImplAndToast<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                try {
                                    String responseString = responseBody.string();
                                    responseBody.close();
                                    boolean checkResult = MiniAideUtils.checkResult(responseString);
                                    // As in the mode edit, the file is written only when the
                                    // response passes checkResult, and the loading popup is closed
                                    // afterwards in every case.
                                    if (checkResult) {
                                        String result = MiniAideUtils.getRc4ResultData(responseString);
                                        MiniMapUtils.writeHexToFile(fileName, result);
                                        MyToast.toast("修改成功");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyToast.toast("发生错误");
                                }
                                PopupUtils.closePopup(loading);
                            }

                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                                PopupUtils.closePopup(loading);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("发生错误");
                    }
                }
            }
        });
    }

    /**
     * Swaps the creator id in the map's wdesc.fb for the configured player id; the login, VIP and
     * player id checks run only after the user confirms the warning.
     */
    private void creatorReplace() {
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "此功能可以让下载的地图变为自己创建的地图，但地图内容应该无法加载，请关闭游戏修改！", "关闭", "修改") {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                if (MiniAide.app.getUser_2() == null) {
                    MyToast.toast("未登录");
                    return;
                }
                if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
                    PopupUtils.showCenterPopup(new VipToastPopup(EditMiniMapActivity.this));
                    return;
                }
                String miniId = AppConfig.getMiniId();
                if (miniId == null) {
                    MyToast.toast("未设置迷你号");
                    return;
                }
                PopupUtils.showBottomPopup(new InputDialogPopup(EditMiniMapActivity.this, "原迷你号", "请输入该地图的创建者迷你号", "关闭", "替换", InputType.TYPE_CLASS_NUMBER) {
                    @Override
                    protected void rBtnOnClick(String creatorNo, Boolean isEmpty) {
                        if (isEmpty) {
                            MyToast.toast("请输入迷你号");
                        } else {
                            try {
                                // The entered creator number is encoded the same 8-digit hex way
                                // as the player id in doSelectMode, so both can be matched in the
                                // same file.
                                String originalCode = MiniMapUtils.intToHexLength8(Long.parseLong(creatorNo));
                                String fileName = MiniMapUtils.judgeGetPath(miniMap.getMapPath(), "/wdesc.fb");
                                String desc = MiniMapUtils.readHex16(fileName);
                                // If the entered id is absent, a toast explains and the popup
                                // stays open so another number can be tried.
                                if (desc.indexOf(originalCode) == -1) {
                                    MyToast.toast("无法查找数据，请确认该地图是否是：" + creatorNo + "创建的", true);
                                } else {
                                    String newCode = MiniMapUtils.intToHexLength8(Long.parseLong(miniId));
                                    // Every occurrence of the creator's hex id is replaced with
                                    // the player's, the file is rewritten, and only then does the
                                    // popup close.
                                    desc = desc.replaceAll(originalCode, newCode);
                                    MiniMapUtils.writeHexToFile(fileName, desc);
                                    MyToast.toast("修改成功");
                                    dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyToast.toast("发生错误");
                            }
                        }
                    }
                });
            }
        });
    }

}
