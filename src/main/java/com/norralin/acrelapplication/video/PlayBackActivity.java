/*
 * Plays back one day of recorded camera video with the EZUIKit player and shows the recordings on
 * a seekable timeline. onCreate reads the app key, access token and base URL from the launching
 * intent and initialises the kit. refreshPlay then builds a URL with begin and end times for the
 * day shown in dateEdit and hands it to the player. The player calls back into this activity:
 * onPrepared fills the timeline and starts play, onPlayTime moves the timeline, and dragging the
 * timeline seeks. The dateEdit text is shared state, since the picker reads its initial value from
 * it and every change to it reloads playback.
 */
package com.norralin.acrelapplication.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.EZUIErrorCodeUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.openapi.bean.EZRecordFile;
import com.videogo.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Implements the player callback so that preparePlay can register this same instance, and so that
 * prepare, progress and failure events land in the methods below.
 */
public class PlayBackActivity extends BaseActivity implements View.OnClickListener, EZUIPlayer.EZUIPlayerCallBack {

    private static final String TAG = "PlayBackActivity";
    private ImageButton mBtnPlay;
    private EZUIPlayer mEZUIPlayer;
    /**
     * Rebuilt in onPrepared from the player's record list, with one region per recording file.
     */
    private ArrayList<TimerShaftRegionItem> mTimeShaftItems;
    private TimerShaftBar mTimerShaftBar;

    private QMUITopBarLayout topBar;
    private String appkey;
    private String accesstoken;
    /**
     * Holds the base URL plus the current day's begin/end query, and is rewritten by each
     * refreshPlay call.
     */
    private String playUrl;
    /**
     * Keeps the URL exactly as received, so that repeated date changes append one query to the
     * base instead of stacking queries.
     */
    private String basePlayUrl;
    private String mGlobalAreaDomain;

    private EditText dateEdit;
    private EditText startEdit;
    private EditText endEdit;
    private TimePickerView datePickerView;
    private TimePickerView startTime;
    private TimePickerView endTime;

    /**
     * Used both to write dateEdit and to parse it back in strToCal, so the displayed text must
     * stay in this pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    // 标记，指示是否继续播放，可通过停止播放和重新开始播放进行状态修改
    private boolean isResumePlay = false;

    /**
     * Logs each message and then falls back to the default Handler handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            super.handleMessage(msg);
        }
    };

    /**
     * The extra keys, including the "AccessToekn" spelling, must match the keys that onCreate
     * reads, or the activity finishes at once for missing values.
     */
    public static void startPlayBackActivity(Context context, String appkey, String accesstoken, String play_url) {
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra("AppKey", appkey);
        intent.putExtra("AccessToekn", accesstoken);
        intent.putExtra("play_url", play_url);
        context.startActivity(intent);
    }

    /**
     * Targets PlayActivity rather than this class, and adds a fourth extra holding the global area
     * domain.
     */
    public static void startPlayActivityGlobal(Context context, String appkey, String accesstoken, String play_url, String mGlobalAreanDomain) {
        Intent intent = new Intent(context, PlayActivity.class);
        intent.putExtra("AppKey", appkey);
        intent.putExtra("AccessToekn", accesstoken);
        intent.putExtra("play_url", play_url);
        intent.putExtra("global_arean_domain", mGlobalAreanDomain);
        context.startActivity(intent);
    }

    private void initTopbar() {
        // The title is the shared Consts.recordName followed by the playback string.
        topBar.setTitle(Consts.recordName + getString(R.string.playback));

        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared record name before leaving, so a later screen does not reuse
                // it in its title.
                Consts.recordName = "";
                finish();
            }
        });

    }

    /**
     * Parses timeStr with the given format and returns a Calendar set to that moment. The text
     * must match the format, for example the dateEdit text against dateFormat.
     */
    public Calendar strToCal(String timeStr, SimpleDateFormat format) {
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        return cal;
    }

    /**
     * Month indexes are zero based, so 0 is January and 11 is December, which limits selection to
     * the whole of 2010 through 2030. The picker opens on the date parsed from dateEdit, so
     * dateEdit must hold text before this runs.
     */
    public void initPickView() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(2010, 0, 1);
        endDate.set(2030, 11, 31);
        datePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writing the picked date into dateEdit fires the TextWatcher added in onCreate,
                // which reloads playback for that day.
                dateEdit.setText(dateFormat.format(date));
            }
        })
                .setDate(strToCal(dateEdit.getText().toString(), dateFormat))
                .setRangDate(startDate, endDate)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //保持亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);

        QMUIStatusBarHelper.translucent(this);
        topBar = findViewById(R.id.topbar_playback);

        dateEdit = findViewById(R.id.dateEdit);
        // Today's date is filled in before initPickView parses it. It is also set before the
        // TextWatcher is attached, so this first assignment does not call refreshPlay while
        // mEZUIPlayer is still null.
        dateEdit.setText(dateFormat.format(new Date()));
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击事件
                if (FastClickUtil.isFastClick(v, 500)) return;
                // Reached only when FastClickUtil does not report a repeat click within 500 ms, so
                // a double tap does not open the picker twice.
                datePickerView.show(v, false);
            }
        });

        initTopbar();
        initPickView();

        LogUtil.d(TAG, "onCreate");

        Intent intent = getIntent();
        appkey = intent.getStringExtra("AppKey");
        accesstoken = intent.getStringExtra("AccessToekn");
        playUrl = intent.getStringExtra("play_url");
        basePlayUrl = playUrl;
        mGlobalAreaDomain = intent.getStringExtra("global_arean_domain");

        // If any value is missing the activity finishes before the player is looked up.
        // mEZUIPlayer then stays null, which is why onStop and onDestroy check for null.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(playUrl)) {
            Toast.makeText(this, "appkey,accesstoken or playUrl is null", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mBtnPlay = findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);
        // back_stop is the icon shown while video plays, and onClick switches to back_play when
        // paused.
        mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_stop));

        mTimerShaftBar = findViewById(R.id.timershaft_bar);
        mTimerShaftBar.setTimerShaftLayoutListener(new TimerShaftBar.TimerShaftBarListener() {
            @Override
            public void onTimerShaftBarPosChanged(Calendar calendar) {
                Log.d(TAG, "onTimerShaftBarPosChanged " + calendar.getTime().toString());
                // Dragging the timeline seeks playback to the calendar position chosen on the bar.
                mEZUIPlayer.seekPlayback(calendar);
            }

            @Override
            public void onTimerShaftBarDown() {

            }
        });

        // 关键，设置appkey和accesstoken
        EZUIKit.initWithAppKey(getApplication(), appkey);
        // The key and token must be set before refreshPlay gives the player a URL.
        EZUIKit.setAccessToken(accesstoken);

        mEZUIPlayer = findViewById(R.id.player_ui);
        // The progress bar built below is shown by the player while it loads.
        mEZUIPlayer.setLoadingView(initProgressBar());
        //关键，设置播放URL
        refreshPlay();

        // Attached only after the first refreshPlay, so every later edit, including a picker
        // selection, reloads playback for the new day.
        dateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPlay();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 按所选日期拼接当天的回放时间段
    private void refreshPlay(){
        Pattern pattern = Pattern.compile("[^0-9]");
        // Every non-digit is stripped from the date text and a time of day is appended. Text whose
        // digits read yyyyMMdd gives begin yyyyMMdd000000 and end yyyyMMdd235959, which covers the
        // whole day.
        String beginTime = pattern.matcher(dateEdit.getText().toString()).replaceAll("") + "000000";
        String endTime = pattern.matcher(dateEdit.getText().toString()).replaceAll("") + "235959";
        playUrl = basePlayUrl + "?begin=" + beginTime + "&end=" + endTime;
        preparePlay();
    }

    private void preparePlay() {
        // The callback is registered again before each URL change, so that prepare and failure
        // events for the new URL reach this activity.
        mEZUIPlayer.setCallBack(this);
        try {
            mEZUIPlayer.setUrl(playUrl);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.string_url_error, Toast.LENGTH_SHORT).show();
        }
    }

    // 初始化loadingview
    private ProgressBar initProgressBar() {
        ProgressBar mProgressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the spinner, which assumes the player lays out the loading view with
        // RelativeLayout parameters.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Playback restarts only when onStop recorded that the player was active, and the flag is
        // cleared so that this happens once per stop.
        if (isResumePlay) {
            isResumePlay = false;
            mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_stop));
            mEZUIPlayer.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mEZUIPlayer == null) {
            return;
        }
        Log.d(TAG, "onStop + " + mEZUIPlayer.getStatus());
        // 状态2为停止，4为暂停
        if (mEZUIPlayer.getStatus() != 2 &&
                mEZUIPlayer.getStatus() != 4) {
            isResumePlay = true;
        }
        mEZUIPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mEZUIPlayer == null) {
            return;
        }
        // 关键，在activity销毁的时候调用releasePlayer()
        mEZUIPlayer.releasePlayer();
    }

    @Override
    public void onPlaySuccess() {
        Log.d(TAG, "onPlaySuccess");
        // The timeline is told to refresh its play time from the player once playback succeeds,
        // and the icon returns to the playing state.
        mTimerShaftBar.setRefereshPlayTimeWithPlayer();
        mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_stop));
    }

    @Override
    public void onPlayFail(EZUIError error) {
        // Maps the player's error string to a string resource for the toast. UE105 and unlisted
        // codes instead look up the internal error code through EZUIErrorCodeUtil, and show the
        // generic resource when that lookup returns an empty value.
        String err = error.getErrorString();
        switch (err) {
            case "UE001":
                Toast.makeText(this, R.string.UE001, Toast.LENGTH_SHORT).show();
                break;
            case "UE002":
                Toast.makeText(this, R.string.UE002, Toast.LENGTH_SHORT).show();
                break;
            case "UE004":
                Toast.makeText(this, R.string.UE004, Toast.LENGTH_SHORT).show();
                break;
            case "UE005":
                Toast.makeText(this, R.string.UE005, Toast.LENGTH_SHORT).show();
                break;
            case "UE006":
                Toast.makeText(this, R.string.UE006, Toast.LENGTH_SHORT).show();
                break;
            case "UE007":
                Toast.makeText(this, R.string.UE007, Toast.LENGTH_SHORT).show();
                break;
            case "UE101":
                Toast.makeText(this, R.string.UE101, Toast.LENGTH_SHORT).show();
                break;
            case "UE102":
                Toast.makeText(this, R.string.UE102, Toast.LENGTH_SHORT).show();
                break;
            case "UE103":
                Toast.makeText(this, R.string.UE103, Toast.LENGTH_SHORT).show();
                break;
            case "UE104":
                Toast.makeText(this, R.string.UE104, Toast.LENGTH_SHORT).show();
                break;
            case "UE105":
                String UE105Str = EZUIErrorCodeUtil.getCodeStr(String.valueOf(error.getInternalErrorCode()));
                if (TextUtils.isEmpty(UE105Str)) {
                    Toast.makeText(this, R.string.UE105, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, UE105Str, Toast.LENGTH_SHORT).show();
                }
                break;
            case "UE106":
                Toast.makeText(this, R.string.UE106, Toast.LENGTH_SHORT).show();
                break;
            case "UE107":
                Toast.makeText(this, R.string.UE107, Toast.LENGTH_SHORT).show();
                break;
            case "UE108":
                Toast.makeText(this, R.string.UE108, Toast.LENGTH_SHORT).show();
                break;
            case "UE109":
                Toast.makeText(this, R.string.UE109, Toast.LENGTH_SHORT).show();
                break;
            case "UE110":
                Toast.makeText(this, R.string.UE110, Toast.LENGTH_SHORT).show();
                break;
            default:
                String codeStr = EZUIErrorCodeUtil.getCodeStr(String.valueOf(error.getInternalErrorCode()));
                if (TextUtils.isEmpty(codeStr)) {
                    Toast.makeText(this, R.string.OUE, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, codeStr, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * 回放     尺寸变化
     */
    @Override
    public void onVideoSizeChange(int width, int height) {
        Log.d(TAG, "onVideoSizeChange");
    }

    /**
     * 回放     准备完成
     */
    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        // 增加时间轴的初始化
        ArrayList<EZRecordFile> mlist = (ArrayList<EZRecordFile>) mEZUIPlayer.getPlayList();
        if (mlist != null && mlist.size() > 0) {
            mTimeShaftItems = new ArrayList<>();
            for (int i = 0; i < mlist.size(); i++) {
                TimerShaftRegionItem timeShaftItem = new TimerShaftRegionItem(mlist.get(i).getStartTime(), mlist.get(i).getEndTime(), mlist.get(i).getRecType());
                mTimeShaftItems.add(timeShaftItem);
            }
            mTimerShaftBar.setTimeShaftItems(mTimeShaftItems);
        }
        // 关键，调用播放器的开始播放接口
        mEZUIPlayer.startPlay();
    }

    /**
     * 回放     播放时间回调
     */
    @Override
    public void onPlayTime(Calendar calendar) {
        Log.d(TAG, "onPlayTime calendar");
        // Null play times are ignored, so the timeline keeps its last position.
        if (calendar != null) {
            Log.d(TAG, "onPlayTime calendar = " + calendar.getTime().toString());
            mTimerShaftBar.setPlayCalendar(calendar);
        }
    }

    /**
     * 回放     播放完成
     */
    @Override
    public void onPlayFinish() {
        Log.d(TAG, "onPlayFinish");
    }

    @Override
    public void onClick(View view) {
        //防重复点击事件
        if (FastClickUtil.isFastClick(view, 500)) return;

        if (view == mBtnPlay) {
            // 状态3为播放中，4为暂停，2为停止
            if (mEZUIPlayer.getStatus() == 3) {
                mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_play));
                mEZUIPlayer.pausePlay();
            } else if (mEZUIPlayer.getStatus() == 4) {
                mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_stop));
                mEZUIPlayer.resumePlay();
            } else if (mEZUIPlayer.getStatus() == 2) {
                mBtnPlay.setImageDrawable(getResources().getDrawable(R.mipmap.back_stop));
                mEZUIPlayer.startPlay();
            }
        }
    }
}
