// Stand-in for ImagePicker (not served here): FileProvider for the picker's files (authority <package>.picker.fileprovider).
package com.ypx.imagepicker.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PickerFileProvider extends FileProvider {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".picker.fileprovider", file);
    }
}
