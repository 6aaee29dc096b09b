/*
 * Describes one installed copy of the game: package, display name and version for listing it,
 * appPath for reaching its saves, and androidData for choosing how that root is accessed. The icon
 * is not stored; getIcon looks it up from the installed package on every call.
 */
package cn.selvanix.miniaide.entity;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.AppUtils;

/**
 * A game installation found on the device: its package, the save root (a plain path or a document
 * URI) and whether that root lies under Android/data.
 */
public class MiniWorld {
    /**
     * When true, appPath is read as a document URI under Android/data rather than as a plain file
     * path.
     */
    private boolean androidData;
    private String appPackage;
    private String appPath;
    private String appName;
    private String appVersion;

    /**
     * Taken from the installed package each time; null when the package is not installed.
     */
    public Drawable getIcon() {
        // Each call queries the system, so a list binding many rows makes one lookup per row and
        // always shows the current icon.
        return AppUtils.getAppIcon(appPackage);
    }

    public boolean isAndroidData() {
        return androidData;
    }

    public void setAndroidData(boolean androidData) {
        this.androidData = androidData;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
