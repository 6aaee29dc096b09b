package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ open SDK's user info request: the local identity's profile, for a signed-in
 * token only.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token.getAccessToken() == null) {
                listener.onError(new UiError(100030, "not signed in"));
                return;
            }
            try {
                // This stub always reports this fixed nickname and an empty avatar link, not the
                // signed-in account's profile from the QQ servers.
                listener.onComplete(new JSONObject().put("nickname", "QQ用户").put("figureurl_qq", ""));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        });
    }
}
