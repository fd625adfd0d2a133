// Stand-in for LibVLC (served, but its native libraries are absent here): a media location with its options.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    final Uri mUri;
    final List<String> mOptions = new ArrayList<>();

    public Media(ILibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    public void addOption(String option) {
        mOptions.add(option);
    }

    public void release() {
    }
}
