// Stand-in for ImagePicker (not served here): one picked/taken media file (path, content uri, cropped copy).
package com.ypx.imagepicker.bean;

import android.net.Uri;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private final String path;
    private final String uri;
    private String cropUrl;

    public ImageItem(String path, Uri uri) {
        this.path = path;
        this.uri = uri == null ? null : uri.toString();
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public String getCropUrl() {
        return cropUrl;
    }

    public void setCropUrl(String cropUrl) {
        this.cropUrl = cropUrl;
    }
}
