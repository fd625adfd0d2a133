// Stand-in for the Hikvision video player library (not served here): accepts a preview/playback URL and reports play status to its callback on the main thread; no stream is decoded, so capture and record fail.
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.open.app.CalendarUtil;

public class HikVideoPlayer {
    private static final int ERROR_NO_URL = 0x1;
    private static final int ERROR_NOT_PLAYING = 0x2;
    private static final int ERROR_NO_FRAME = 0x3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mLog;
    private int mLastError;
    private boolean mPlaying, mPaused, mPlayback;
    private long mBegin, mEnd, mPosition, mStartedAt;
    private HikVideoPlayerCallback mCallback;
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            mPosition = mEnd;
            mPlaying = false;
            report(HikVideoPlayerCallback.Status.FINISH, -1);
        }
    };

    HikVideoPlayer(boolean log) {
        mLog = log;
    }

    public void setHardDecodePlay(boolean hardDecode) {
    }

    public void setSmartDetect(boolean smartDetect) {
    }

    /**
     * The texture is ignored, so nothing is ever drawn, whereas the library renders decoded video
     * onto it.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    }

    public synchronized boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
        if (!accept(uri, callback)) return false;
        mPlayback = false;
        report(HikVideoPlayerCallback.Status.SUCCESS, -1);
        return true;
    }

    public synchronized boolean startPlayback(String uri, String beginTime, String endTime, HikVideoPlayerCallback callback) {
        if (!accept(uri, callback)) return false;
        mPlayback = true;
        mBegin = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(beginTime);
        mEnd = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(endTime);
        runFrom(mBegin);
        report(HikVideoPlayerCallback.Status.SUCCESS, -1);
        return true;
    }

    public synchronized boolean seekAbsPlayback(String time, HikVideoPlayerCallback callback) {
        if (!mPlaying || !mPlayback) {
            mLastError = ERROR_NOT_PLAYING;
            return false;
        }
        mCallback = callback;
        mPaused = false;
        runFrom(Math.max(mBegin, Math.min(mEnd, CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(time))));
        report(HikVideoPlayerCallback.Status.SUCCESS, -1);
        return true;
    }

    public synchronized long getOSDTime() {
        if (!mPlaying || !mPlayback) return -1;
        // Playback time comes from the elapsed clock since runFrom, capped at the end time, not
        // from the timestamps of decoded frames.
        return mPaused ? mPosition : Math.min(mEnd, mPosition + SystemClock.elapsedRealtime() - mStartedAt);
    }

    public synchronized boolean pause() {
        if (!mPlaying || mPaused) return false;
        mPosition = getOSDTime();
        mPaused = true;
        mHandler.removeCallbacks(mFinish);
        return true;
    }

    public synchronized boolean resume() {
        if (!mPlaying || !mPaused) return false;
        mPaused = false;
        if (mPlayback) runFrom(mPosition);
        return true;
    }

    public synchronized void stopPlay() {
        mPlaying = false;
        mPaused = false;
        mHandler.removeCallbacks(mFinish);
        log("stopPlay");
    }

    /**
     * No audio is switched on or off; the result only tells whether play was started.
     */
    public boolean enableSound(boolean enable) {
        return mPlaying;
    }

    public boolean capturePicture(String path) {
        mLastError = mPlaying ? ERROR_NO_FRAME : ERROR_NOT_PLAYING;
        return false;
    }

    public boolean startRecord(String path) {
        mLastError = mPlaying ? ERROR_NO_FRAME : ERROR_NOT_PLAYING;
        return false;
    }

    public boolean stopRecord() {
        mLastError = ERROR_NOT_PLAYING;
        return false;
    }

    /**
     * Any non-empty URI reports success without opening a talk channel, and the callback is never
     * used.
     */
    public boolean startVoiceTalk(String uri, HikVideoPlayerCallback.VoiceTalkCallback callback) {
        if (TextUtils.isEmpty(uri)) {
            mLastError = ERROR_NO_URL;
            return false;
        }
        log("startVoiceTalk " + uri);
        return true;
    }

    public void stopVoiceTalk() {
    }

    /**
     * Digital zoom does nothing here, while the library zooms the rendered picture to the given
     * rectangle.
     */
    public void openDigitalZoom(CustomRect original, CustomRect current) {
    }

    public void closeDigitalZoom() {
    }

    public int getLastError() {
        return mLastError;
    }

    private boolean accept(String uri, HikVideoPlayerCallback callback) {
        mHandler.removeCallbacks(mFinish);
        if (TextUtils.isEmpty(uri)) {
            mLastError = ERROR_NO_URL;
            mPlaying = false;
            return false;
        }
        log("play " + uri);
        mCallback = callback;
        mPlaying = true;
        mPaused = false;
        return true;
    }

    private void runFrom(long position) {
        mPosition = position;
        mStartedAt = SystemClock.elapsedRealtime();
        mHandler.removeCallbacks(mFinish);
        if (mEnd > position) mHandler.postDelayed(mFinish, mEnd - position);
    }

    private void report(final HikVideoPlayerCallback.Status status, final int errorCode) {
        final HikVideoPlayerCallback callback = mCallback;
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPlayerStatus(status, errorCode);
            }
        });
    }

    private void log(String msg) {
        if (mLog) Log.d("HikVideoPlayer", msg);
    }
}
