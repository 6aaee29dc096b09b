package com.tencent.connect.common;

/**
 * Stand-in for the QQ open SDK's login parameter keys.
 */
public class Constants {
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_ENABLE_SHOW_DOWNLOAD_URL = "enable_show_download_url";
}
