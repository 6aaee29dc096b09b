package cn.selvanix.miniaide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;

import com.blankj.utilcode.util.Utils;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared helpers: run the main looper until a condition holds, start and drive activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    /**
     * Each test has a new application; utilcode keeps the one it first saw unless told, as its
     * provider does when a process starts.
     */
    @Before
    public void startBackend() {
        Utils.init(MiniAide.app);
        // a device always has its primary external storage; Robolectric starts with none
        ShadowEnvironment.addExternalDir("emulated");
        backend = Backend.start(MiniAide.app.getString(R.string.app_url), MiniAide.app.getString(R.string.rc4_key));
    }

    /**
     * Lets requests still on their way finish, so their callbacks don't reach the next test.
     */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 150;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Signs in through the main screen's login button, as a user does.
     */
    protected static MainActivity signIn() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        click(main, R.id.login);
        waitFor(() -> MiniAide.app.getUser_2() != null);
        return main;
    }

    /**
     * Signs in and buys a month of VIP, paid through the billing stand-in's test call.
     */
    protected MainActivity signInVip() {
        MainActivity main = signIn();
        HttpEngine.makeQqOrder(1, new ObserverImpl<>());
        waitFor(() -> !backend.orders().isEmpty());
        backend.markPaid(backend.orders().get(0).getString("outTradeNo"));
        MiniAideUtils.updateUserInfo();
        waitFor(() -> MiniAide.app.getUser_2().isVip());
        return main;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(MiniAide.app, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent the activity started last, dropping older ones.
     */
    protected static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /**
     * Waits until the activity shows no loading popup.
     */
    protected static void waitForLoading(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitFor(() -> {
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof LoadingPopupView) return false;
            }
            return true;
        });
    }

    /**
     * Whether a view of the activity's window, popups included, shows exactly this text.
     */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The view with id in the topmost window layer of the activity, popups included.
     */
    protected static <V extends View> V find(Activity activity, int id) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            V view = decor.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
