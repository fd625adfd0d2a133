// Stand-in for XUpdate (not served here): hands a downloaded apk to the system package installer.
package com.xuexiang.xupdate.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public final class ApkInstallUtils {

    /** Authority of the FileProvider the app declares for update files. */
    public static final String AUTHORITY_SUFFIX = ".updateFileProvider";

    private ApkInstallUtils() {
    }

    public static boolean install(Context context, File apkFile) throws IOException {
        if (apkFile == null || !apkFile.isFile()) {
            throw new IOException("apk file not found: " + apkFile);
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, apkFile);
            } catch (RuntimeException e) {
                throw new IOException("no content uri for " + apkFile, e);
            }
        } else {
            uri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
