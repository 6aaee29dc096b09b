package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.selvanix.miniaide.utils.AppConfig;

import com.bitvale.switcher.SwitcherX;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class SetupTest extends AppTest {

    @Test
    public void choosingThePlatformStoresAndShowsIt() {
        String root = gameRoot("com.game.world");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game.world";
        game.versionName = "1.2.3";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "沙盒游戏";
        shadowOf(MiniAide.app.getPackageManager()).installPackage(game);

        SettingsActivity settings = start(SettingsActivity.class);
        SelectMiniWorldActivity select = startFor(settings, R.id.settingBtn1, SelectMiniWorldActivity.class);
        waitFor(() -> find(select, R.id.miniGameName) != null);
        assertEquals("沙盒游戏", text(select, R.id.miniGameName));
        assertEquals("版本：1.2.3", text(select, R.id.miniGameVersion));
        assertEquals("数据目录", text(select, R.id.miniGamePathType));
        assertNotNull(((ImageView) find(select, R.id.miniGameIcon)).getDrawable());
        click(select, R.id.listItem);
        returnResult(settings, select);

        assertEquals("com.game.world", AppConfig.getMiniGamePackage());
        assertEquals(root, AppConfig.getMiniGamePath());
        assertEquals("包名：com.game.world", text(settings, R.id.miniGamePackage));
        assertEquals("沙盒游戏", text(settings, R.id.miniGameAppName));
        assertEquals("v1.2.3", text(settings, R.id.miniGameVersion));
    }

    @Test
    public void noGameShowsTheEmptyList() {
        SelectMiniWorldActivity select = start(SelectMiniWorldActivity.class);
        waitFor(() -> shows(select, "暂无数据"));
    }

    @Test
    public void miniIdIsRequiredAndStored() {
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("未设置", text(settings, R.id.miniId));
        click(settings, R.id.setMiniId);
        click(settings, R.id.btn2);
        assertEquals("请输入迷你号", ShadowToast.getTextOfLatestToast());
        ((EditText) find(settings, R.id.editText)).setText("123456");
        click(settings, R.id.btn2);
        assertEquals("123456", AppConfig.getMiniId());
        assertEquals("123456", text(settings, R.id.miniId));
    }

    @Test
    public void onlyMyMapsNeedsAMiniId() {
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.switchBtn1);
        assertTrue(AppConfig.getHideNoDataMap());
        click(settings, R.id.switchBtn2);
        assertEquals("请先设置迷你号", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getShowMiniIdMap());
        assertFalse(((SwitcherX) find(settings, R.id.switchBtn2)).isChecked());

        AppConfig.setMiniId("123456");
        click(settings, R.id.switchBtn2);
        assertTrue(AppConfig.getShowMiniIdMap());
    }

    private static int icon(PermissionActivity activity, int id) {
        return shadowOf(((ImageView) find(activity, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void permissionsShowTheirStateAndAskForGrants() {
        PermissionActivity permissions = start(PermissionActivity.class);
        assertEquals(R.drawable.ic_error, icon(permissions, R.id.permissionIcon1));
        assertEquals(R.drawable.ic_error, icon(permissions, R.id.permissionIcon2));
        assertEquals(R.drawable.ic_error, icon(permissions, R.id.permissionIcon3));
        assertEquals(R.drawable.ic_error, icon(permissions, R.id.permissionIcon4));
        ShadowSettings.setCanDrawOverlays(true);
        click(permissions, R.id.permissionBtn4);
        assertEquals(R.drawable.ic_success, icon(permissions, R.id.permissionIcon4));

        shadowOf(MiniAide.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(permissions, R.id.permissionBtn2);
        click(permissions, R.id.rBtn);
        Intent pick = shadowOf(permissions).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Android/data");
        shadowOf(permissions).receiveResult(pick, -1, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(R.drawable.ic_success, icon(permissions, R.id.permissionIcon2));

        click(permissions, R.id.permissionBtn3);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, lastStarted(permissions).getAction());
    }

    @Test
    public void aboutChecksUpdatesJoinsTheGroupAndOpensFeedback() {
        start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        AboutActivity about = start(AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.appVersion));
        click(about, R.id.aboutBtn1);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        shadowOf(MiniAide.app).checkActivities(true);
        click(about, R.id.aboutBtn2);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        shadowOf(MiniAide.app).checkActivities(false);

        click(about, R.id.aboutBtn3);
        WebActivity web = start(WebActivity.class, lastStarted(about));
        String feedback = MiniAide.app.getConfig().getAppFeedbackUrl();
        WebView view = (WebView) ((android.view.ViewGroup) find(web, R.id.webView)).getChildAt(0);
        assertEquals(feedback, shadowOf(view).getLastLoadedUrl());
        click(web, R.id.menu);
        clickText(web, "刷新一下");
        assertEquals(1, shadowOf(view).getReloadInvocations());
        click(web, R.id.menu);
        clickText(web, "浏览器打开");
        Intent browser = lastStarted(web);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(feedback, browser.getDataString());
    }
}
