/*
 * Holds the remote app configuration returned by AppService.config, which ConfigObserverImpl
 * stores on MiniAide.app. Its server value becomes the base URL for the other API requests.
 * HttpEngine counts the Config as usable only when server is non-null and non-empty. Otherwise it
 * fetches a fresh Config before sending a request.
 */
package cn.selvanix.miniaide.entity;

public class Config {
    private boolean newApp;
    private String downloadUrl;
    private String appUpdate;
    private String notice;
    private boolean showNotice;
    private String appFeedbackUrl;
    /**
     * Base URL handed to HttpUtils.getRetrofit. ConfigObserverImpl reads it after each fetch, and
     * HttpEngine.getAppService reads it when no Retrofit is stored yet.
     */
    private String server;
    private String joinQQGroupKey;
    private String itemsIconUrl;
    /**
     * Like the two booleans, this keeps its Java default (0, or false for the booleans) unless the
     * parsed response sets it.
     */
    private int itemsVersion;
    private String pixelHelpUrl;
    private String creatureIconUrl;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isNewApp() {
        return newApp;
    }

    public void setNewApp(boolean newApp) {
        this.newApp = newApp;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(String appUpdate) {
        this.appUpdate = appUpdate;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isShowNotice() {
        return showNotice;
    }

    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
    }

    public String getAppFeedbackUrl() {
        return appFeedbackUrl;
    }

    public void setAppFeedbackUrl(String appFeedbackUrl) {
        this.appFeedbackUrl = appFeedbackUrl;
    }

    public String getJoinQQGroupKey() {
        return joinQQGroupKey;
    }

    public void setJoinQQGroupKey(String joinQQGroupKey) {
        this.joinQQGroupKey = joinQQGroupKey;
    }

    public String getItemsIconUrl() {
        return itemsIconUrl;
    }

    public void setItemsIconUrl(String itemsIconUrl) {
        this.itemsIconUrl = itemsIconUrl;
    }

    public int getItemsVersion() {
        return itemsVersion;
    }

    public void setItemsVersion(int itemsVersion) {
        this.itemsVersion = itemsVersion;
    }

    public String getPixelHelpUrl() {
        return pixelHelpUrl;
    }

    public void setPixelHelpUrl(String pixelHelpUrl) {
        this.pixelHelpUrl = pixelHelpUrl;
    }

    public String getCreatureIconUrl() {
        return creatureIconUrl;
    }

    public void setCreatureIconUrl(String creatureIconUrl) {
        this.creatureIconUrl = creatureIconUrl;
    }
}
