// Stand-in for LibVLC (served, but its native libraries are absent here): the library instance; no native code is loaded.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC implements ILibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
