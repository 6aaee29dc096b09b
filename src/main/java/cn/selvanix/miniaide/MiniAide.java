/*
 * Holds process-wide state for the app. onCreate publishes the running Application in the static
 * field app, and other code reads and writes shared values through plain getters and setters:
 * config, signed-in user, HTTP client, backpack data, email data and the floating-window flag.
 * Nothing is loaded here. Every field starts null or false except showVipToast, so a value exists
 * only after some caller has set it.
 */
package cn.selvanix.miniaide;

import android.app.Application;

import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.CloudBackpack;
import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.entity.LocalBackpack;
import cn.selvanix.miniaide.entity.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Retrofit;

public class MiniAide extends Application {

    /**
     * Assigned in onCreate, so it is null until the Application has been created; MiniAideActivity
     * copies it into a field as each activity is constructed.
     */
    public static MiniAide app;

    private Config config;
    private User user;
    private Retrofit retrofit;
    private boolean showVipToast = true;
    private BackpackItem backpackItem;
    private LocalBackpack localBackpack;
    private CloudBackpack cloudBackpack;
    private JSONArray emailArray;
    private JSONObject emailObject;
    /**
     * Lives only in memory, so it is false again after the process restarts, whatever floating
     * windows the user had opened.
     */
    private boolean openDmXfc;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public Config getConfig() {
        // When no config has been set, this returns a new Config on every call and does not store
        // it. Changes made to that returned object are lost; call setConfig to keep one.
        return config == null ? new Config() : config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public boolean isShowVipToast() {
        return showVipToast;
    }

    public void setShowVipToast(boolean showVipToast) {
        this.showVipToast = showVipToast;
    }

    public BackpackItem getBackpackItem() {
        return backpackItem;
    }

    public void setBackpackItem(BackpackItem backpackItem) {
        this.backpackItem = backpackItem;
    }

    public LocalBackpack getLocalBackpack() {
        return localBackpack;
    }

    public void setLocalBackpack(LocalBackpack localBackpack) {
        this.localBackpack = localBackpack;
    }

    public CloudBackpack getCloudBackpack() {
        return cloudBackpack;
    }

    public void setCloudBackpack(CloudBackpack cloudBackpack) {
        this.cloudBackpack = cloudBackpack;
    }

    public JSONArray getEmailArray() {
        return emailArray;
    }

    public void setEmailArray(JSONArray emailArray) {
        this.emailArray = emailArray;
    }

    public JSONObject getEmailObject() {
        return emailObject;
    }

    public void setEmailObject(JSONObject emailObject) {
        this.emailObject = emailObject;
    }

    /**
     * OtherActivity reads this flag to decide whether its next tap opens or dismisses the two
     * floating windows.
     */
    public boolean isOpenDmXfc() {
        return openDmXfc;
    }

    public void setOpenDmXfc(boolean openDmXfc) {
        this.openDmXfc = openDmXfc;
    }

}
