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
 * Stand-in for the QQ open SDK's union id request: derived from the token's app and open id.
 */
public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token.getOpenId() == null) {
                listener.onError(new UiError(100030, "not signed in"));
                return;
            }
            try {
                // This stub builds the union id locally from the app id and open id and never asks
                // the QQ servers, as the SDK does.
                listener.onComplete(new JSONObject().put("unionid", "UID_" + token.getAppId() + "_" + token.getOpenId()));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        });
    }
}
