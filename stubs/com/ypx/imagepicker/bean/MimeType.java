// Stand-in for ImagePicker (not served here): image MIME types offered to the system picker.
package com.ypx.imagepicker.bean;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"), HEIC("image/heic"), HEIF("image/heif");

    public final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }
}
