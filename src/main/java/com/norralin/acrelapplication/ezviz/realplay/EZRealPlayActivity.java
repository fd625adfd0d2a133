/*
 * Plays one camera's live stream in a player whose callbacks come back to this activity. onCreate
 * builds the live address from the two extras, and onPrepared starts playback once the player is
 * ready. The button, onStop and onDestroy then stop or release that same player. The button's
 * label follows playback: success shows stop, while failure or finish shows start.
 */
package com.norralin.acrelapplication.ezviz.realplay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIPlayer;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.ezviz.EZUtils;
import com.norralin.acrelapplication.util.EZUIErrorCodeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.Calendar;

/**
 * Live view of one EZVIZ camera (extras com.videogo.EXTRA_CAMERA_INFO / EXTRA_DEVICE_INFO from
 * ListVideoAdapter). The button stops and restarts the stream.
 */
public class EZRealPlayActivity extends BaseActivity implements EZUIPlayer.EZUIPlayerCallBack {
    private EZUIPlayer mPlayer;
    private Button mPlayBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezplay);
        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        EZDeviceInfo deviceInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
        QMUITopBarLayout topBar = findViewById(R.id.topbar_ezPlay);
        topBar.setTitle(R.string.live_play_name);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared layout's recording list is only for playback, so it is hidden here.
        findViewById(R.id.ezRecordList).setVisibility(View.GONE);
        // The views are found before the extras check so that onStop and onDestroy, which still
        // run after finish(), have a player to use.
        mPlayer = findViewById(R.id.ezPlayer);
        mPlayBtn = findViewById(R.id.ezPlayBtn);
        if (cameraInfo == null || deviceInfo == null) {
            Toast.makeText(this, R.string.no_deviceinfo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The callback is set before the URL, so onPrepared and the other callbacks for this
        // stream reach this activity.
        mPlayer.setLoadingView(new ProgressBar(this));
        mPlayer.setCallBack(this);
        mPlayer.setUrl(EZUtils.getPlayUrl(deviceInfo, cameraInfo, null));
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 stops the stream and any other status starts it; the label changes to
                // stop only once onPlaySuccess arrives.
                if (mPlayer.getStatus() == 3) {
                    mPlayer.stopPlay();
                    mPlayBtn.setText(R.string.string_start_play);
                } else {
                    mPlayer.startPlay();
                }
            }
        });
    }

    @Override
    public void onPrepared() {
        mPlayer.startPlay();
    }

    @Override
    public void onPlaySuccess() {
        mPlayBtn.setText(R.string.string_stop_play);
    }

    @Override
    public void onPlayFail(EZUIError error) {
        mPlayBtn.setText(R.string.string_start_play);
        // EZUIErrorCodeUtil turns the internal error code into text; when it finds none, a generic
        // message is shown instead.
        String codeStr = EZUIErrorCodeUtil.getCodeStr(String.valueOf(error.getInternalErrorCode()));
        if (TextUtils.isEmpty(codeStr)) {
            Toast.makeText(this, R.string.OUE, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, codeStr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    @Override
    public void onPlayTime(Calendar calendar) {
    }

    @Override
    public void onPlayFinish() {
        mPlayBtn.setText(R.string.string_start_play);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a stream in status 3 and resets the label; coming back does not
        // restart it.
        if (mPlayer.getStatus() == 3) {
            mPlayer.stopPlay();
            mPlayBtn.setText(R.string.string_start_play);
        }
    }

    @Override
    protected void onDestroy() {
        mPlayer.releasePlayer();
        super.onDestroy();
    }
}
