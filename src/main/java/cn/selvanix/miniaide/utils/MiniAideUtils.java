/*
 * Shared helpers for talking to the server and for showing app-wide popups. A raw response body
 * goes through checkResult or checkResultJson to test its success flag. getResultJsonData or
 * getRc4ResultData then pulls out the payload, the latter running it through rc4 with the key from
 * resources. getLoginData builds the encrypted login form field, and updateUserInfo fetches the
 * user again and stores it on MiniAide.app. checkUpdate and showNotice only read the Config that
 * MiniAide.app already holds, so they need that config loaded first.
 */
package cn.selvanix.miniaide.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.entity.User;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.DialogOnePopup;
import cn.selvanix.miniaide.popup.DialogPopup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;

import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/**
 * The server protocol and the app-wide dialogs. Answers come in one envelope, {"success": true or
 * false, "msg": the server's message, "data": the payload}. Encoded payloads are RC4 with the
 * rc4_key setting, then Base64.
 */
public class MiniAideUtils {

    /**
     * Decodes an encoded payload to its text.
     */
    public static String rc4(String data) {
        // The key is the UTF-8 bytes of the rc4_key resource, so the app and the server must share
        // that exact string; AppTest starts its backend with the same resource.
        byte[] key = MiniAide.app.getString(R.string.rc4_key).getBytes(StandardCharsets.UTF_8);
        // The payload is Base64 of the cipher bytes, so it is decoded before any XOR; malformed
        // Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // This is the RC4 key schedule: s starts as the identity permutation 0 to 255, and each
        // step swaps s[i] with s[j], where j adds up s[i] and a key byte, the key repeating every
        // key.length bytes.
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            // The mask turns the signed Java byte into 0 to 255 and keeps j inside the table, so a
            // key byte of -1 counts as 255.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        // In the keystream phase i and j restart at 0 and keep swapping, and each output byte is
        // XORed into the data in place; the same routine would therefore also encrypt, and the
        // output has exactly the decoded length.
        for (int k = 0, i = 0, j = 0; k < bytes.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            bytes[k] ^= s[(s[i] + s[j]) & 0xff];
        }
        // The decoded bytes are read as UTF-8, and invalid sequences become replacement characters
        // rather than an error.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Whether the envelope reports success. With showMsg a failure toasts the server's message.
     */
    public static boolean checkResultJson(JSONObject json, boolean showMsg) {
        // A null envelope, a missing success field and a false one all count as failure, because
        // getBooleanValue gives false for an absent key.
        boolean success = json != null && json.getBooleanValue("success");
        if (!success && showMsg) {
            // The server's msg is shown when it is present; otherwise the fixed fallback text is
            // shown, which also covers the null envelope.
            MyToast.toast(json == null || json.getString("msg") == null ? "发生错误" : json.getString("msg"));
        }
        return success;
    }

    /**
     * The envelope's data as text; a JSON array or object comes back as its JSON text.
     */
    public static String getResultJsonData(JSONObject json) {
        // Callers check the envelope first: a null json throws here, and a missing data field
        // gives null.
        return json.getString("data");
    }

    /**
     * checkResultJson for a raw body, showing the server's message on failure. A body that is no
     * envelope counts as a failure.
     */
    public static boolean checkResult(String body) {
        JSONObject json;
        // Any parse error, such as a non-JSON error page, becomes a null envelope, so
        // checkResultJson reports failure and toasts its fallback text instead of throwing.
        try {
            json = JSON.parseObject(body);
        } catch (Exception e) {
            json = null;
        }
        return checkResultJson(json, true);
    }

    /**
     * The decoded data of a raw body whose envelope carries encoded data.
     */
    public static String getRc4ResultData(String body) {
        // Unlike checkResult, this parses without catching, so call it only on a body that
        // checkResult already accepted; here only the data field is encoded, not the whole body.
        return rc4(getResultJsonData(JSON.parseObject(body)));
    }

    /**
     * The loginData form field: the QQ identity, the device code and whether this is an automatic
     * login, as JSON encrypted with the server's public key. "" when encryption fails.
     */
    public static String getLoginData(String openId, String nickname, String figureUrl, String unionId, boolean isAuto) {
        String deviceCode = AppConfig.getDeviceCode();
        AppConfig.setDeviceCode(deviceCode);
        // These field names are what the server reads from the decrypted loginData, and isAuto
        // goes under "auto".
        JSONObject json = new JSONObject();
        json.put("openId", openId);
        json.put("nickname", nickname);
        json.put("figureUrl", figureUrl);
        json.put("unionId", unionId);
        json.put("auto", isAuto);
        json.put("deviceCode", deviceCode);
        try {
            // Any encryption failure is logged and yields "" instead of propagating, so callers
            // must not take "" as a valid payload.
            return RsaUtils.encrypt(json.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Offers the download when the config announces a new version. A manual check also says when
     * there is none.
     */
    public static void checkUpdate(boolean isManual) {
        // Nothing is fetched here: the method uses whatever config MiniAide.app holds when it is
        // called.
        Config config = MiniAide.app.getConfig();
        if (config.isNewApp()) {
            // The popup is attached to whichever activity is on top at call time, and only its
            // right button, the update one, is overridden.
            PopupUtils.showCenterPopup(new DialogPopup(ActivityUtils.getTopActivity(), "发现新版本", config.getAppUpdate(),
                    "取消", "更新", true, false) {
                @Override
                protected void rBtnOnClick() {
                    super.rBtnOnClick();
                    // This goes through startActivity below, so a device with no browser gets a
                    // toast instead of a crash.
                    startActivity(config.getDownloadUrl());
                }
            });
        } else if (isManual) {
            // An automatic check stays silent when the app is up to date.
            MyToast.toast("已是最新版本");
        }
    }

    /**
     * Shows the config's notice.
     */
    public static void showNotice() {
        PopupUtils.showCenterPopup(new DialogOnePopup(ActivityUtils.getTopActivity(), "公告",
                MiniAide.app.getConfig().getNotice(), false, true));
    }

    /**
     * Opens url in the browser.
     */
    public static void startActivity(String url) {
        try {
            // The browser is started from the application context rather than an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required; without it Android throws.
            MiniAide.app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Any failure, such as no app handling the URL, is logged and toasted rather than
            // thrown.
            e.printStackTrace();
            MyToast.toast("打开浏览器失败");
        }
    }

    /**
     * Fetches the signed-in user again, for example after a payment.
     */
    public static void updateUserInfo() {
        HttpEngine.info(new ObserverImpl<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // Here the whole response body is encoded, unlike getRc4ResultData where only
                    // the data field is, so the body is decoded before it is parsed.
                    JSONObject json = JSON.parseObject(rc4(responseBody.string()));
                    // Passing false keeps a failed refresh silent, and the stored user stays as it
                    // was.
                    if (checkResultJson(json, false)) {
                        // setUser replaces the signed-in user that the rest of the app reads, for
                        // example the VIP flag the tests wait on.
                        MiniAide.app.setUser(JSON.parseObject(getResultJsonData(json), User.class));
                    }
                } catch (Exception e) {
                    // Read, decode and parse errors are only logged, which leaves the previous
                    // user in place.
                    e.printStackTrace();
                }
            }
        });
    }
}
