// Stand-in for the EZVIZ UI kit (not served here): a player view that accepts a play URL and reports prepare/play/fail to its callback on the main thread; no stream is decoded.
package com.ezvizuikit.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.videogo.openapi.bean.EZRecordFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each play state here is reached only by these method calls and the posted runnables; no stream
 * is opened, decoded or buffered.
 */
public class EZUIPlayer extends RelativeLayout {
    private static final int STATUS_IDLE = 0, STATUS_LOADING = 1, STATUS_STOP = 2, STATUS_PLAY = 3, STATUS_PAUSE = 4;
    private static final Pattern RANGE = Pattern.compile("[?&]begin=(\\d{14}).*&end=(\\d{14})");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EZUIPlayerCallBack mCallBack;
    private String mUrl;
    private View mLoadingView;
    private int mStatus = STATUS_IDLE;
    private final ArrayList<EZRecordFile> mPlayList = new ArrayList<>();
    private final Runnable mPrepared = new Runnable() {
        @Override
        public void run() {
            if (mCallBack != null) mCallBack.onPrepared();
        }
    };
    private final Runnable mStarted = new Runnable() {
        @Override
        public void run() {
            if (mStatus != STATUS_LOADING) return;
            mStatus = STATUS_PLAY;
            showLoading(false);
            if (mCallBack == null) return;
            mCallBack.onPlaySuccess();
            // The size reported is this view's own width and height, not the decoded video's size
            // that the kit reports.
            mCallBack.onVideoSizeChange(getWidth(), getHeight());
            if (!mPlayList.isEmpty()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mPlayList.get(0).getStartTime());
                mCallBack.onPlayTime(calendar);
            }
        }
    };

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }

    public EZUIPlayer(Context context) {
        super(context);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        mCallBack = callBack;
    }

    public void setLoadingView(View loadingView) {
        if (mLoadingView != null) removeView(mLoadingView);
        mLoadingView = loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(mStatus == STATUS_LOADING ? VISIBLE : GONE);
            addView(loadingView);
        }
    }

    /** Keeps the URL; a URL carrying begin/end (yyyyMMddHHmmss) is a playback range and becomes the play list. */
    public void setUrl(String url) {
        mHandler.removeCallbacksAndMessages(null);
        mUrl = url;
        mStatus = STATUS_IDLE;
        mPlayList.clear();
        if (TextUtils.isEmpty(url)) {
            fail();
            return;
        }
        Matcher m = RANGE.matcher(url);
        if (m.find()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            try {
                // The play list holds a single record spanning the URL's begin and end times,
                // rather than the recordings the kit finds for that range.
                mPlayList.add(new EZRecordFile(format.parse(m.group(1)).getTime(), format.parse(m.group(2)).getTime(), 0));
            } catch (ParseException ignored) {
            }
        }
        mHandler.post(mPrepared);
    }

    public List<EZRecordFile> getPlayList() {
        return new ArrayList<>(mPlayList);
    }

    public int getStatus() {
        return mStatus;
    }

    public void startPlay() {
        mHandler.removeCallbacks(mStarted);
        if (TextUtils.isEmpty(mUrl)) {
            fail();
            return;
        }
        mStatus = STATUS_LOADING;
        showLoading(true);
        mHandler.post(mStarted);
    }

    public void seekPlayback(final Calendar calendar) {
        if (mStatus != STATUS_PLAY && mStatus != STATUS_PAUSE) return;
        // Only echoes the requested time back through onPlayTime; nothing in a stream is moved,
        // unlike the kit's playback seek.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) mCallBack.onPlayTime(calendar);
            }
        });
    }

    /**
     * Pause and resume only change the status field here; no stream is paused or resumed.
     */
    public void pausePlay() {
        if (mStatus == STATUS_PLAY) mStatus = STATUS_PAUSE;
    }

    public void resumePlay() {
        if (mStatus == STATUS_PAUSE) mStatus = STATUS_PLAY;
    }

    public void stopPlay() {
        mHandler.removeCallbacksAndMessages(null);
        showLoading(false);
        if (mStatus != STATUS_IDLE) mStatus = STATUS_STOP;
    }

    public void releasePlayer() {
        mHandler.removeCallbacksAndMessages(null);
        showLoading(false);
        mStatus = STATUS_IDLE;
        mUrl = null;
    }

    private void fail() {
        mStatus = STATUS_IDLE;
        showLoading(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) mCallBack.onPlayFail(new EZUIError("NO_URL", -1));
            }
        });
    }

    private void showLoading(boolean show) {
        if (mLoadingView != null) mLoadingView.setVisibility(show ? VISIBLE : GONE);
    }
}
