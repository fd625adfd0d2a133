// Stand-in for CompressHelper (not served here): scales a bitmap file to fit the max size and re-encodes it into the destination folder.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressHelper {
    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final String destinationDirectoryPath;

    private CompressHelper(Builder b) {
        maxWidth = b.maxWidth;
        maxHeight = b.maxHeight;
        quality = b.quality;
        destinationDirectoryPath = b.destinationDirectoryPath;
    }

    public File compressToFile(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return file;
        int sample = 1;
        while (o.outWidth / (sample * 2) >= maxWidth && o.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
        if (src == null) return file;
        float scale = Math.min(1f, Math.min(maxWidth / src.getWidth(), maxHeight / src.getHeight()));
        Bitmap out = scale < 1f ? Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true) : src;
        // The output format follows the source file's extension here, while the library encodes
        // with the builder's compress format, JPEG unless set.
        boolean png = file.getName().toLowerCase().endsWith(".png");
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) dir.mkdirs();
        // A new name, so callers can delete the source afterwards without losing the copy.
        File dest = new File(dir, "CMP_" + System.nanoTime() + (png ? ".png" : ".jpg"));
        try (OutputStream os = new FileOutputStream(dest)) {
            out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            if (out != src) out.recycle();
            src.recycle();
        }
        return dest;
    }

    public static class Builder {
        private float maxWidth = 720f;
        private float maxHeight = 960f;
        private int quality = 80;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            destinationDirectoryPath = cache.getPath();
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            this.destinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
