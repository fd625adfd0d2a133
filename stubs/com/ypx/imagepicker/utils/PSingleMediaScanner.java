// Stand-in for ImagePicker (not served here): asks the media scanner to index one file and reports back on the main thread.
package com.ypx.imagepicker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class PSingleMediaScanner {
    public interface ScanListener {
        void onScanFinish();
    }

    public static void refresh(Context context, String path, final ScanListener listener) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String p, Uri uri) {
                        if (listener == null) return;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onScanFinish();
                            }
                        });
                    }
                });
    }
}
