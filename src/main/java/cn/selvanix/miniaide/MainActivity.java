/*
 * Home screen that links to the app's other screens, loads the remote config and runs a QQ-based
 * login whose cached details live in QQLoginConfig. Startup work waits until after the first
 * layout pass, then checks storage permissions, binds views and fetches config. Only after the
 * config arrives is the shared Retrofit replaced and an automatic login tried. Login flows QQ SDK
 * to loginComplete, then server login, APP.setUser and updateUI. Logout clears the user and the
 * auto-login flag, and updateUI mirrors APP's user into the header views.
 */
package cn.selvanix.miniaide;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.entity.User;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.DialogPopup;
import cn.selvanix.miniaide.popup.InfoPopup;
import cn.selvanix.miniaide.utils.FileUriUtils;
import cn.selvanix.miniaide.utils.HttpUtils;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;
import cn.selvanix.miniaide.utils.QQLoginConfig;
import cn.selvanix.miniaide.utils.QQUtils;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

public class MainActivity extends MiniAideActivity {

    private TextView nicknameView;
    private TextView otherView;
    private ImageView figureView;

    /**
     * qqUtils is created in initData, so login can only start after initData has run.
     */
    private QQUtils qqUtils;
    /**
     * Kept as a field because onActivityResult must hand the same listener to
     * Tencent.onActivityResultData; it is assigned only in doLogin(false).
     */
    private QQUtils.BaseUiListener baseUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Posting to the decor view and then to this handler delays setup until the window is
        // attached and the message queue has drained once.
        Handler mHandler = new Handler(Looper.myLooper());
        getWindow().getDecorView().post(() -> {
            mHandler.post(() -> {
                checkPermission();
                // initView must run before initData, because the config callback can reach
                // doLoginServer and then updateUI, which dereferences the view fields bound here.
                initView();
                initData();
            });
        });
    }

    private void initView() {
        nicknameView = findViewById(R.id.nickname);
        otherView = findViewById(R.id.other);
        figureView = findViewById(R.id.figure);
        findViewById(R.id.info).setOnClickListener(v -> checkLogin());
        findViewById(R.id.login).setOnClickListener(v -> checkLogin());

        findViewById(R.id.mainT1).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.mainC1).setOnClickListener(v -> startActivity(new Intent(this, BackpackActivity.class)));
        findViewById(R.id.mainC2).setOnClickListener(v -> MiniAideUtils.showNotice());
        findViewById(R.id.mainC3).setOnClickListener(v -> startActivity(new Intent(this, EditEmailActivity.class)));
        findViewById(R.id.mainC4).setOnClickListener(v -> startActivity(new Intent(this, OtherActivity.class)));
        findViewById(R.id.mainGn1).setOnClickListener(v -> startActivity(new Intent(this, SelectMiniMapActivity.class)));
        findViewById(R.id.mainGn2).setOnClickListener(v -> startActivity(new Intent(this, ItemsActivity.class)));
        findViewById(R.id.mainGn3).setOnClickListener(v -> startActivity(new Intent(this, PixelActivity.class)));

        findViewById(R.id.searchView).setOnClickListener(v -> startActivity(new Intent(this, ItemsActivity.class).putExtra("SHOW_SEARCH", true)));
    }

    private void initData() {
        qqUtils = new QQUtils(this);

        // Called before any QQ login is attempted, since qqUtils is only used after this point.
        Tencent.setIsPermissionGranted(true);

        HttpEngine.config(new ObserverImpl<Config>(){
            @Override
            public void onNext(Config config) {
                // The Retrofit stored in APP is rebuilt for the server named in the config before
                // doLogin(true), so the login request is issued after the switch.
                APP.setRetrofit(HttpUtils.getRetrofit(config.getServer()));
                APP.setConfig(config);
                // Auto-login does nothing unless the auto-login flag is set and the saved login
                // time is within seven days; see doLogin.
                doLogin(true);
                MiniAideUtils.checkUpdate(false);
                if (config.isShowNotice()) {
                    MiniAideUtils.showNotice();
                }
            }

            @Override
            public void onError(Throwable e) {
                MyToast.toast(getString(R.string.toast_config_error));
            }
        });
    }

    private void checkPermission() {
        // Legacy write permission. If the user must be persuaded, a toast is shown and the app
        // details settings page is opened instead of asking again.
        if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .rationale((activity, shouldRequest) -> {
                        MyToast.toast("请允许读写权限，否则无法正常运行");
                        PermissionUtils.launchAppDetailsSettings();
                    }).request();
        }
        // On Android 11 and later there are two stages: first a document-tree grant for the data
        // folder, then all-files access. Both dialog buttons end in checkAllFilePermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (FileUriUtils.isGrantMissing()) {
                PopupUtils.showCenterPopup(new DialogPopup(this, "授权提示", "需要授权data文件夹<br>" +
                        "<font color='#FFA500'>不授权将无法加载游戏数据</font><br><br>" +
                        "点击授权按钮，弹出界面后注意：<br><br>" +
                        "不要点击任何文件夹<br>" +
                        "<font color='red'>直接点击</font>底部蓝色按钮<font color='blue'>【使用此文件夹】</font><br><br>" +
                        "之后会弹出对话框选允许",
                        "取消", "授权", true,false) {
                    @Override
                    protected void lBtnOnClick() {
                        super.lBtnOnClick();
                        checkAllFilePermission();
                    }

                    @Override
                    protected void rBtnOnClick() {
                        super.rBtnOnClick();
                        // 2022 is the request code that onActivityResult matches to persist the
                        // tree grant. checkAllFilePermission runs right away, not after the picker
                        // returns.
                        FileUriUtils.startForRoot(MainActivity.this, 2022);
                        checkAllFilePermission();
                    }
                });
            } else {
                checkAllFilePermission();
            }
        }
    }

    /**
     * Shows a dialog only when all-files access is missing. Its right button opens the system page
     * for this package via a "package:" URI.
     */
    private void checkAllFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                PopupUtils.showCenterPopup(new DialogPopup(this, "授权提示", "请授权本软件所有文件访问权限！", "取消", "授权") {
                    @Override
                    protected void rBtnOnClick() {
                        super.rBtnOnClick();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * With no user in APP, this starts an interactive QQ login, and any Error or Exception from
     * the SDK becomes a toast instead of a crash. Otherwise it shows the user info popup.
     */
    private void checkLogin() {
        if (APP.getUser_2() == null) {
            try {
                doLogin(false);
            } catch (Error | Exception e) {
                MyToast.toast("执行登录失败");
            }
        } else {
            showUserInfo();
        }
    }

    /**
     * Fetches fresh user data, stores it in APP and only then opens InfoPopup, so the popup sees
     * the refreshed user. The loading popup is closed in onError or onComplete.
     */
    private void showUserInfo() {
        BasePopupView loading = PopupUtils.showLoading();
        HttpEngine.info(new ObserverImpl<ResponseBody>(){
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The body text is passed through MiniAideUtils.rc4 before JSON parsing, the
                    // same as in doLoginServer.
                    JSONObject jsonObject = JSONObject.parseObject(MiniAideUtils.rc4(responseBody.string()));
                    if (!MiniAideUtils.checkResultJson(jsonObject, true)) {//判断是否成功、解析出错误信息
                        return;
                    }
                    User user = JSONObject.parseObject(MiniAideUtils.getResultJsonData(jsonObject), User.class);
                    APP.setUser(user);
                    PopupUtils.showBottomPopup(new InfoPopup(MainActivity.this) {
                        @Override
                        protected void buyVipBtnOnClick() {
                            super.buyVipBtnOnClick();
                            startActivity(new Intent(MainActivity.this, BuyActivity.class));
                        }

                        @Override
                        protected void logoutBtnOnClick() {
                            super.logoutBtnOnClick();
                            doLogout();
                        }

                        @Override
                        protected void doTbMiniLemonVip() {
                            // The sync-VIP action opens its own loading popup and request.
                            toDoSyncVip();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("解析数据错误");
                }
            }

            @Override
            public void onError(Throwable e) {
                PopupUtils.closePopup(loading);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loading);
            }
        });
    }

    private void toDoSyncVip() {
        BasePopupView loading = PopupUtils.showLoading();
        HttpEngine.syncVip(new ObserverImpl<ResponseBody>(){
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // Parsed straight as JSON. On success the result's data string itself is shown
                    // as the toast text.
                    JSONObject jsonObject = JSONObject.parseObject((responseBody.string()));
                    if (!MiniAideUtils.checkResultJson(jsonObject, true)) {//判断是否成功、解析出错误信息
                        return;
                    }
                    MyToast.toast(MiniAideUtils.getResultJsonData(jsonObject));
                } catch (IOException e) {
                    e.printStackTrace();
                    MyToast.toast("解析数据错误");
                }
            }

            @Override
            public void onError(Throwable e) {
                PopupUtils.closePopup(loading);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loading);
            }
        });
    }

    /**
     * Asks for confirmation first. On confirm it clears the user, turns off auto-login so the next
     * startup skips doLogin(true), and refreshes the header, which also logs out the Tencent
     * session. It then tells the server with an observer that overrides nothing.
     */
    private void doLogout() {
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "是否退出登录？") {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                MiniAide.app.setUser(null);
                QQLoginConfig.setAutoLogin(false);
                updateUI();
                HttpEngine.logout(new ObserverImpl<>());
            }
        });
    }

    /**
     * isAuto true replays the saved QQ identity silently with no loading popup. False runs the
     * interactive QQ SDK login under a loading popup.
     */
    private void doLogin(boolean isAuto) {
        if (isAuto) {
            if (!QQLoginConfig.isAutoLogin()) {
                return;
            }
            // The token holds the millisecond time of the last interactive login (set in
            // loginComplete).
            long time = new Date().getTime();
            long l = time - QQLoginConfig.getToken();
            // Integer division truncates. For example, 3 days ago gives 259,200,000 ms, so day is
            // 3 and login proceeds. Anything under 8 full days still gives at most 7, while 8 days
            // gives 8 and returns.
            long day = l / 1000 / 60 / 60 / 24;
            // A negative day means the saved time is in the future, for example after a clock
            // change, and is also rejected.
            if (day < 0 || day > 7) {//超过7天重新登录
                return;
            }
            String openId = QQLoginConfig.getOpenId();
            String nickname = QQLoginConfig.getNickname();
            String figureUrl = QQLoginConfig.getFigureUrl();
            String ut = QQLoginConfig.getUnionId();

            String loginData = MiniAideUtils.getLoginData(openId, nickname, figureUrl, ut, true);
            // There is no loading popup on the automatic path, so null is passed through to the
            // close calls.
            doLoginServer(loginData, null);
        } else {
            BasePopupView loading = PopupUtils.showLoading();
            baseUiListener = new QQUtils.BaseUiListener(qqUtils.getTencent()) {
                @Override
                protected void loginComplete(JSONObject ret, JSONObject userInfoJson, String unionId){
                    // The identity fields are saved first so a later automatic login can rebuild
                    // the same login data. The token is reset to now, which restarts the seven-day
                    // window.
                    String openId = ret.getString("openid");
                    String nickname = userInfoJson.getString("nickname");
                    String figureUrl = userInfoJson.getString("figureurl_qq");
                    QQLoginConfig.setOpenId(openId);
                    QQLoginConfig.setNickname(nickname);
                    QQLoginConfig.setFigureUrl(figureUrl);
                    QQLoginConfig.setToken(new Date().getTime());
                    QQLoginConfig.setUnionId(unionId);

                    String loginData = MiniAideUtils.getLoginData(openId, nickname, figureUrl, unionId, false);
                    doLoginServer(loginData, loading);
                }

                @Override
                protected void loginError(String message){
                    PopupUtils.closePopup(loading);
                    MyToast.toast(message);
                }
            };
            // The QQ SDK reports back through onActivityResult with request code 11101, which
            // forwards to this listener.
            qqUtils.doLogin(baseUiListener);
        }
    }

    /**
     * Shared by both login paths. loading is the popup to close when the request ends, or null on
     * the automatic path.
     */
    private void doLoginServer(String loginData, BasePopupView loading) {
        HttpEngine.login(loginData, new ObserverImpl<ResponseBody>(){
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(MiniAideUtils.rc4(responseBody.string()));
                    if (!MiniAideUtils.checkResultJson(jsonObject, true)) {//判断是否成功、解析出错误信息
                        // A rejected login turns auto-login off, so the next startup won't replay
                        // credentials the server refused.
                        QQLoginConfig.setAutoLogin(false);
                        return;
                    }
                    User user = JSONObject.parseObject(MiniAideUtils.getResultJsonData(jsonObject), User.class);
                    APP.setUser(user);
                    // Auto-login is enabled only after the server accepts the login, and updateUI
                    // then shows the new user.
                    QQLoginConfig.setAutoLogin(true);
                    updateUI();
                    MyToast.toast("登录成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("解析数据错误");
                }
            }

            @Override
            public void onError(Throwable e) {
                PopupUtils.closePopup(loading);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loading);
            }
        });
    }

    /**
     * Chooses the header content from APP's user. With none, it restores the defaults and also
     * logs out the Tencent session, so logout and failed states end the SDK session too.
     */
    private void updateUI() {
        if (APP.getUser_2() == null) {
            nicknameView.setText(getString(R.string.app_name));
            otherView.setText(getString(R.string.main_hint));
            figureView.setImageResource(R.mipmap.ic_launcher);
            qqUtils.getTencent().logout(this);
        } else {
            nicknameView.setText(APP.getUser_2().getNickname());
            otherView.setText(getString(R.string.main_hint2));
            Glide.with(this).load(APP.getUser_2().getFigureUrl()).into(figureView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 11101 are routed to the QQ SDK together with the listener from
        // the last interactive login.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        // 2022 matches the request code used in checkPermission. Taking a persistable read and
        // write grant keeps access to the chosen tree across restarts.
        if (data != null && requestCode == 2022) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                //保存权限
                getContentResolver().takePersistableUriPermission(treeUri,
                        (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            }
        }
    }
}
