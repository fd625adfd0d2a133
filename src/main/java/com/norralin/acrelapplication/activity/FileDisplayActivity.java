/*
 * Decides from a file name's extension whether to show the file inside the app or pass it to
 * another app. show() strips the query and fragment through extensionOf and asks MimeTypeMap for a
 * type. Images start this screen with the address in the "url" extra, and onCreate then loads that
 * address into mImage with Glide. Other files go out as an ACTION_VIEW intent: local paths are
 * wrapped in a provider content Uri with read permission, and web addresses are passed unchanged.
 */
package com.norralin.acrelapplication.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.ypx.imagepicker.utils.PickerFileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a file named by a web address or a local path: an image in mImage, anything else is handed
 * to an app that can view it.
 */
public class FileDisplayActivity extends BaseActivity {
    /**
     * Checked before the MIME lookup, so these extensions count as images even when MimeTypeMap
     * has no type for them.
     */
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    @BindView(R.id.topbar_openFile)
    QMUITopBarLayout mTopbar;
    @BindView(R.id.mImage)
    ImageView mImage;

    /**
     * May be called from a page's script thread.
     */
    public static void show(final Activity context, String url) {
        // Null or empty input opens nothing and shows no message.
        if (TextUtils.isEmpty(url)) return;
        String ext = extensionOf(url);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // Either test is enough. "PHOTO.JPG?x=1" gives "jpg", which is in the list; "svg" gets in
        // only if MimeTypeMap returns a type starting with image/.
        if (IMAGE_EXT.contains(ext) || (type != null && type.startsWith("image/"))) {
            Intent in = new Intent(context, FileDisplayActivity.class);
            in.putExtra("url", url);
            context.startActivity(in);
            return;
        }
        Uri uri = Uri.parse(url);
        Intent in = new Intent(Intent.ACTION_VIEW);
        // A bare path such as /sdcard/a.pdf parses with no scheme and is used whole, while a file:
        // Uri contributes its decoded path. Any other scheme, http included, is handed on
        // unchanged with no type set.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getScheme() == null ? url : uri.getPath());
            // type is null when the extension is empty or unknown; the wildcard type then lets any
            // viewer offer itself.
            in.setDataAndType(PickerFileProvider.getUriForFile(context, file), type == null ? "*/*" : type);
            // Without this grant the receiving app cannot read the provider's content Uri.
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            in.setData(uri);
        }
        // startActivity throws when no installed app handles the intent. The toast is posted to
        // the UI thread because show may be running on a page's script thread.
        try {
            context.startActivity(in);
        } catch (ActivityNotFoundException e) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.file_no_viewer, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns the lower-cased text after the last dot of the path part, or "" when there is none.
     * The query is cut before the fragment, so "a/b.PDF?v=2#p" becomes "a/b.PDF" and then "pdf". A
     * dot that appears only in a folder name, as in "a.b/c", gives "" because it lies before the
     * last slash.
     */
    private static String extensionOf(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot + 1).toLowerCase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filedisplay);
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("url");
        // The title is the text after the last slash, percent-decoded, so "x/my%20plan.png" gives
        // "my plan.png". With no slash, lastIndexOf returns -1 and the whole string is used.
        mTopbar.setTitle(url == null ? "" : Uri.decode(url.substring(url.lastIndexOf('/') + 1)));
        mTopbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Glide.with(this).load(url).into(mImage);
    }
}
