/*
 * Static getters and setters over the "app-config" SharedPreferences file, one key per setting,
 * covering device, mini game and map display values and an items version. Every call fetches the
 * preferences through MiniAide.app, so that field must be set before any of them runs. Setters use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package cn.selvanix.miniaide.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selvanix.miniaide.MiniAide;

import java.util.UUID;

//常用配置
public class AppConfig {

    private static SharedPreferences share(){
        return  MiniAide.app.getSharedPreferences("app-config",Context.MODE_PRIVATE) ;
    }

    private static final String deviceCodeKey = "deviceCode" ;

    public static String getDeviceCode(){
        // The random UUID is only a default and is not stored, so until setDeviceCode saves a
        // value each call returns a different code.
        return  share().getString(deviceCodeKey , UUID.randomUUID().toString());
    }
    public static void setDeviceCode(String deviceCode){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(deviceCodeKey,deviceCode) ;
        edit.apply() ;
    }

    private static final String miniGamePackageKey = "miniGamePackage" ;
    public static String getMiniGamePackage(){
        // Unset string keys read as null.
        return  share().getString(miniGamePackageKey , null);
    }

    public static void setMiniGamePackageKey(String miniGamePackage){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(miniGamePackageKey,miniGamePackage) ;
        edit.apply() ;
    }

    private static final String miniGamePathKey = "miniGamePath" ;
    public static String getMiniGamePath(){
        return  share().getString(miniGamePathKey , null);
    }

    public static void setMiniGamePath(String miniGamePath){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(miniGamePathKey,miniGamePath) ;
        edit.apply() ;
    }

    private static final String miniIdKey = "miniId" ;
    public static String getMiniId(){
        return  share().getString(miniIdKey , null);
    }

    public static void setMiniId(String miniId){
        SharedPreferences.Editor edit = share().edit();
        edit.putString(miniIdKey,miniId) ;
        edit.apply() ;
    }

    private static final String showMiniIdMapKey = "showMiniIdMap" ;
    public static Boolean getShowMiniIdMap(){
        // Unset flags read as false; the primitive result is boxed to Boolean.
        return  share().getBoolean(showMiniIdMapKey , false);
    }

    public static void setShowMiniIdMap(Boolean showMiniIdMap){
        SharedPreferences.Editor edit = share().edit();
        edit.putBoolean(showMiniIdMapKey,showMiniIdMap) ;
        edit.apply() ;
    }

    private static final String hideNoDataMapKey = "hideNoDataMap" ;
    public static Boolean getHideNoDataMap(){
        return  share().getBoolean(hideNoDataMapKey , false);
    }

    public static void setHideNoDataMap(Boolean hideNoDataMap){
        SharedPreferences.Editor edit = share().edit();
        edit.putBoolean(hideNoDataMapKey,hideNoDataMap) ;
        edit.apply() ;
    }

    private static final String itemsVersionKey = "itemsVersion" ;
    public static int getItemsVersion(){
        // Reads 0 when never saved; DmXfcOnInvokeView compares it with the app config's items
        // version to decide whether to download the items again.
        return  share().getInt(itemsVersionKey , 0);
    }

    public static void setItemsVersion(int itemsVersion){
        SharedPreferences.Editor edit = share().edit();
        edit.putInt(itemsVersionKey,itemsVersion) ;
        edit.apply() ;
    }


}
