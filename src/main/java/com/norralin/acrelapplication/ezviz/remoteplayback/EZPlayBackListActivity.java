/*
 * Plays back one camera's recordings for a whole day and lists them so that one can be picked.
 * onCreate builds a recording address that spans the chosen day. When the player is prepared,
 * onPrepared copies its play list into mRecords, puts matching labels into the adapter, and starts
 * playing. A tap on a row looks up the record at the same index, wraps it in a ClickedListItem,
 * and seeks to its start through onListItemClick.
 */
package com.norralin.acrelapplication.ezviz.remoteplayback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIPlayer;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.ezviz.EZUtils;
import com.norralin.acrelapplication.ezviz.remoteplayback.bean.ClickedListItem;
import com.norralin.acrelapplication.ezviz.remoteplayback.querylist.RemoteListClickListener;
import com.norralin.acrelapplication.util.EZUIErrorCodeUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZRecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recordings of one EZVIZ camera on the day of extra queryDate (extras as EZRealPlayActivity). The
 * day's recordings are listed; tapping one seeks the playback to its start.
 */
public class EZPlayBackListActivity extends BaseActivity implements EZUIPlayer.EZUIPlayerCallBack, RemoteListClickListener {
    private EZUIPlayer mPlayer;
    private Button mPlayBtn;
    /**
     * Kept index-aligned with mAdapter's rows; onPrepared clears and refills both together.
     */
    private final List<EZRecordFile> mRecords = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezplay);
        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        EZDeviceInfo deviceInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
        Date queryDate = (Date) getIntent().getSerializableExtra("queryDate");
        QMUITopBarLayout topBar = findViewById(R.id.topbar_ezPlay);
        topBar.setTitle(R.string.playback);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPlayer = findViewById(R.id.ezPlayer);
        mPlayBtn = findViewById(R.id.ezPlayBtn);
        ListView listView = findViewById(R.id.ezRecordList);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        // The row position indexes mRecords directly, which is why both lists must keep the same
        // order and length.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EZRecordFile file = mRecords.get(position);
                onListItemClick(new ClickedListItem(position, file.getStartTime(), file.getEndTime()));
            }
        });
        if (cameraInfo == null || deviceInfo == null) {
            Toast.makeText(this, R.string.no_deviceinfo, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Without queryDate, today is used; Locale.US keeps the digits plain whatever the device
        // language. Day D gives begin=D000000&end=D235959, which covers the day to its last
        // second.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(queryDate == null ? new Date() : queryDate);
        mPlayer.setLoadingView(new ProgressBar(this));
        mPlayer.setCallBack(this);
        mPlayer.setUrl(EZUtils.getPlayUrl(deviceInfo, cameraInfo, "begin=" + day + "000000&end=" + day + "235959"));
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 pauses, status 4 resumes, and any other status starts playback; unlike
                // live view, the button pauses rather than stops.
                if (mPlayer.getStatus() == 3) {
                    mPlayer.pausePlay();
                    mPlayBtn.setText(R.string.string_start_play);
                } else if (mPlayer.getStatus() == 4) {
                    mPlayer.resumePlay();
                    mPlayBtn.setText(R.string.string_stop_play);
                } else {
                    mPlayer.startPlay();
                }
            }
        });
    }

    @Override
    public void onListItemClick(ClickedListItem item) {
        Calendar calendar = Calendar.getInstance();
        // The begin time is in milliseconds; seeking moves the running playback to the start of
        // that recording.
        calendar.setTimeInMillis(item.getBeginTime());
        mPlayer.seekPlayback(calendar);
    }

    @Override
    public void onMoreBtnClick(int position, boolean isExpand) {
    }

    @Override
    public void onPrepared() {
        // Clearing first means a repeated prepare replaces the list instead of appending to it.
        List<EZRecordFile> list = mPlayer.getPlayList();
        mRecords.clear();
        mAdapter.clear();
        if (list != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            for (EZRecordFile file : list) {
                mRecords.add(file);
                // Each label shows start and end as HH:mm:ss in the device's time zone.
                mAdapter.add(format.format(new Date(file.getStartTime())) + " - " + format.format(new Date(file.getEndTime())));
            }
        }
        mAdapter.notifyDataSetChanged();
        // A day with no recordings shows a notice, yet playback is still started.
        if (mRecords.isEmpty()) {
            Toast.makeText(this, R.string.no_play, Toast.LENGTH_SHORT).show();
        }
        mPlayer.startPlay();
    }

    @Override
    public void onPlaySuccess() {
        mPlayBtn.setText(R.string.string_stop_play);
    }

    @Override
    public void onPlayFail(EZUIError error) {
        mPlayBtn.setText(R.string.string_start_play);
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
        // Pauses instead of stopping, matching the button's status 3 branch, and resets the label.
        if (mPlayer.getStatus() == 3) {
            mPlayer.pausePlay();
            mPlayBtn.setText(R.string.string_start_play);
        }
    }

    @Override
    protected void onDestroy() {
        mPlayer.releasePlayer();
        super.onDestroy();
    }
}
