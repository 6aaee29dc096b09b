/*
 * Starts QQ login through the Tencent SDK and handles the result as a three-step chain. doLogin
 * passes the login parameters and a listener to the SDK. BaseUiListener takes the token response
 * and stores the access token and open id on the shared Tencent instance. It then fetches the user
 * info with that token, then the union id, and finally calls loginComplete with all three results.
 * Any failure or cancel along the chain ends in loginError with a message; both hooks do nothing
 * here and are meant to be overridden.
 */
package cn.selvanix.miniaide.utils;

import android.app.Activity;
import android.text.TextUtils;

import cn.selvanix.miniaide.MiniAide;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;

/**
 * QQ工具类
 */
public class QQUtils {

    private final static String APP_ID = "YOUR_QQ_APP_ID";

    private final Tencent mTencent;
    private final Activity activity;

    public QQUtils(Activity activity) {
        this.activity = activity;
        // The third argument is the file provider authority handed to the SDK.
        this.mTencent = Tencent.createInstance(APP_ID, activity,"com.tencent.sample.fileprovider");
    }

    public Tencent getTencent() {
        return this.mTencent;
    }

    /**
     * Requests all scopes, allows QR-code login and hides the download link. Pass a BaseUiListener
     * built from getTencent() to get the chained handling below.
     */
    public void doLogin(final IUiListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constants.KEY_SCOPE, "all");
        params.put(Constants.KEY_QRCODE, true);
        params.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        mTencent.login(this.activity,listener,params);
    }

    public static class BaseUiListener extends DefaultUiListener {
        private final Tencent mTencent;

        public BaseUiListener(Tencent mTencent) {

            this.mTencent = mTencent;
        }

        @Override
        public void onComplete(Object response) {
            // A null or empty response is treated as a failure before any parsing.
            if (null == response || String.valueOf(response).length() == 0) {
                loginError("登录失败");
                return;
            }
            // 获取登录用户信息
            JSONObject jsonResp = JSON.parseObject(String.valueOf(response));
            String access_token = jsonResp.getString("access_token");
            String expires_in = jsonResp.getString("expires_in");
            String open_id = jsonResp.getString("openid");
            // All three fields must be non-empty, or the chain stops with an error. The token and
            // open id must be set on mTencent before getQQToken is read for UserInfo and
            // UnionInfo.
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(open_id)) {
                mTencent.setAccessToken(access_token, expires_in);
                mTencent.setOpenId(open_id);
                UserInfo info = new UserInfo(MiniAide.app, mTencent.getQQToken());
                info.getUserInfo(new DefaultUiListener() {
                    @Override
                    public void onComplete(Object userInfoResponse) {
                        if (null == userInfoResponse || String.valueOf(userInfoResponse).length() == 0) {
                            loginError("登录失败");
                            return;
                        }
                        JSONObject userInfo = JSON.parseObject(String.valueOf(userInfoResponse));
                        DefaultUiListener unionListener = new DefaultUiListener() {
                            @Override
                            public void onComplete(Object unionResponse) {
                                // The union-id response is cast to org.json.JSONObject, unlike the
                                // earlier responses, which are parsed with fastjson. getString
                                // throws JSONException when "unionid" is absent, and that is
                                // reported as a failure.
                                org.json.JSONObject union = (org.json.JSONObject) unionResponse;
                                try {
                                    String unionid = union.getString("unionid");
                                    loginComplete(jsonResp, userInfo, unionid);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    loginError("获取QQ信息失败");
                                }
                            }
                            @Override
                            public void onError(UiError e) {
                                super.onError(e);
                                loginError("登录失败");
                            }
                        };
                        UnionInfo unionInfo = new UnionInfo(MiniAide.app, mTencent.getQQToken());
                        unionInfo.getUnionId(unionListener);
                    }
                    @Override
                    public void onError(UiError e) {
                        loginError("获取QQ用户信息失败");
                    }
                });
            } else {
                loginError("获取QQ登录信息失败");
            }
        }
        /**
         * Hooks for subclasses. Both are empty here, so a listener that is not extended drops
         * every outcome.
         */
        protected void loginComplete(JSONObject resp, JSONObject info, String unionid){
        }
        protected void loginError(String content){
        }
        @Override
        public void onError(UiError e) {
            System.out.println(e.toString());
            loginError("登录发生错误");
        }

        @Override
        public void onCancel() {
            loginError("取消登录");
        }
    }

}
