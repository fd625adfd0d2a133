/*
 * Shows a title, an optional text and an optional video taken from the launching intent's extras,
 * and ties the player to the activity's lifecycle. onCreate reads the extras once and decides
 * whether the player is used at all. onPause, onResume and onDestroy then pause, resume and
 * release that same player, and back presses go to the player first. With no URL the player is
 * hidden but still receives these lifecycle calls.
 */
package com.norralin.acrelapplication.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Function introduction: plays the "videoUrl" extra and shows "updateLog" under the "titleName"
 * title (from VersionFunctionActivity). Opened without extras (what's-new after an update) it
 * shows the title only and hides the player. Tapping the video pauses or resumes it.
 */
public class VideoPlayActivity extends BaseActivity {
    @BindView(R.id.topbar_feedback)
    QMUITopBarLayout topBar;
    @BindView(R.id.player)
    VideoView player;
    @BindView(R.id.updateLog)
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);
        // Binding must follow setContentView, since the bound views live in the layout it
        // inflates; until then the three fields are null.
        ButterKnife.bind(this);
        String titleName = getIntent().getStringExtra("titleName");
        String videoUrl = getIntent().getStringExtra("videoUrl");
        String updateLog = getIntent().getStringExtra("updateLog");
        // An empty or absent titleName falls back to the fixed version-introduction string.
        if (TextUtils.isEmpty(titleName)) {
            topBar.setTitle(R.string.VersionIntroduct);
        } else {
            topBar.setTitle(titleName);
        }
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing updateLog becomes an empty string, so the text view shows nothing.
        textView.setText(updateLog == null ? "" : updateLog);
        // Without a URL the player is hidden, and the return skips setUrl, the tap toggle and
        // start, so nothing is loaded.
        if (TextUtils.isEmpty(videoUrl)) {
            player.setVisibility(View.GONE);
            return;
        }
        player.setUrl(videoUrl);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state: while playing it pauses, and in any other state it
                // resumes.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.resume();
                }
            }
        });
        player.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, so its resources go before the activity
        // is torn down.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The player sees the back press first; only when it returns false does the activity
        // handle it and close.
        if (!player.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
