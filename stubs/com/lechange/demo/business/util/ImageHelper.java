// Stand-in for the Lechange open-platform demo business layer (not served here): loads a channel picture from a local file only (no outside host) and answers the Handler with what = url.hashCode(), obj = the Drawable or null.
package com.lechange.demo.business.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class ImageHelper {
    public static void loadCacheImage(final String url, String deviceCode, String key, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
                Bitmap bitmap = path != null && path.startsWith("/") ? BitmapFactory.decodeFile(path) : null;
                Message.obtain(handler, url.hashCode(), bitmap == null ? null : new BitmapDrawable(bitmap)).sendToTarget();
            }
        }).start();
    }
}
