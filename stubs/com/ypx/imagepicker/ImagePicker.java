// Stand-in for ImagePicker (not served here): camera capture and system-picker selection, with a centre crop to the ratio.
package com.ypx.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.ypx.imagepicker.presenter.IPickerPresenter;
import com.ypx.imagepicker.utils.PBitmapUtils;
import com.ypx.imagepicker.utils.PSingleMediaScanner;
import com.ypx.imagepicker.utils.PickerFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike the ImagePicker library, which shows its own image grid and an interactive crop screen,
 * this stub hands selection to the system content picker and capture to the camera app. It copies
 * each result into the picker folder on a background thread. It then crops by cutting the largest
 * centred rectangle of the requested ratio, with no step where the user adjusts the crop.
 */
public class ImagePicker {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }

    public static void takePhoto(Activity activity, String imageName, boolean isCopyInDCIM,
                                 OnImagePickCompleteListener listener) {
        capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, name(imageName, "IMG_") + ".jpg", -1, isCopyInDCIM, null, null, listener);
    }

    public static void takePhotoAndCrop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig,
                                        OnImagePickCompleteListener listener) {
        capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, name(null, "IMG_") + ".jpg", -1, false, cropConfig, presenter, listener);
    }

    public static void takeVideo(Activity activity, String videoName, long maxDuration, boolean isCopyInDCIM,
                                 OnImagePickCompleteListener listener) {
        capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, name(videoName, "VID_") + ".mp4", maxDuration, isCopyInDCIM, null, null, listener);
    }

    private static String name(String given, String prefix) {
        return given == null || given.isEmpty() ? prefix + System.currentTimeMillis() : given;
    }

    private static void capture(final Activity activity, String action, String fileName, long maxDuration,
                                final boolean copyInDCIM, final CropConfig crop, final IPickerPresenter presenter,
                                final OnImagePickCompleteListener listener) {
        final Context app = activity.getApplicationContext();
        final File file = new File(PBitmapUtils.getPickerFileDirectory(activity), fileName);
        final Uri uri;
        try {
            uri = PickerFileProvider.getUriForFile(activity, file);
        } catch (RuntimeException e) { // no PickerFileProvider declared for this package
            fail(app, presenter, listener, PickerError.TAKE_PHOTO_FAILED);
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (maxDuration > 0) intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) Math.max(1, maxDuration / 1000));
        PickerResultFragment.start(activity, intent, new PickerResultFragment.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || !file.exists() || file.length() == 0) {
                    file.delete();
                    fail(app, presenter, listener, resultCode == Activity.RESULT_CANCELED
                            ? PickerError.CANCEL : PickerError.TAKE_PHOTO_FAILED);
                    return;
                }
                work(app, presenter, listener, new Job() {
                    @Override
                    public ArrayList<ImageItem> run() throws IOException {
                        if (copyInDCIM) {
                            File copy = new File(PBitmapUtils.getDCIMDirectory(), file.getName());
                            try (InputStream in = new FileInputStream(file)) {
                                copyTo(in, copy);
                                PSingleMediaScanner.refresh(app, copy.getAbsolutePath(), null);
                            } catch (IOException | SecurityException ignored) {
                                // the album copy is optional; the picker file is the result
                            }
                        }
                        ImageItem item = new ImageItem(file.getAbsolutePath(), uri);
                        // The photo is cut to the ratio at once, with no crop screen for the user
                        // to move or resize the frame, unlike the library's take-and-crop flow.
                        if (crop != null) item.setCropUrl(centreCrop(app, file, crop.getCropRatioX(), crop.getCropRatioY()));
                        ArrayList<ImageItem> list = new ArrayList<>();
                        list.add(item);
                        return list;
                    }
                });
            }
        });
    }

    /** Opens the system picker (ACTION_GET_CONTENT); picked content is copied into the picker folder. */
    static void pickFromSystem(Activity activity, final String[] mimeTypes, final int maxCount, final int[] cropRatio,
                                      final IPickerPresenter presenter, final OnImagePickCompleteListener listener) {
        final Context app = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "image/*");
        if (mimeTypes.length > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // The system picker only accepts a yes or no for multiple selection and cannot be held to
        // a count, so maxCount is enforced afterwards by dropping extra items.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        PickerResultFragment.start(activity, intent, new PickerResultFragment.ResultHandler() {
            @Override
            public void onResult(int resultCode, final Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    fail(app, presenter, listener, resultCode == PickerResultFragment.NO_ACTIVITY
                            ? PickerError.PICK_FAILED : PickerError.CANCEL);
                    return;
                }
                work(app, presenter, listener, new Job() {
                    @Override
                    public ArrayList<ImageItem> run() throws IOException {
                        ArrayList<Uri> uris = new ArrayList<>();
                        ClipData clip = data.getClipData();
                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                        } else if (data.getData() != null) {
                            uris.add(data.getData());
                        }
                        ArrayList<ImageItem> list = new ArrayList<>();
                        for (Uri u : uris) {
                            // Items past maxCount are skipped silently, and the user gets no tip,
                            // since the limit could not be shown in the system picker.
                            if (u == null || (maxCount > 0 && list.size() >= maxCount)) continue;
                            File f = new File(PBitmapUtils.getPickerFileDirectory(app), "PICK_" + System.nanoTime() + ".jpg");
                            try (InputStream in = app.getContentResolver().openInputStream(u)) {
                                if (in == null) throw new IOException("cannot open " + u);
                                copyTo(in, f);
                            }
                            ImageItem item = new ImageItem(f.getAbsolutePath(), u);
                            if (cropRatio != null) item.setCropUrl(centreCrop(app, f, cropRatio[0], cropRatio[1]));
                            list.add(item);
                        }
                        if (list.isEmpty()) throw new IOException("nothing picked");
                        return list;
                    }
                });
            }
        });
    }

    private interface Job {
        ArrayList<ImageItem> run() throws IOException;
    }

    private static void work(final Context app, final IPickerPresenter presenter,
                             final OnImagePickCompleteListener listener, final Job job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageItem> result = null;
                try {
                    result = job.run();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                final ArrayList<ImageItem> r = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) listener.onImagePickComplete(r);
                        else fail(app, presenter, listener, PickerError.PICK_FAILED);
                    }
                });
            }
        }).start();
    }

    private static void fail(Context app, IPickerPresenter presenter, OnImagePickCompleteListener listener, PickerError error) {
        if (presenter != null && error != PickerError.CANCEL) presenter.tip(app, error == PickerError.TAKE_PHOTO_FAILED
                ? "Could not take the photo or video" : "Could not read the picked image");
        if (listener instanceof OnImagePickCompleteListener2) ((OnImagePickCompleteListener2) listener).onPickFailed(error);
    }

    private static void copyTo(InputStream in, File dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** Cuts the largest centred rect of ratio rx:ry out of the image and saves it as a JPEG; returns its path. */
    private static String centreCrop(Context app, File src, int rx, int ry) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / sample > 2048) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(src.getAbsolutePath(), o);
        if (bmp == null) throw new IOException("not an image: " + src);
        if (rx <= 0 || ry <= 0) {
            rx = 1;
            ry = 1;
        }
        int w = bmp.getWidth(), h = bmp.getHeight();
        int cw = w, ch = (int) ((long) w * ry / rx);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * rx / ry);
        }
        Bitmap cut = Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        File out = new File(PBitmapUtils.getPickerFileDirectory(app), "CROP_" + System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            if (cut != bmp) cut.recycle();
            bmp.recycle();
        }
        return out.getAbsolutePath();
    }
}
