/*
 * Shows the about screen. initData fills the version label from the installed package's version
 * name. Three buttons start an update check, open a group-join deep link, or open the feedback
 * address in WebActivity, and a back control finishes the screen.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyToast;

import com.blankj.utilcode.util.AppUtils;

public class AboutActivity extends MiniAideActivity {

    TextView appVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // initView must run first, because initData writes into appVersionView, which initView
        // assigns.
        initView();
        initData();

    }

    private void initView() {

        appVersionView = findViewById(R.id.appVersion);

        findViewById(R.id.finishActivity).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.aboutBtn1).setOnClickListener(v -> {
            MiniAideUtils.checkUpdate(true);
        });

        findViewById(R.id.aboutBtn2).setOnClickListener(v -> {
            joinQQGroup();
        });

        findViewById(R.id.aboutBtn3).setOnClickListener(v -> {
            appFeedback();
        });

    }

    private void appFeedback() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("URL", APP.getConfig().getAppFeedbackUrl());
        startActivity(intent);
    }

    private void joinQQGroup() {
        Intent intent = new Intent();
        // The group key from the app config is appended to the end of the fixed encoded link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + APP.getConfig().getJoinQQGroupKey()));
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            // startActivity throws when no installed app handles the link's scheme, so that case
            // ends in a toast instead of a crash.
            MyToast.toast("未安装手Q或安装的版本不支持");
        }
    }
    private void initData() {

        String versionName = AppUtils.getAppVersionName();

        // A version name of 1.2.0 gives the label v1.2.0.
        String version = "v" + versionName;

        appVersionView.setText(version);

    }

}
