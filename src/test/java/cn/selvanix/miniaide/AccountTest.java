/*
 * Robolectric tests of the account features, driven through the real activities against the
 * backend that AppTest starts. They cover loading the config with its notice and update popups, QQ
 * login, the seven-day automatic login, a refused login, account details with VIP expiry, logout,
 * VIP sync, and the cookie jar under concurrent use. Tests wait on MiniAide.app state or on
 * visible texts rather than fixed delays. Each test sets up the backend before it starts the
 * activity it checks.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import cn.selvanix.miniaide.http.PersistenceCookieJar;
import cn.selvanix.miniaide.utils.QQLoginConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class AccountTest extends AppTest {

    /**
     * The config answer sets the server address, so a non-null server shows the start-up request
     * has been answered before a test looks at the screen.
     */
    private MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        return main;
    }


    @Test
    public void startLoadsConfigShowsNoticeAndOffersUpdate() {
        // The backend config is set before MainActivity starts, because the app reads it during
        // start-up.
        backend.config.put("showNotice", true);
        backend.config.put("newApp", true);
        backend.config.put("appUpdate", "新版本说明");
        MainActivity main = startMain();
        assertEquals(MiniAide.app.getString(R.string.app_url), MiniAide.app.getConfig().getServer());
        // The notice popup appears only after the config answer arrives, so it is waited for; the
        // update popup is then checked on the same screen.
        waitFor(() -> shows(main, "欢迎使用！本工具修改存档前请先备份。"));
        assertTrue(shows(main, "发现新版本"));
        assertTrue(shows(main, "新版本说明"));
    }

    @Test
    public void qqLoginShowsTheAccountAndSetsAutoLogin() {
        MainActivity main = signIn();
        waitFor(() -> text(main, R.id.nickname).equals("本机用户"));
        assertEquals(main.getString(R.string.main_hint2), text(main, R.id.other));
        // A successful manual login turns on automatic login for later starts.
        assertTrue(QQLoginConfig.isAutoLogin());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginWithinSevenDaysOnly() {
        QQLoginConfig.setAutoLogin(true);
        QQLoginConfig.setOpenId("LOCAL_OPENID");
        // The token holds a login time in milliseconds. Eight days old is past the seven-day
        // limit, so start-up neither logs in nor sends a login request.
        QQLoginConfig.setToken(System.currentTimeMillis() - 8L * 86400000);
        startMain();
        assertNull(MiniAide.app.getUser_2());
        assertFalse(backend.requests().contains("/user/login"));

        // Six days is inside the limit, so the second start logs in with the stored openId.
        QQLoginConfig.setToken(System.currentTimeMillis() - 6L * 86400000);
        startMain();
        waitFor(() -> MiniAide.app.getUser_2() != null);
    }

    @Test
    public void refusedLoginClearsAutoLogin() {
        // The backend refuses every login, so the automatic attempt at start-up fails and must
        // clear the flag.
        backend.acceptLogins = false;
        QQLoginConfig.setAutoLogin(true);
        QQLoginConfig.setToken(System.currentTimeMillis());
        startMain();
        waitFor(() -> !QQLoginConfig.isAutoLogin());
        assertNull(MiniAide.app.getUser_2());
        assertEquals("登录数据无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myAccountShowsIdAndVipExpiry() {
        MainActivity main = signIn();
        click(main, R.id.info);
        waitFor(() -> find(main, R.id.uid) != null);
        assertEquals("编号：1  /  普通用户", text(main, R.id.uid));

        // Paying on the backend alone changes nothing locally; opening the account view again
        // fetches the user anew and shows the expiry.
        backend.markPaid(buyQqOrder());
        click(main, R.id.info);
        waitFor(() -> text(main, R.id.uid).contains("会员："));
        assertTrue(MiniAide.app.getUser_2().isVip());
    }

    /**
     * Buys the way a user would: the first listed product, then QQ pay. It returns the order
     * number the backend recorded, for markPaid to settle.
     */
    private String buyQqOrder() {
        BuyActivity buy = start(BuyActivity.class);
        waitFor(() -> find(buy, R.id.listItem) != null);
        find(buy, R.id.listItem).performClick();
        click(buy, R.id.btnQQPay);
        waitFor(() -> !backend.orders().isEmpty());
        // Finishing the purchase screen leaves MainActivity as the activity under test.
        buy.finish();
        return backend.orders().get(0).getString("outTradeNo");
    }

    @Test
    public void logoutAfterConfirmClearsTheUser() {
        MainActivity main = signIn();
        click(main, R.id.info);
        waitFor(() -> find(main, R.id.logout) != null);
        click(main, R.id.logout);
        // rBtn confirms the logout dialog; the local user is cleared at once, while the logout
        // request is only awaited at the end.
        click(main, R.id.rBtn);
        assertNull(MiniAide.app.getUser_2());
        assertFalse(QQLoginConfig.isAutoLogin());
        assertEquals(main.getString(R.string.app_name), text(main, R.id.nickname));
        assertEquals(main.getString(R.string.main_hint), text(main, R.id.other));
        waitFor(() -> backend.requests().contains("/user/logout"));
    }

    /** The session cookie as the client's threads save and send it at once. */
    @Test
    public void cookieSetAgainReplacesTheOldOneWhileRequestsRunTogether() throws Exception {
        PersistenceCookieJar jar = new PersistenceCookieJar();
        HttpUrl url = HttpUrl.get(MiniAide.app.getString(R.string.app_url));
        // Saving the same cookie name twice must leave one cookie, with the newer value.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "SESSION=old; Path=/")));
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "SESSION=new; Path=/")));
        List<Cookie> sent = jar.loadForRequest(url);
        assertEquals(1, sent.size());
        assertEquals("new", sent.get(0).value());

        // Four threads each save their own cookie name 2000 times while also loading; a lost
        // update or a concurrent-modification error would surface through Future.get.
        ExecutorService dispatcher = Executors.newFixedThreadPool(4);
        List<Future<?>> requests = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            String name = "c" + t;
            requests.add(dispatcher.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, name + "=" + i + "; Path=/")));
                    jar.loadForRequest(url);
                }
            }));
        }
        for (Future<?> request : requests) request.get();
        dispatcher.shutdown();
        // Five cookies remain: SESSION plus one for each thread name c0 to c3, each replaced in
        // place rather than added again.
        assertEquals(5, jar.loadForRequest(url).size());
    }

    @Test
    public void syncVipToastsTheServerMessage() {
        MainActivity main = signIn();
        click(main, R.id.info);
        waitFor(() -> find(main, R.id.miniLemonVip) != null);
        click(main, R.id.miniLemonVip);
        // The toast text is the message the backend sends, which shows that the server's msg
        // reaches the user unchanged.
        waitFor(() -> "未查询到可同步的会员".equals(ShadowToast.getTextOfLatestToast()));
    }
}
