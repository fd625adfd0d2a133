/*
 * Plays back recorded video for one camera. On start it asks the server for the current day's
 * recordings, keeps the returned playback URI and segment list, shows the segments in a
 * three-column grid and plays the first one. Picking a date in the calendar runs the query again,
 * and tapping a grid item plays that segment. Playback state lives in mPlayerStatus: it becomes
 * LOADING when a start is requested and is then set from the player's status callback on the UI
 * thread, and the switches, play button, seek bar and surface callbacks read it to decide what
 * they may do. While playing, a task reads the on-screen time every 400 ms to move the seek bar,
 * and releasing the bar seeks to the matching instant.
 */
package com.norralin.acrelapplication.hkvideo;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.HKVideoItem;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.view.MyTitleView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.hikvision.open.app.CalendarUtil;
import com.hikvision.open.app.PlayerStatus;
import com.hikvision.open.hikvideoplayer.CustomRect;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.util.LogUtil;
import com.videogo.widget.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class PlaybackActivity extends BaseActivity implements View.OnClickListener, HikVideoPlayerCallback, TextureView.SurfaceTextureListener {
    // 默认为开启
    private boolean mSoundOpen = true;
    /**
     * True only after the player accepted a pause; executePauseEvent uses it to choose between
     * pause and resume, and resetExecuteState clears it when playback stops.
     */
    private boolean mPausing = false;
    /**
     * True while the pinch listener is installed on frameLayout; executeDigitalZoom flips it and
     * uses it to choose between opening and closing zoom.
     */
    private boolean mDigitalZooming = false;

    protected ImageButton pauseButton;
    private HikVideoPlayer mPlayer;

    protected TextView playHintText;
    private TextView beginTimeTV = null;
    private TextView endTimeTV = null;
    protected TextView digitalScaleText;
    private SeekBar progressSeekbar;
    private RecyclerView recyclerView;
    private static final String TAG = "PlaybackActivity";
    private QMUITopBarLayout topBarLayout;
    private QMUIAlphaImageButton backBtn;
    private MyTitleView titleView;

    protected SwitchCompat decodeSwitch;
    protected SwitchCompat smartSwitch;

    /**
     * Moves IDLE to LOADING in startPlayback, then to SUCCESS, FAILED, EXCEPTION or FINISH in
     * onPlayerStatus. It returns to IDLE in stopPlay and becomes STOPPING when the surface is
     * given up while playing. The switches refuse changes while it is LOADING or SUCCESS.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    //选择的播放日期（默认当前日期，没有选择日期查询的情况下就是当天）
    private Date queryDate = null;
    private boolean isDateSelected = false;
    /**
     * The segment being played; its begin and end times drive the seek bar math, the time labels
     * and the restart after resume. It stays null until the first query returns a non-empty list
     * or the user taps a grid item.
     */
    private HKVideoItem currentClickItemFile;

    private TitleBar mLandscapeTitleBar = null;
    /**
     * Updated in onConfigurationChanged; a single tap on the video toggles the landscape title bar
     * only when this says landscape.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private RelativeLayout flowLayout;
    protected ImageButton soundButton;
    private ImageButton mFullscreenButton;
    private ImageButton mRealPlayBtn = null;
    protected TextureView textureView;
    protected ProgressBar progressBar;

    private HKGridAdapter gridAdapter;
    protected PlayWindowContainer frameLayout;


    /**
     * The full date-time layout puts HH:mm:ss at character indexes 11 to 18, which the position
     * task cuts out with substring(11, 19).
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat titleDateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
    /**
     * Shared with gridAdapter: each query clears and refills this same list, then tells the
     * adapter to redraw.
     */
    private List<HKVideoItem> videoList;
    /**
     * Created on the first zoom toggle and kept. Pattern 0.0 shows one decimal, so a scale of 2.46
     * is shown as 2.5X.
     */
    private DecimalFormat decimalFormat;

    private String cameraIndexCode;
    private String cameraName;
    /**
     * Playback URI returned by the record query; every segment of the day is played through it
     * with different begin and end times. It stays null until a query succeeds.
     */
    private String mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
        setContentView(R.layout.activity_hkvideo_playback);
        initView();
        initPlayWindowContainer();
        initTimeBarView();

        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        mPlayer.setHardDecodePlay(decodeSwitch.isChecked());
        mPlayer.setSmartDetect(smartSwitch.isChecked());
    }

    /**
     * Finds the views, wires the grid, switches, calendar title and back buttons, reads the camera
     * code and name from the intent, and ends by querying today's recordings.
     */
    private void initView() {
        textureView = findViewById(R.id.texture_view);
        progressBar = findViewById(R.id.progress_bar);
        playHintText = findViewById(R.id.result_hint_text);
        digitalScaleText = findViewById(R.id.digital_scale_text);
        soundButton = findViewById(R.id.remote_playback_sound_btn);
        soundButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.remote_playback_pause_btn);
        pauseButton.setOnClickListener(this);

        mRealPlayBtn = findViewById(R.id.realplay_play_btn);
        mRealPlayBtn.setOnClickListener(this);
        beginTimeTV = findViewById(R.id.begin_time_tv);
        endTimeTV = findViewById(R.id.end_time_tv);


        textureView.setSurfaceTextureListener(this);

        decodeSwitch = findViewById(R.id.decode_switch);
        smartSwitch = findViewById(R.id.smart_switch);
        progressSeekbar = findViewById(R.id.progress_seekbar);
        // The seek bar runs from 0 to 1000, so each step is a thousandth of the segment; the
        // position task and the seek handler both scale by this 1000.
        progressSeekbar.setMax(1000);
        mFullscreenButton = findViewById(R.id.fullscreen_button);
        mFullscreenButton.setOnClickListener(this);
        topBarLayout = findViewById(R.id.topbar_playhk);
        mLandscapeTitleBar = findViewById(R.id.pb_title_bar_landscape);
        flowLayout = findViewById(R.id.flow_area);


        titleView = new MyTitleView(this);
        recyclerView = findViewById(R.id.video_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        videoList = new ArrayList<>();
        gridAdapter = new HKGridAdapter(this, videoList);
        gridAdapter.setOnItemClickListener(new HKGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HKVideoItem file) {
                currentClickItemFile = file;
                // A tap plays the chosen segment at once on the current texture.
                startPlayback(textureView.getSurfaceTexture(), file.getBeginTime(), file.getEndTime());
            }
        });
        recyclerView.setAdapter(gridAdapter);
        decodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The decode and smart-detect choices are applied only while nothing is loading or
                // playing. Setting the switch back undoes the user's flip, so the switch keeps
                // showing the setting the player actually has.
                if (mPlayerStatus == PlayerStatus.LOADING || mPlayerStatus == PlayerStatus.SUCCESS) {
                    decodeSwitch.setChecked(!checked);
                } else {
                    mPlayer.setHardDecodePlay(checked);
                }
            }
        });
        smartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (mPlayerStatus == PlayerStatus.LOADING || mPlayerStatus == PlayerStatus.SUCCESS) {
                    smartSwitch.setChecked(!checked);
                } else {
                    mPlayer.setSmartDetect(checked);
                }
            }
        });
        titleView.setImageResource(R.drawable.remote_cal_selector);
        titleView.setOnItemClickListener(new MyTitleView.OnItemClickListener() {
            @Override
            public void onItemClick(View camera) {
                goToCalendar();
            }
        });
        topBarLayout.setCenterView(titleView);
        backBtn = topBarLayout.addLeftBackImageButton();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cameraIndexCode = getIntent().getStringExtra("cameraIndexCode");
        cameraName = getIntent().getStringExtra("cameraName");
        mLandscapeTitleBar.setTitle(cameraName);
        // In landscape this back arrow only turns the screen back to portrait; it does not leave
        // the activity.
        mLandscapeTitleBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        //显示当前日期
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        queryDate = cal.getTime();
        String title = titleDateFormat.format(queryDate);
        titleView.setTextViewText(title);
        String day = dayFormat.format(queryDate);
        // The query covers the whole selected day, from 00:00:00 to 23:59:59, in the server's
        // yyyy-MM-dd HH:mm:ss form.
        startQueryDeviceRecordFiles(day + " 00:00:00", day + " 23:59:59");
    }

    /**
     * 日历选择
     */
    private void goToCalendar() {
        // Blocks the calendar when the device clock reads earlier than the minimum date, since the
        // picker would then have no valid range.
        if (getMinDate() != null && new Date().before(getMinDate())) {
            showToast(R.string.calendar_setting_error);
            return;
        }
        showDatePicker();
    }

    /**
     * 拿到日历的最小日期 2012-01-01
     */
    private Date getMinDate() {
        // If parsing fails the method returns null, and goToCalendar then skips its check and
        // opens the picker anyway.
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse("2012-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker() {
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(queryDate);
        // The dialog gets no date-set listener, because the positive button set below replaces the
        // default handling and reads the date itself.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCancelable(true);
        datePickerDialog.setTitle(R.string.select_date);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.certain),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker dp = null;
                        //利用java反射获取当前DatePickerDialog中的DatePicker对象
                        Field[] pickerFields = dialog.getClass().getDeclaredFields();
                        for (Field pf : pickerFields) {
                            pf.setAccessible(true);
                            if (pf.getName().equals("mDatePicker")) {
                                try {
                                    dp = (DatePicker) pf.get(dialog);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (dp != null) {
                            dp.clearFocus();
                            //获取选择的年、月、日
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, dp.getYear());
                            cal.set(Calendar.MONTH, dp.getMonth());
                            cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                            isDateSelected = true;
                            PlaybackActivity.this.queryDate = cal.getTime();
                            onDateChanged();
                        }
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d("Picker", "Cancel!");
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
        datePickerDialog.show();

    }

    /**
     * Shows the new day in the title and queries that day's recordings. The reply replaces the
     * grid and auto-plays its first segment.
     */
    private void onDateChanged() {
        if (queryDate != null) {

            //更新界面显示的日期
            String title = titleDateFormat.format(queryDate);
            titleView.setTextViewText(title);
            String day = dayFormat.format(queryDate);
            startQueryDeviceRecordFiles(day + " 00:00:00", day + " 23:59:59");
        }
    }

    @SuppressLint({"WrongConstant", "CheckResult"})
    private void startQueryDeviceRecordFiles(String startTime, String endTime) {
        // Server address and token are read from shared preferences with an empty default, so a
        // missing value yields a relative URL and an empty Authorization header.
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String accessToken = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
        String language = "";
        // Language type 1 sends english in both language headers; any other type sends chinese.
        if (1 == MultiLanguageUtil.getInstance().getLanguageType()) {
            language = "english";
        } else {
            language = "chinese";
        }

        OkHttpUtils.post().url(baseUrl + "/callPostApiGetPlaybackURLS")
                .addHeader("Authorization", accessToken)
                .addHeader("response-lang", language)
                .addHeader("Response-Msg", language)
                .addParams("cameraIndexCode", cameraIndexCode)
                .addParams("beginTime", startTime)
                .addParams("endTime", endTime)
                .addParams("recordLocation", "1")
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(PlaybackActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @SuppressLint({"WrongConstant", "CheckResult"})
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject responseObject = JSON.parseObject(response);
                            String code = responseObject.getString("code");

                            // On code 200 the URI is stored first, then the list is replaced and
                            // the first segment plays, so startPlayback always reads the URI from
                            // this same reply.
                            if (code.equals("200")) {
                                JSONObject data = responseObject.getJSONObject("data");
                                mUri = data.getString("url");


                                videoList.clear();
                                videoList.addAll(JSON.parseArray(data.getString("list"), HKVideoItem.class));
                                // An empty list leaves currentClickItemFile at its earlier value,
                                // so the play button can still replay the last segment against the
                                // new URI.
                                if (videoList.size() > 0) {
                                    currentClickItemFile = videoList.get(0);
                                    startPlayback(textureView.getSurfaceTexture(), videoList.get(0).getBeginTime(), videoList.get(0).getEndTime());
                                }
                                gridAdapter.notifyDataSetChanged();
                            } else if (code.equals("5000")) {

                                JSONObject data = responseObject.getJSONObject("data");
                                String stackTrace = data.getString("stackTrace");
                                CodeUtil.showCodeTip(PlaybackActivity.this, code, stackTrace);
                            } else {
                                String msg = responseObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(PlaybackActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(PlaybackActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(PlaybackActivity.this, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();

                        }

                    }
                });
    }

    private void initPlayWindowContainer() {
        frameLayout = findViewById(R.id.frame_layout);
        // A single tap on the video area toggles the landscape title bar. The zoom gesture turns
        // digital zoom on, which frameLayout allows only while playback has succeeded.
        frameLayout.setOnClickListener(new PlayWindowContainer.OnClickListener() {
            @Override
            public void onSingleClick() {
                setRealPlayControlRlVisibility();
            }
        });
        frameLayout.setOnDigitalListener(new PlayWindowContainer.OnDigitalZoomListener() {
            @Override
            public void onDigitalZoomOpen() {
                executeDigitalZoom();
            }
        });
    }

    private void setRealPlayControlRlVisibility() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
                mLandscapeTitleBar.setVisibility(View.GONE);
            } else {
                mLandscapeTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.realplay_play_btn) {
            // While playing, the button stops. With no URI yet it also goes to stopPlay, which
            // does nothing unless playing, so nothing starts without a URI. In every other state
            // it replays the current segment if there is one.
            if (mPlayerStatus == PlayerStatus.SUCCESS || TextUtils.isEmpty(mUri)) {
                stopPlay();
            } else if (currentClickItemFile != null) {
                startPlayback(textureView.getSurfaceTexture(), currentClickItemFile.getBeginTime(), currentClickItemFile.getEndTime());
            }
        } else if (v.getId() == R.id.remote_playback_sound_btn) {
            executeSoundEvent();
        } else if (v.getId() == R.id.remote_playback_pause_btn) {
            executePauseEvent();
        } else if (v.getId() == R.id.fullscreen_button) {

            // This button only goes from portrait to landscape; the landscape title bar's back
            // arrow turns the screen back.
            if (ScreenUtils.isPortrait()) {
                PlaybackActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Turns the player's on-screen time into a seek bar position and begin label, then always
     * schedules itself again, so it runs every 400 ms until cancelUpdateTime removes it. A time of
     * -1 or less skips the update but keeps the loop going.
     */
    private final Runnable mGetOSDTimeTask = new Runnable() {
        @Override
        public void run() {
            long time = mPlayer.getOSDTime();
            if (time > -1) {
                long beginLong = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(currentClickItemFile.getBeginTime());
                long endLong = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(currentClickItemFile.getEndTime());
                // Progress is the elapsed share of the segment in thousandths. For a 10:00:00 to
                // 10:10:00 segment (600000 ms) with on-screen time 10:05:00, that is 300000 * 1000
                // / 600000 = 500, the middle of the bar.
                int progress = (int) ((double) ((time - beginLong) * 1000) / (endLong - beginLong));
                beginTimeTV.setText(dateFormat.format(new Date(time)).substring(11, 19));
                progressSeekbar.setProgress(progress);
            }
            startUpdateTime();
        }
    };

    private void startUpdateTime() {
        // Runs on the main thread through playHintText's handler, so the task can touch views. The
        // view must be attached, or getHandler returns null.
        playHintText.getHandler().postDelayed(mGetOSDTimeTask, 400);
    }

    private void cancelUpdateTime() {
        playHintText.getHandler().removeCallbacks(mGetOSDTimeTask);
    }


    private void timeBucketUIInit(String startTime, String endTime) {
        // For times laid out as yyyy-MM-dd, one separator and then HH:mm:ss, indexes 11 to 18 are
        // the time of day, so the labels show only HH:mm:ss.
        beginTimeTV.setText(startTime.substring(11, 19));
        endTimeTV.setText(endTime.substring(11, 19));
    }

    /**
     * Acts only when playback has succeeded. It resets the labels to the segment bounds, zeroes
     * the bar, stops the position task, clears pause and zoom, shows the play icon and then stops
     * the player.
     */
    private void stopPlay() {
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.IDLE;
            progressBar.setVisibility(View.GONE);
            playHintText.setVisibility(View.VISIBLE);
            playHintText.setText("");
            timeBucketUIInit(currentClickItemFile.getBeginTime(), currentClickItemFile.getEndTime());
            progressSeekbar.setProgress(0);
            cancelUpdateTime();
            resetExecuteState();
            mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
            mPlayer.stopPlay();
        }
    }

    private void initTimeBarView() {
        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release of the thumb seeks; moving the thumb does nothing until then.
                int progress = seekBar.getProgress();
                // Dropping the thumb at the far right end stops playback instead of seeking to the
                // last instant.
                if (progress == 1000) {
                    stopPlay();
                    return;
                }
                if (currentClickItemFile != null) {
                    long startTime = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(currentClickItemFile.getBeginTime());
                    long endTime = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(currentClickItemFile.getEndTime());
                    // avg is milliseconds per bar step, truncated. For a 600000 ms segment it is
                    // 600, so progress 250 seeks to start + 150000 ms, 10:02:30 for a segment
                    // starting at 10:00:00. The truncation can place the target up to about one
                    // second early on long segments.
                    long avg = (endTime - startTime) / 1000;
                    final long trackTime = (progress * avg) + startTime;
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(trackTime));
                    final String finalTime = CalendarUtil.calendarToyyyy_MM_dd_T_HH_mm_SSSZ(c);
                    progressBar.setVisibility(View.VISIBLE);
                    LogUtil.i(TAG, "onSeekBarStopTracking, begin time:" + startTime + " endtime:" + endTime + " avg:" + avg + " MAX:" + 1000 + " tracktime:" + trackTime);
                    // The seek runs off the main thread. The position task is cancelled first so
                    // it cannot move the bar back while seeking. The player gets this activity as
                    // its callback, and a later SUCCESS status starts the task again in
                    // onPlayerStatus.
                    new Thread(() -> {
                        cancelUpdateTime();
                        if (!mPlayer.seekAbsPlayback(finalTime, PlaybackActivity.this)) {
                            // A refused seek is reported as FAILED with the player's last error,
                            // through the same callback that runs its UI work on the main thread.
                            PlaybackActivity.this.onPlayerStatus(Status.FAILED, mPlayer.getLastError());
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Toggles sound. The flag and icon change only when the player accepts the change, so a
     * refused call leaves both as they were.
     */
    private void executeSoundEvent() {
        if (!mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                mSoundOpen = true;
                soundButton.setBackgroundResource(R.drawable.remote_list_soundon_btn_selector);
            }
        } else {
            if (mPlayer.enableSound(false)) {
                mSoundOpen = false;
                soundButton.setBackgroundResource(R.drawable.remote_list_soundoff_btn_selector);
            }
        }
    }

    /**
     * Applies the stored sound choice to a newly started stream rather than toggling it; called on
     * each SUCCESS, so a muted choice lasts across segments.
     */
    private void setSound() {
        if (mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                mSoundOpen = true;
                soundButton.setBackgroundResource(R.drawable.remote_list_soundon_btn_selector);
            }
        } else {
            if (mPlayer.enableSound(false)) {
                mSoundOpen = false;
                soundButton.setBackgroundResource(R.drawable.remote_list_soundoff_btn_selector);
            }
        }
    }

    /**
     * Toggles pause and resume. The flag and icon change only if the player call returns true.
     */
    private void executePauseEvent() {
        if (!mPausing) {
            if (mPlayer.pause()) {
                mPausing = true;
                pauseButton.setBackgroundResource(R.drawable.remote_list_play_btn_selector);
            }
        } else {
            if (mPlayer.resume()) {
                mPausing = false;
                pauseButton.setBackgroundResource(R.drawable.ez_remote_list_pause_btn_selector);
            }
        }
    }

    /**
     * Opening installs a pinch listener that passes each rectangle change to the player and shows
     * the scale, starting at 1.0X. Closing removes the listener, hides the scale and closes zoom
     * in the player. A pinch below 1x calls this method again, which takes the closing branch.
     */
    private void executeDigitalZoom() {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
        }
        if (!mDigitalZooming) {
            frameLayout.setOnScaleChangeListener(new PlayWindowContainer.OnDigitalScaleChangeListener() {
                @Override
                public void onDigitalScaleChange(float scale) {
                    Log.i(TAG, "onDigitalScaleChange scale = " + scale);
                    if (scale < 1f && mDigitalZooming) {
                        // 缩放小于1时关闭数字放大
                        executeDigitalZoom();
                    }
                    if (scale >= 1f) {
                        digitalScaleText.setText(MessageFormat.format("{0}X", decimalFormat.format(scale)));
                    }
                }

                @Override
                public void onDigitalRectChange(CustomRect oRect, CustomRect curRect) {
                    mPlayer.openDigitalZoom(oRect, curRect);
                }
            });
            mDigitalZooming = true;
            digitalScaleText.setVisibility(View.VISIBLE);
            digitalScaleText.setText(MessageFormat.format("{0}X", decimalFormat.format(1.0)));
        } else {
            mDigitalZooming = false;
            digitalScaleText.setVisibility(View.GONE);
            frameLayout.setOnScaleChangeListener(null);
            mPlayer.closeDigitalZoom();
        }
    }


    /**
     * Returns pause and zoom to their off state before a stop, so the next playback starts plain.
     * It also blocks the zoom gesture until a new SUCCESS allows it again.
     */
    private void resetExecuteState() {
        if (mPausing) {
            mPausing = false;
            pauseButton.setBackgroundResource(R.drawable.ez_remote_list_pause_btn_selector);
        }
        if (mDigitalZooming) {
            executeDigitalZoom();
        }
        // 播放成功才可以数字放大
        frameLayout.setAllowOpenDigitalZoom(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the orientation for the single-tap toggle, then lays out the views for it.
        mOrientation = newConfig.orientation;
        layoutViews();
    }

    private void layoutViews() {
        // Changes the height field of frameLayout's existing layout params, 250 dp in portrait and
        // screen height minus 20 dp in landscape.
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        //竖屏
        if (ScreenUtils.isPortrait()) {
            showSystemUI();
            layoutParams.height = SizeUtils.dp2px(250);
            topBarLayout.setVisibility(View.VISIBLE);
            mLandscapeTitleBar.setVisibility(View.GONE);
            showOrHideControlArea(true);
        } else if (ScreenUtils.isLandscape())
        //横屏
        {
            hideSystemUI();
            topBarLayout.setVisibility(View.GONE);
            mLandscapeTitleBar.setVisibility(View.VISIBLE);
            showOrHideControlArea(false);
            layoutParams.height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(20);
        }
    }

    /**
     * Hides or shows the same group of controls and the segment grid, so landscape shows only the
     * video and its title bar.
     */
    private void showOrHideControlArea(boolean isShow) {
        int visibility = View.GONE;
        if (isShow) visibility = View.VISIBLE;
        soundButton.setVisibility(visibility);
        pauseButton.setVisibility(visibility);
        mRealPlayBtn.setVisibility(visibility);
        decodeSwitch.setVisibility(visibility);
        smartSwitch.setVisibility(visibility);
        mFullscreenButton.setVisibility(visibility);
        flowLayout.setVisibility(visibility);
        recyclerView.setVisibility(visibility);
    }


    private void hideSystemUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        final View decorView = getWindow().getDecorView();
        // Low profile, hidden navigation, fullscreen and immersive sticky together keep the bars
        // hidden; a swipe shows them for a short time only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the nav bar and status bar
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // The window fullscreen flag is added as well, so the status bar also stays hidden below
        // KitKat, where the flags above are not set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (textureView.isAvailable()) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable");
            // Calls the surface callback by hand, because the texture is still available after a
            // pause and no real callback would come; this restarts a playback stopped in onPause.
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (textureView.isAvailable()) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed");
            // The texture still exists at this point, so the destroy callback is called directly
            // to stop playback, keeping the segment for onResume.
            onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    /**
     * 开始回放
     *
     * @param beginTime 回放开始时间(ISO8601 表示法)
     * @param endTime   回放结束时间(ISO8601 表示法)
     */

    private void startPlayback(SurfaceTexture surface, String beginTime, String endTime) {
        // LOADING is set before anything else, so the switches lock and the play button will not
        // start a second load while this one runs.
        mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        timeBucketUIInit(beginTime, endTime);
        progressSeekbar.setProgress(0);
        playHintText.setVisibility(View.GONE);
        // The surface is handed over on the calling thread before the background start, so the
        // player draws into the current texture.
        mPlayer.setSurfaceTexture(surface);
        // The blocking start runs off the main thread. A false return is reported as FAILED with
        // the player's last error. Success and later events come through onPlayerStatus.
        new Thread(() -> {
            if (!mPlayer.startPlayback(mUri, // 回放URI
                    beginTime, // 回放开始时间(ISO8601 表示法)
                    endTime, // 回放结束时间(ISO8601 表示法)
                    PlaybackActivity.this)) { // 回放状态、异常回调
                onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, mPlayer.getLastError());
            }
        }).start();
    }

    @Override
    public void onPlayerStatus(final Status status, final int errorCode) {
        Log.d(TAG, "onPlayerStatus: 画面回调回来了");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // 数字放大回放成功才可以数字放大
                frameLayout.setAllowOpenDigitalZoom(status == Status.SUCCESS);
                switch (status) {
                    case SUCCESS:
                        mPlayerStatus = PlayerStatus.SUCCESS;
                        playHintText.setVisibility(View.GONE);
                        startUpdateTime();
                        // Each new stream starts with sound in the player's default state, so the
                        // stored choice is applied again here.
                        setSound();
                        mRealPlayBtn.setBackgroundResource(R.drawable.play_stop_selector);
                        textureView.setKeepScreenOn(true);
                        break;
                    case FAILED:
                        mPlayerStatus = PlayerStatus.FAILED;
                        mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
                        playHintText.setVisibility(View.VISIBLE);
                        // The error code is shown in hex, so 255 appears as ff.
                        playHintText.setText(MessageFormat.format("回放失败，错误码：{0}", Integer.toHexString(errorCode)));
                        break;
                    case EXCEPTION:
                        mPlayerStatus = PlayerStatus.EXCEPTION;
                        Log.d(TAG, "onPlayerStatus: 取流出现异常了");
                        mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
                        // After a stream exception the player is stopped here. The position task
                        // is not cancelled, so it keeps polling until a surface loss or a later
                        // stop cancels it.
                        mPlayer.stopPlay();
                        playHintText.setVisibility(View.VISIBLE);
                        playHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode)));
                        break;
                    case FINISH:
                        mPlayerStatus = PlayerStatus.FINISH;
                        mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
                        // At the end of a segment only the position task stops; the bar keeps its
                        // last position.
                        cancelUpdateTime();
                        break;
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only a playback stopped for surface loss is restarted, on the same segment from its
        // start. The first texture does nothing, since the record query's reply starts the first
        // playback.
        if (mPlayerStatus == PlayerStatus.STOPPING) {
            startPlayback(textureView.getSurfaceTexture(), currentClickItemFile.getBeginTime(), currentClickItemFile.getEndTime());
            Log.d(TAG, "onSurfaceTextureAvailable: startPlayback");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // onPause calls this by hand while the texture still exists. Only a running playback is
        // stopped. Marking it STOPPING lets onSurfaceTextureAvailable restart it, and a later real
        // destroy callback finds STOPPING and stops nothing more. The position task stops in any
        // state, as it may still run after a stream exception.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay");
        }
        cancelUpdateTime();
        // Returning false tells TextureView that the SurfaceTexture is not released here.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
