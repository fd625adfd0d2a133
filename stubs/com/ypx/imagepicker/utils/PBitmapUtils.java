// Stand-in for ImagePicker (not served here): picker/DCIM folders and saving a bitmap into the album.
package com.ypx.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PBitmapUtils {
    public static File getPickerFileDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, "picker");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static File getDCIMDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Saves into DCIM (the album) and scans it; falls back to the picker folder where DCIM is not writable. Returns the path. */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = new File(getDCIMDirectory(), fileName + ext);
        if (!write(bitmap, file, format)) {
            file = new File(getPickerFileDirectory(context), fileName + ext);
            if (!write(bitmap, file, format)) return file.getAbsolutePath();
        }
        PSingleMediaScanner.refresh(context, file.getAbsolutePath(), null);
        return file.getAbsolutePath();
    }

    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, os);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
