// Stand-in for LibVLC (served, but its native libraries are absent here): takes a media and plays it into the attached layout by showing its location there; no stream is decoded.
package org.videolan.libvlc;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    private VLCVideoLayout mLayout;
    private TextView mSurface;
    private Media mMedia;
    private boolean mPlaying;

    public MediaPlayer(ILibVLC libVLC) {
    }

    /**
     * LibVLC draws video here and uses the subtitle and texture flags; this stub ignores those
     * three arguments and only adds a centered TextView.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        detachViews();
        mLayout = layout;
        mSurface = new TextView(layout.getContext());
        mSurface.setTextColor(Color.WHITE);
        mSurface.setGravity(Gravity.CENTER);
        layout.addView(mSurface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        show();
    }

    public void detachViews() {
        if (mLayout != null) mLayout.removeView(mSurface);
        mLayout = null;
        mSurface = null;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public void play() {
        mPlaying = mMedia != null && mMedia.mUri != null;
        show();
    }

    public void stop() {
        mPlaying = false;
        show();
    }

    public void release() {
        stop();
        detachViews();
        mMedia = null;
    }

    private void show() {
        if (mSurface != null) mSurface.setText(mPlaying ? String.valueOf(mMedia.mUri) : "");
    }
}
