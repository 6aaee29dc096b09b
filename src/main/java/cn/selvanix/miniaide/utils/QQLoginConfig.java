/*
 * Persists QQ login data in one private SharedPreferences file: an auto-login flag, ids, profile
 * fields and a long token. Each call fetches the preferences by CONFIG_NAME. Each setter writes a
 * single key with apply(), which updates memory at once and saves to disk in the background.
 */
package cn.selvanix.miniaide.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selvanix.miniaide.MiniAide;

import java.util.Date;

/**
 * QQ登录持久化操作类
 */
public class QQLoginConfig {
    private static final String CONFIG_NAME = "qq-login-config";
    private static final String AUTO_LOGIN_KEY = "autoLogin";
    private static final String OPEN_ID_KEY = "openId";
    private static final String UNION_ID_KEY = "unionId";
    private static final String NICKNAME_KEY = "nickname";
    private static final String FIGURE_URL_KEY = "figureUrl";
    private static final String TOKEN_KEY = "token";

    private static SharedPreferences share(){
        return MiniAide.app.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 是否自动登录
     */
    public static boolean isAutoLogin(){
        // Returns false until setAutoLogin has stored a value.
        return share().getBoolean(AUTO_LOGIN_KEY,false);
    }
    public static void setAutoLogin(boolean value){
        SharedPreferences.Editor edit = share().edit();
        edit.putBoolean(AUTO_LOGIN_KEY,value);
        edit.apply();
    }

    /**
     * OPEN ID
     */
    public static String getOpenId(){
        // Null until set; the union id, nickname and avatar URL getters behave the same way.
        return share().getString(OPEN_ID_KEY,null);

    }
    public static void setOpenId(String value){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(OPEN_ID_KEY,value);
        edit.apply();
    }

    /**
     * UNION ID
     */
    public static String getUnionId(){
        return share().getString(UNION_ID_KEY,null);

    }
    public static void setUnionId(String value){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(UNION_ID_KEY,value);
        edit.apply();
    }

    /**
     * 昵称
     */
    public static String getNickname(){
        return share().getString(NICKNAME_KEY,null);

    }
    public static void setNickname(String value){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(NICKNAME_KEY,value);
        edit.apply();
    }

    /**
     * 头像
     */
    public static String getFigureUrl(){
        return share().getString(FIGURE_URL_KEY,null);

    }
    public static void setFigureUrl(String value){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(FIGURE_URL_KEY,value);
        edit.apply();
    }

    /**
     * 请求服务端的token
     */
    public static long getToken(){
        // When no token is stored, the current time in milliseconds is returned in its place, so
        // an unset token never reads as missing.
        return share().getLong(TOKEN_KEY,new Date().getTime());

    }
    public static void setToken(long value){
        SharedPreferences.Editor edit = share().edit();
        edit.putLong(TOKEN_KEY,value);
        edit.apply();
    }

}
