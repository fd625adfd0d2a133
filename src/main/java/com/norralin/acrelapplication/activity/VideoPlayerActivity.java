/*
 * Plays a stream from the "videoUrl" intent extra with LibVLC inside a VLCVideoLayout, switching
 * between a portrait page with a 300 dp player area and a landscape full-screen view. onCreate
 * binds the views, wires the buttons, which only request an orientation, builds one LibVLC engine
 * and player, and calls initData to attach the surface and start playback. Orientation changes
 * reach onConfigurationChanged, where layoutViews resizes the player area, swaps the two title
 * bars and hides or shows the system bars. onStop and onStart stop and replay through the shared
 * stopped flag, and onDestroy frees the player before the engine it was built on.
 */
package com.norralin.acrelapplication.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.widget.TitleBar;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class VideoPlayerActivity extends BaseActivity {

    @BindView(R.id.topbar_feedback)
    QMUITopBarLayout topBar;
    @BindView(R.id.video_layout)
    VLCVideoLayout mVideoLayout;
    @BindView(R.id.rlLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.title_bar_landscape)
    TitleBar mLandscapeTitleBar;
    @BindView(R.id.fullscreen_button)
    ImageButton fullBtn;
    /**
     * Created once in onCreate with 500 ms caching arguments and released last in onDestroy, after
     * the player that depends on it.
     */
    private LibVLC mLibVLC = null;
    private String url;
    private MediaPlayer mMediaPlayer = null;
    private String titleName;
    private final static boolean USE_TEXTURE_VIEW = false;
    private final static boolean ENABLE_SUBTITLES = true;
    /**
     * Set only by onStop, so onStart replays after a real stop but not on the first start, since
     * onCreate has already called initData.
     */
    private boolean stopped;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplayer);
        ButterKnife.bind(this);
        titleName = getIntent().getStringExtra("titleName");
        url = getIntent().getStringExtra("videoUrl");
        // The portrait bar gets the title only when it is non-empty; the landscape bar below is
        // given it unchecked.
        if (titleName != null && titleName.length() > 0) {
            topBar.setTitle(titleName);
        }
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLandscapeTitleBar.setTitle(titleName);
        mLandscapeTitleBar.addLeftButton(getResources().getDrawable(R.drawable.common_title_back_selector), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the orientation is requested here; the bars and sizes change later, when
                // onConfigurationChanged runs layoutViews.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles the landscape bar in landscape only; in portrait,
                // layoutViews keeps it hidden.
                if (!ScreenUtils.isPortrait()) {
                    if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
                        mLandscapeTitleBar.setVisibility(View.GONE);
                    } else {
                        mLandscapeTitleBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        fullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        // Engine-wide caching of 500 ms for network and RTSP sources; initData repeats the network
        // value as a per-media option.
        final ArrayList<String> args = new ArrayList<>();
        args.add("--network-caching=500");
        args.add("--rtsp-caching=500");
        mLibVLC = new LibVLC(this, args);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        initData();
    }

    private void initData() {
        // With no url, nothing is attached or played, here or on any later replay from onStart.
        if (url != null) {
            // The surface must be attached before play. It is attached again on each replay
            // because onStop detaches it.
            mMediaPlayer.attachViews(mVideoLayout, null, ENABLE_SUBTITLES, USE_TEXTURE_VIEW);
            Media media = new Media(mLibVLC, Uri.parse(url));
            media.addOption(":network-caching=500");
            // 用TCP的方式来拉流
            media.addOption(":rtsp-tcp");
            mMediaPlayer.setMedia(media);
            // The local Media handle is released once it has been handed to the player with
            // setMedia.
            media.release();
            mVideoLayout.setKeepScreenOn(true);
            mMediaPlayer.play();
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // layoutViews reads the orientation through ScreenUtils, not from newConfig.
        layoutViews();
    }

    private void layoutViews() {
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // Portrait height is 300 dp in pixels, for example 900 px on a density-3 screen. If the
        // screen is neither portrait nor landscape, nothing changes.
        if (ScreenUtils.isPortrait()) {
            showSystemUI();
            layoutParams.height = SizeUtils.dp2px(300);
            topBar.setVisibility(View.VISIBLE);
            mLandscapeTitleBar.setVisibility(View.GONE);
        } else if (ScreenUtils.isLandscape()) {
            hideSystemUI();
            layoutParams.height = ScreenUtils.getScreenHeight();
            topBar.setVisibility(View.GONE);
            mLandscapeTitleBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * From API 19 the sticky immersive flags hide the status and navigation bars. FLAG_FULLSCREEN
     * is added on every version, so the status bar is hidden on older ones too.
     */
    private void hideSystemUI() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 重要：  SYSTEM_UI_FLAG_IMMERSIVE_STICKY 是一个 Android 数值（常量），它专门设计用于设置应用程序的沉浸模式标志
            int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(option); //隐藏系统 UI
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
    }

    /**
     * Undoes hideSystemUI: SYSTEM_UI_FLAG_VISIBLE clears the decor flags and FLAG_FULLSCREEN is
     * removed.
     */
    private void showSystemUI() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int option = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(option);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back on the screen after onStop: the views are attached again and the stream replays.
        if (stopped) {
            stopped = false;
            initData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops and the surface is detached whenever the activity leaves the screen, and
        // onStart plays again. The native objects are freed only in onDestroy.
        mMediaPlayer.stop();
        mMediaPlayer.detachViews();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player goes first because it was created from mLibVLC.
        mMediaPlayer.release();
        mLibVLC.release();
    }

   @Override
    public void onBackPressed() {
        // In landscape, Back only rotates to portrait; a second Back in portrait leaves the
        // activity.
        if (ScreenUtils.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

}
