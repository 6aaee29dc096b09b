/*
 * Base class of the Robolectric UI tests. Before each test it gives utilcode the new application,
 * builds an emulated external storage with a documents provider so content URIs resolve to real
 * files, and starts the backend the app talks to. waitFor idles the main looper while background
 * requests finish, and start and click run activities and views. startFor, startedFor and
 * returnResult pass activity results by hand. find, text, shows and clickText search the window's
 * views, popups included, from the topmost layer down.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import host.ExternalStorageProvider;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        // a device's primary external storage, mounted, with the app's files at Android/data/<app>/files
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric puts the app's files at <public directory>/Android/data/<app>: a link makes
        // that the device's <storage>/Android/data/<app>/files
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + MiniAide.app.getPackageName() + "/files");
        File link = new File(Environment.getExternalStorageDirectory(), "public/Android/data/" + MiniAide.app.getPackageName());
        try {
            Files.createDirectories(files.toPath());
            Files.createDirectories(link.getParentFile().toPath());
            // The link is made last, once its target and its parent exist, so files written under
            // either path are visible under the other.
            Files.createSymbolicLink(link.toPath(), files.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(Environment.getExternalStorageDirectory(), "public").toPath());
        // the system's documents provider of that storage
        ProviderInfo info = new ProviderInfo();
        // This is the authority that gameRoot's URIs carry, so the app's resolver reaches
        // ExternalStorageProvider for them.
        info.authority = "com.android.externalstorage.documents";
        info.packageName = MiniAide.app.getPackageName();
        info.name = ExternalStorageProvider.class.getName();
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        shadowOf(MiniAide.app.getPackageManager()).addOrUpdateProvider(info);
        // Registering the PROVIDER_INTERFACE filter makes the package manager list the provider as
        // a documents provider, which is what resolving document URIs looks up.
        shadowOf(MiniAide.app.getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // This is the same URL and rc4 key the app reads from its resources, so the app's requests
        // reach this backend and the backend's encoded answers decode in MiniAideUtils.rc4.
        backend = Backend.start(MiniAide.app.getString(R.string.app_url), MiniAide.app.getString(R.string.rc4_key));
    }

    /**
     * Lets requests still on their way finish, so their callbacks don't reach the next test.
     */
    @After
    public void settle() {
        // For 150 ms the main looper is idled over and over, since waitFor(() -> true) returns
        // after one idle; callbacks that background threads post in that window still run within
        // this test.
        long end = System.currentTimeMillis() + 150;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The test fails with "timed out" after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the tasks posted to the main thread, such as request callbacks,
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition met on the last pass
            // still succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep lets network threads make progress between idles.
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
        // Once the user is non-null, the login answer has been handled on the main thread.
        click(main, R.id.login);
        waitFor(() -> MiniAide.app.getUser_2() != null);
        return main;
    }

    /**
     * Signs in and buys a month of VIP.
     */
    protected MainActivity signInVip() {
        MainActivity main = signIn();
        becomeVip();
        return main;
    }

    /**
     * Buys a month of VIP for the signed-in user, paid through the billing stand-in's test call.
     */
    protected void becomeVip() {
        // The order is placed directly through HttpEngine, and the empty ObserverImpl ignores the
        // answer, so the backend's order list is polled instead.
        HttpEngine.makeQqOrder(1, new ObserverImpl<>());
        waitFor(() -> !backend.orders().isEmpty());
        // This takes the first order, so it expects no earlier order in the same test; the payment
        // only shows up locally after updateUserInfo fetches the user again.
        backend.markPaid(backend.orders().get(0).getString("outTradeNo"));
        MiniAideUtils.updateUserInfo();
        waitFor(() -> MiniAide.app.getUser_2().isVip());
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the intent is pointed
        // at type, so callers can pass one that carries only extras.
        T activity = Robolectric.buildActivity(type, intent.setClass(MiniAide.app, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        find(activity, id).performClick();
        // Idling after the click runs what the listener posted, such as popups shown through a
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The intent started last, dropping older ones (Robolectric hands them out newest first).
     */
    protected static Intent lastStarted(Activity activity) {
        // getNextStartedActivity removes each intent as it reads it, so the loop empties the queue
        // and later checks start from an empty list.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the older ones
        }
        return last;
    }

    /**
     * Clicks id on the caller and starts the activity it asks a result of.
     */
    protected static <T extends Activity> T startFor(Activity caller, int id, Class<T> type) {
        click(caller, id);
        return startedFor(caller, type);
    }

    /**
     * Waits until the caller asks an activity of type for a result, and starts it.
     */
    protected static <T extends Activity> T startedFor(Activity caller, Class<T> type) {
        waitFor(() -> {
            // Peeking leaves the request queued, so that returnResult can take it later and match
            // the result to it.
            ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
            return next != null && next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName());
        });
        // The callee is built from the caller's own intent, which keeps its extras and component.
        return start(type, shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    /**
     * Hands the result the finished callee set back to the caller.
     */
    protected static void returnResult(Activity caller, Activity callee) {
        // Only a finishing callee has a final result to hand back.
        assertTrue(callee.isFinishing());
        // This takes the request that startedFor left queued, so each startFor or startedFor pairs
        // with exactly one returnResult.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // receiveResult delivers the code and data to the caller's onActivityResult, as the system
        // would.
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view of the activity's window that shows this text, or the row holding it.
     */
    protected static void clickText(Activity activity, String text) {
        // The search visits children from last to first, so text in a popup added over the screen
        // wins over the same text beneath it.
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Walking up the parents reaches the row or button that owns the listener when the match
        // is a plain label.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The game's save root on external storage, as the app reaches it on Android 11 and later: a
     * document URI below Android/data.
     */
    protected static String gameRoot(String gamePackage) {
        // The real directory is created on the emulated storage, so the provider has files behind
        // the URI.
        File root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + gamePackage + "/files/miniplay");
        assertTrue(root.mkdirs() || root.isDirectory());
        // The tree is Android/data, and the document id adds the game package and files/miniplay,
        // with "/" as %2F and ":" as %3A; children that MiniMapUtils.judgeGetPath appends
        // therefore stay inside the id.
        return "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2F"
                + gamePackage + "%2Ffiles%2Fminiplay";
    }

    /**
     * The file of a document URI of the external storage.
     */
    protected static File file(String documentUri) {
        // Only the document id is used, so tree URIs and single-document URIs both work; the
        // "primary:" prefix is stripped and the rest is taken under the external storage root.
        String id = DocumentsContract.getDocumentId(Uri.parse(documentUri));
        return new File(Environment.getExternalStorageDirectory(), id.substring("primary:".length()));
    }

    /**
     * Waits until the activity shows no loading popup.
     */
    protected static void waitForLoading(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitFor(() -> {
            // Only direct children of the decor view are checked, the same layers that find
            // searches.
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof LoadingPopupView) return false;
            }
            return true;
        });
    }

    /**
     * The text of the topmost view with id in the activity's window.
     */
    protected static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /**
     * Whether a view of the activity's window, popups included, shows exactly this text.
     */
    protected static boolean shows(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            // Children are visited last first, so the most recently added, topmost match is
            // returned.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The view with id in the topmost window layer of the activity, popups included.
     */
    protected static <V extends View> V find(Activity activity, int id) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's later children lie on top, so a popup's view hides a view with the same
        // id on the screen beneath it.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            V view = decor.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }
}
