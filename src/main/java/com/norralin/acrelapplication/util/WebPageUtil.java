package com.norralin.acrelapplication.util;

import android.net.Uri;

/**
 * Whether a page shown in a screen's WebView is the app's own: a bundled asset page, or a page on
 * the same scheme and host as the screen's first page (or, for a page address handed in, the platform's
 * server). Only such pages get the bridge's stored values and server addresses.
 */
public class WebPageUtil {

    public static boolean isAppPage(String url, String firstUrl) {
        if (url == null || firstUrl == null) return false;
        if (url.startsWith("file:///android_asset/")) return true;
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(firstUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getAuthority() != null && page.getAuthority().equalsIgnoreCase(base.getAuthority());
    }
}
