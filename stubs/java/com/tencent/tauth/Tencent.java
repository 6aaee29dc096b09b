package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth), a sign-in service that can't be had here. It
 * is not rebuilt: login completes at once for one local identity, so the app's sign-in chain runs.
 */
public class Tencent {
    public static final String LOCAL_OPENID = "LOCAL_OPENID";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    /**
     * No QQ activity is started, so there is never a result to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        try {
            JSONObject response = new JSONObject()
                    .put("access_token", "LOCAL_TOKEN")
                    .put("expires_in", "7776000")
                    .put("openid", LOCAL_OPENID);
            // No QQ app or page is opened here, and this fixed response always arrives on the main
            // thread even before the activity is used.
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // The expiry is dropped in this stub, so the token never expires here.
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null);
        token.setOpenId(null);
    }
}
