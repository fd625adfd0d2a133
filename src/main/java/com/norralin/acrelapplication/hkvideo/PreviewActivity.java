/*
 * Plays a live camera stream in a TextureView through HikVideoPlayer and adds snapshot, recording,
 * sound, stream quality, digital zoom, pan-tilt control and two-way talk around it. The camera
 * index code from the Intent is posted to a server, which returns a play URL. startRealPlay passes
 * that URL to the player on a worker thread, and the player's status callback then updates the
 * buttons and popups on the UI thread. The field mPlayerStatus is the state every action checks:
 * LOADING while starting, SUCCESS while playing, STOPPING while the surface is gone or the
 * activity is stopped, and IDLE, FAILED or EXCEPTION otherwise. Orientation changes re-lay out the
 * play area and reopen or close the talk and pan-tilt popups.
 */
package com.norralin.acrelapplication.hkvideo;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.hikvision.open.app.PlayerStatus;
import com.hikvision.open.hikvideoplayer.CustomRect;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.videogo.util.LogUtil;
import com.videogo.util.RotateViewUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;
import com.videogo.widget.RingView;
import com.videogo.widget.TitleBar;
import com.ypx.imagepicker.utils.PBitmapUtils;
import com.ypx.imagepicker.utils.PSingleMediaScanner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;

import okhttp3.Call;

/**
 * Listens to its own buttons, to player and voice-talk callbacks, and to its TextureView's surface
 * life cycle, so one instance ties starting and stopping the player to the surface being present.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener, HikVideoPlayerCallback,
        TextureView.SurfaceTextureListener, HikVideoPlayerCallback.VoiceTalkCallback, View.OnTouchListener {

    private static final String TAG = "PreviewActivity";
    /**
     * Camera id read from the Intent extra "cameraIndexCode" in initUI and sent with every server
     * request for preview, talk and pan-tilt.
     */
    private String cameraIndexCode;
    private String cameraName;
    /**
     * Preview URL returned by the server and passed to the player by startRealPlay. The play
     * button starts playback only when this is non-empty.
     */
    private String mUri;
    /**
     * Talk URL set by getTalkUrl and used when the talkback button is pressed down.
     */
    private String talkUri;
    /**
     * Wanted sound state. setSound reapplies it to the player each time playback succeeds, so a
     * muted stream stays muted after a restart.
     */
    private boolean mSoundOpen = true;
    private QMUITopBarLayout topBarLayout;


    protected TextureView textureView;
    protected ProgressBar progressBar;
    protected TextView playHintText;
    protected TextView digitalScaleText;
    /**
     * Set only after startRecord returns true and cleared when executeRecordEvent stops recording.
     * resetExecuteState reads it to end a recording before playback stops.
     */
    private boolean mRecording = false;
    /**
     * Path given to startRecord, so the media scan after a stop refers to the file that was
     * actually written.
     */
    private String mRecordFile;
    /**
     * True while digital zoom is on. executeDigitalZoom flips it, and resetExecuteState uses it to
     * turn zoom off when playback stops.
     */
    private boolean mDigitalZooming = false;

    protected SwitchCompat decodeSwitch;
    protected SwitchCompat smartSwitch;

    private HikVideoPlayer mPlayer;
    protected PlayWindowContainer frameLayout;

    private RelativeLayout mRealPlayPlayRl = null;
    private LinearLayout mRealPlayControlRl = null;
    private ImageButton mRealPlayBtn = null;
    private ImageButton mRealPlaySoundBtn = null;
    private Button mRealPlayQualityBtn = null;
    private ImageButton mFullscreenButton = null;
    private TitleBar mLandscapeTitleBar = null;
    private HorizontalScrollView mRealPlayOperateBar = null;
    private LinearLayout mRealPlayPtzBtnLy = null;
    private LinearLayout mRealPlayTalkBtnLy = null;
    private LinearLayout mRealPlayCaptureBtnLy = null;
    private LinearLayout mRealPlayRecordContainerLy = null;
    private ImageButton mRealPlayPtzBtn = null;
    private ImageButton mRealPlayTalkBtn = null;
    private ImageButton mRealPlayCaptureBtn = null;
    private View mRealPlayRecordContainer = null;
    private ImageButton mRealPlayRecordBtn = null;
    private ImageButton mRealPlayRecordStartBtn = null;
    private RotateViewUtil mRecordRotateViewUtil = null;
    private ImageView mRealPlayPtzDirectionIv = null;

    private PopupWindow mQualityPopupWindow = null;
    private PopupWindow mPtzPopupWindow = null;
    private LinearLayout mPtzControlLy = null;

    private PopupWindow mTalkPopupWindow = null;
    private RingView mTalkRingView = null;
    private Button mTalkBackControlBtn = null;

    /**
     * Stream type sent to the server: 0 for the main stream and 1 for the other one.
     * setQualityMode compares against it, so initData has to set it before the user can pick a
     * quality.
     */
    private Integer mStream = null;

    /**
     * Playback state. It becomes LOADING in startRealPlay, SUCCESS, FAILED or EXCEPTION in
     * onPlayerStatus, STOPPING in onStop or when the surface is destroyed, and IDLE again in
     * stopRealPlay.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    private CheckTextButton mFullScreenTitleBarBackBtn;

    /**
     * True from the talk button press until handleVoiceTalkStoped. updateTalkUI opens the talk
     * popup only while it is set, and the landscape title bar stays hidden while it is set.
     */
    private boolean mIsOnTalk = false;
    /**
     * Orientation as last reported to onConfigurationChanged. The popup and capture updates read
     * this field, while setRealPlaySvLayout and updateOperatorUI ask ScreenUtils for the current
     * screen instead.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mForceOrientation = 0;
    /**
     * Set while the pan-tilt popup is open. closePtzPopupWindow clears it, so a popup that is
     * closed on rotation to landscape is not reopened on return to portrait.
     */
    private boolean mIsOnPtz = false;
    /**
     * Tick counter read by updateRealPlayUI. The control area is hidden only when the counter
     * equals exactly 5, and the counter then restarts at 0.
     */
    private int mControlDisplaySec = 0;

    private RelativeLayout mRealPlayCaptureRl = null;
    private RelativeLayout.LayoutParams mRealPlayCaptureRlLp = null;
    private ImageView mRealPlayCaptureIv = null;
    private ImageView mRealPlayCaptureWatermarkIv = null;
    /**
     * Tick counter read by updateCaptureUI. At 4 or more, the capture thumbnail is reset by
     * initCaptureUI.
     */
    private int mCaptureDisplaySec = 0;
    private LinearLayout mRealPlayRecordLy = null;
    private ImageView mRealPlayRecordIv = null;
    private TextView mRealPlayRecordTv = null;
    /**
     * Read by updateOperatorUI and updateRealPlayUI to pick the record buttons and to blink the
     * record time. It is a separate flag from mRecording.
     */
    private boolean isRecording = false;
    private String mRecordTime = null;
    /**
     * Seconds shown by updateRecordTime as minutes and seconds.
     */
    private int mRecordSecond = 0;
    /**
     * Created on the first digital zoom and reused afterwards. It formats the zoom scale with one
     * decimal place.
     */
    private DecimalFormat decimalFormat;


    /**
     * Order matters here. Views and listeners are set up first. The player is then created and
     * given the initial decode and smart-detect switch states, initUI fills the titles, and
     * initData last sends the request for the play URL. The switch listeners use mPlayer, which is
     * assigned here before any user can toggle a switch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.setContentView(R.layout.activity_hkvideo_preview);
        initView();
        initPlayWindowContainer();
        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        mPlayer.setHardDecodePlay(decodeSwitch.isChecked());
        mPlayer.setSmartDetect(smartSwitch.isChecked());
        initUI();
        initData();
    }

    /**
     * Looks up every view, wires the decode and smart-detect switches, and registers this activity
     * as the surface listener so playback can follow the TextureView's surface. initTopBar runs
     * first because initUI later needs the landscape title bar. The talk button starts disabled
     * and is enabled by setRealPlaySuccessUI.
     */
    private void initView() {
        initTopBar();
        textureView = findViewById(R.id.texture_view);
        progressBar = findViewById(R.id.progress_bar);
        playHintText = findViewById(R.id.result_hint_text);
        digitalScaleText = findViewById(R.id.digital_scale_text);

        mRealPlayPlayRl = findViewById(R.id.play_rl);
        mRealPlayControlRl = findViewById(R.id.realplay_control_rl);
        mRealPlayBtn = findViewById(R.id.realplay_play_btn);
        mRealPlaySoundBtn = findViewById(R.id.realplay_sound_btn);
        mRealPlayQualityBtn = findViewById(R.id.realplay_quality_btn);
        mFullscreenButton = findViewById(R.id.fullscreen_button);
        mRealPlayOperateBar = findViewById(R.id.ezopen_realplay_operate_bar);
        mRealPlayPtzBtnLy = findViewById(R.id.realplay_ptz_btn_ly);
        mRealPlayTalkBtnLy = findViewById(R.id.realplay_talk_btn_ly);
        mRealPlayCaptureBtnLy = findViewById(R.id.realplay_previously_btn_ly);
        mRealPlayRecordContainerLy = findViewById(R.id.realplay_video_container_ly);
        mRealPlayTalkBtn = findViewById(R.id.realplay_talk_btn);
        //拍照按钮
        mRealPlayCaptureBtn = findViewById(R.id.realplay_previously_btn);
        mRealPlayRecordContainer = findViewById(R.id.realplay_video_container);
        //录制视频按钮
        mRealPlayRecordBtn = findViewById(R.id.realplay_video_btn);
        mRealPlayRecordStartBtn = findViewById(R.id.realplay_video_start_btn);
        mRealPlayPtzBtn = findViewById(R.id.realplay_ptz_btn);
        mRealPlayTalkBtn.setEnabled(false);
        mRealPlayCaptureRl = findViewById(R.id.realplay_capture_rl);
        mRealPlayCaptureRlLp = (RelativeLayout.LayoutParams) mRealPlayCaptureRl.getLayoutParams();
        mRealPlayCaptureIv = findViewById(R.id.realplay_capture_iv);
        mRealPlayCaptureWatermarkIv = findViewById(R.id.realplay_capture_watermark_iv);
        mRealPlayRecordLy = findViewById(R.id.realplay_record_ly);
        mRealPlayRecordIv = findViewById(R.id.realplay_record_iv);
        mRealPlayRecordTv = findViewById(R.id.realplay_record_tv);
        mRealPlayPtzDirectionIv = findViewById(R.id.realplay_ptz_direction_iv);

        decodeSwitch = findViewById(R.id.decode_switch);
        smartSwitch = findViewById(R.id.smart_switch);
        decodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While a stream is loading or playing, the change is undone at once. The player
                // receives a new hardware-decode value only in the other states.
                if (mPlayerStatus == PlayerStatus.LOADING || mPlayerStatus == PlayerStatus.SUCCESS) {
                    decodeSwitch.setChecked(!isChecked);
                } else {
                    mPlayer.setHardDecodePlay(isChecked);
                }
            }
        });
        smartSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the decode switch: smart detection reaches the player only when no
                // stream is loading or playing.
                if (mPlayerStatus == PlayerStatus.LOADING || mPlayerStatus == PlayerStatus.SUCCESS) {
                    smartSwitch.setChecked(!isChecked);
                } else {
                    mPlayer.setSmartDetect(isChecked);
                }
            }
        });
        // From here on, the TextureView calls onSurfaceTextureAvailable and
        // onSurfaceTextureDestroyed, which restart and stop playback.
        textureView.setSurfaceTextureListener(this);

        mRealPlayOperateBar.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the camera id and name from the Intent and shows the name in both title bars. It also
     * runs again from handlePlaySuccess, so the Intent is read again and the landscape layout is
     * reapplied after each successful start.
     */
    private void initUI() {
        cameraIndexCode = getIntent().getStringExtra("cameraIndexCode");
        cameraName = getIntent().getStringExtra("cameraName");
        topBarLayout.setTitle(cameraName);
        mLandscapeTitleBar.setTitle(cameraName);

        // 如果activity的屏幕默认显示为横屏，则按照横屏进行布局
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOperatorUI();
        } else { // 竖屏时隐藏全屏控制栏
            mLandscapeTitleBar.setVisibility(View.GONE);
        }

    }

    /**
     * The stop and fail states look the same: the play icon is shown and the capture, record,
     * pan-tilt and talk buttons are disabled.
     */
    private void setRealPlayStopUI() {
        mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
        mRealPlayCaptureBtn.setEnabled(false);
        mRealPlayRecordBtn.setEnabled(false);

        mRealPlayPtzBtn.setEnabled(false);
        mRealPlayTalkBtn.setEnabled(false);

    }

    /**
     * Same button state as setRealPlayStopUI. It is called from onPlayerStatus on FAILED and
     * EXCEPTION.
     */
    private void setRealPlayFailUI() {
        mRealPlayBtn.setBackgroundResource(R.drawable.play_play_selector);
        mRealPlayCaptureBtn.setEnabled(false);
        mRealPlayRecordBtn.setEnabled(false);

        mRealPlayPtzBtn.setEnabled(false);
        mRealPlayTalkBtn.setEnabled(false);

    }

    /**
     * Shows the stop icon on the play button and enables every action that needs a running stream.
     */
    private void setRealPlaySuccessUI() {
        mRealPlayBtn.setBackgroundResource(R.drawable.play_stop_selector);
        mRealPlayCaptureBtn.setEnabled(true);
        mRealPlayRecordBtn.setEnabled(true);

        mRealPlayPtzBtn.setEnabled(true);
        mRealPlayTalkBtn.setEnabled(true);
    }

    /**
     * A single tap on the play area toggles the landscape title bar, and the zoom gesture reported
     * by the container turns digital zoom on or off. onPlayerStatus enables that gesture through
     * setAllowOpenDigitalZoom only when the status is SUCCESS.
     */
    private void initPlayWindowContainer() {
        frameLayout = findViewById(R.id.frame_layout);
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
    /**
     * Starts on the main stream (type 0) with the matching label and asks the server for its play
     * URL. Playback begins when that response arrives.
     */
    public void initData(){
        mStream = 0;
        mRealPlayQualityBtn.setText(R.string.video_quality_main);
        preview(mStream);
    }

    /*头部标题栏*/
    private void initTopBar() {
        topBarLayout = findViewById(R.id.topbar_playhk);
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than IDLE goes through stopRealPlay, which does something only
                // in SUCCESS. The stop UI is set either way.
                if (mPlayerStatus != PlayerStatus.IDLE) {
                    stopRealPlay();
                    setRealPlayStopUI();
                }
                finish();
            }
        });

        mLandscapeTitleBar = findViewById(R.id.title_bar_landscape);
        mLandscapeTitleBar.setStyle(
                Color.rgb(255, 255, 255),
                getResources().getDrawable(R.color.dark_bg_70p),
                getResources().getDrawable(R.drawable.message_back_selector)
        );
        // The activity's onTouch consumes events on this bar only when the bar's id is
        // realplay_full_operate_bar.
        mLandscapeTitleBar.setOnTouchListener(this);
        mLandscapeTitleBar.addLeftButton(getResources().getDrawable(R.drawable.common_title_back_selector), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Reached by a single tap on the play area. In portrait it does nothing; in landscape it shows
     * or hides the landscape title bar.
     */
    private void setRealPlayControlRlVisibility() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            if (mLandscapeTitleBar.getVisibility() == View.VISIBLE) {
                mLandscapeTitleBar.setVisibility(View.GONE);
            } else {
                mLandscapeTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the camera id and stream type to /callPostApiGetPreviewURLS. The base URL and access
     * token come from shared preferences and default to an empty string when unset. The response
     * language is "english" or "chinese", following the app language. Code "200" stores data.url
     * in mUri and starts playback unless a stream is already playing. Code "5000" shows the
     * server's stackTrace through CodeUtil. Any other code shows msg, or only the code when msg is
     * empty.
     */
    public void preview(Integer streamType) {
        String baseUrl = ((String) SharedPreferencesUtils.getParam(this,"baseUrl",""));
        String token = ((String) SharedPreferencesUtils.getParam(this,"accessToken",""));
        String languageStr;
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        OkHttpUtils.post()
                .url(baseUrl+"/callPostApiGetPreviewURLS")
                .addHeader("Authorization",token)
                .addHeader("response-lang", languageStr)
                .addParams("cameraIndexCode",cameraIndexCode)
                .addParams("streamType",String.valueOf(streamType))
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(PreviewActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            // A missing "code" or "data" field ends in a NullPointerException,
                            // which the second catch only prints. For example,
                            // {"code":"200","data":{"url":""}} stores an empty mUri and does not
                            // start playback.
                            if (code.equals("200")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                mUri = data.getString("url");
                                // This check keeps a second response from restarting a stream that
                                // is already playing.
                                if (mPlayerStatus != PlayerStatus.SUCCESS && !TextUtils.isEmpty(mUri)) {
                                    startRealPlay(textureView.getSurfaceTexture());
                                }
                            }else if (code.equals("5000")){
                                String stackTrace = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(PreviewActivity.this,code,stackTrace);
                            }else {
                                String msg = jsonObject.getString("msg");
                                if (msg == null || msg.isEmpty()) {
                                    CodeUtil.showCodeTip(PreviewActivity.this,code,"");
                                } else {
                                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(PreviewActivity.this,"JSONException","");
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same request pattern as preview, sent to /callPostApiGetTalkURLS with an extra Response-Msg
     * header. On "200" it stores data.url as talkUri and calls updateTalkUI, which opens the talk
     * popup in portrait. Error codes are shown the same way as in preview.
     */
    private void getTalkUrl() {
        String baseUrl = ((String) SharedPreferencesUtils.getParam(this,"baseUrl",""));
        String token = ((String) SharedPreferencesUtils.getParam(this,"accessToken",""));
        String languageStr;
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        OkHttpUtils.post()
                .url(baseUrl+"/callPostApiGetTalkURLS")
                .addHeader("Authorization",token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("cameraIndexCode",cameraIndexCode)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(PreviewActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                talkUri = data.getString("url");
                                updateTalkUI();
                            }else if (code.equals("5000")){
                                String stackTrace = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(PreviewActivity.this,code,stackTrace);
                            }else {
                                String msg = jsonObject.getString("msg");
                                if (msg == null || msg.isEmpty()) {
                                    CodeUtil.showCodeTip(PreviewActivity.this,code,"");
                                } else {
                                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(PreviewActivity.this,"JSONException","");
                            e.printStackTrace();
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts one pan-tilt command at a fixed speed of "50". Action 0 starts a move and action 1
     * stops it, as set by ptzOption. The response and any error are ignored.
     */
    public void ptzControl(Integer action,String command) {
        String baseUrl = ((String) SharedPreferencesUtils.getParam(this,"baseUrl",""));
        String token = ((String) SharedPreferencesUtils.getParam(this,"accessToken",""));
        String languageStr;
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        OkHttpUtils.post()
                .url(baseUrl+"/callPostApiPtzsControl")
                .addHeader("Authorization",token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("cameraIndexCode",cameraIndexCode)
                .addParams("action",String.valueOf(action))
                .addParams("command",command)
                .addParams("speed","50")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Acts only when the player exists and is playing. The status is set to IDLE first, so
     * resetExecuteState turns off zoom and ends any recording before stopPlay is called on the
     * player.
     */
    private void stopRealPlay() {
        LogUtil.d(TAG, "stopRealPlay");
        if (mPlayer != null) {
            if (mPlayerStatus == PlayerStatus.SUCCESS) {
                mPlayerStatus = PlayerStatus.IDLE;
                resetExecuteState();
                mPlayer.stopPlay();
            }
        }
    }

    /**
     * Handles the bottom control buttons. The play button starts playback when not playing and a
     * URL is known, and stops it when playing. Both record buttons share one toggle. The
     * fullscreen button only rotates from portrait; leaving landscape goes through back or the
     * title bar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.realplay_play_btn:
                if (mPlayerStatus != PlayerStatus.SUCCESS && !TextUtils.isEmpty(mUri)) {
                    startRealPlay(textureView.getSurfaceTexture());
                } else if (mPlayerStatus == PlayerStatus.SUCCESS) {
                    stopRealPlay();
                    setRealPlayStopUI();
                }
                break;
            case R.id.realplay_ptz_btn:
                openPtzPopupWindow(mRealPlayPlayRl);
                break;
            case R.id.realplay_talk_btn:
                startVoiceTalk();
                break;
            case R.id.realplay_previously_btn:
                executeCaptureEvent();
                break;
            case R.id.realplay_video_btn:
            case R.id.realplay_video_start_btn:
                executeRecordEvent();
                break;
            case R.id.realplay_sound_btn:
                executeSoundEvent();
                break;
            case R.id.realplay_quality_btn:
                openQualityPopupWindow(mRealPlayQualityBtn);
                break;
            case R.id.fullscreen_button:
                if (ScreenUtils.isPortrait()){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registered on the landscape title bar. It returns true, consuming the event, only when the
     * touched view's id is realplay_full_operate_bar.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return v.getId() == R.id.realplay_full_operate_bar;
    }

    /**
     * Press-and-hold handler for the pan-tilt direction buttons and the talkback button.
     * ACTION_DOWN highlights the direction on the pad background and sends a start command.
     * ACTION_UP restores the plain background and sends the matching stop. Returning false leaves
     * the event for the button's own handling.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            int action = motionevent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    switch (view.getId()) {
                        case R.id.ptz_top_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_up_sel);
                            ptzOption(PTZStatus.Top,PTZStatus.Start);
                            break;
                        case R.id.ptz_bottom_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_bottom_sel);
                            ptzOption(PTZStatus.Bottom,PTZStatus.Start);
                            break;
                        case R.id.ptz_left_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_left_sel);
                            ptzOption(PTZStatus.Left,PTZStatus.Start);
                            break;
                        case R.id.ptz_right_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_right_sel);
                            ptzOption(PTZStatus.Right,PTZStatus.Start);
                            break;
                        case R.id.talkback_control_btn:
                            mTalkRingView.setVisibility(View.VISIBLE);
                            // The player's startVoiceTalk runs on a new thread with this activity
                            // as its callback. The result is reported through onTalkStatus, which
                            // moves to the UI thread itself.
                            new Thread(() -> {
                                if (mPlayer.startVoiceTalk(talkUri, PreviewActivity.this)) {
                                    onTalkStatus(Status.SUCCESS, -1);
                                } else {
                                    onTalkStatus(Status.FAILED, mPlayer.getLastError());
                                }
                            }).start();
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    switch (view.getId()) {
                        case R.id.ptz_top_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_bg);
                            ptzOption(PTZStatus.Top,PTZStatus.Stop);
                            break;
                        case R.id.ptz_bottom_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_bg);
                            ptzOption(PTZStatus.Bottom,PTZStatus.Stop);
                            break;
                        case R.id.ptz_left_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_bg);
                            ptzOption(PTZStatus.Left,PTZStatus.Stop);
                            break;
                        case R.id.ptz_right_btn:
                            mPtzControlLy.setBackgroundResource(R.drawable.ptz_bg);
                            ptzOption(PTZStatus.Right,PTZStatus.Stop);
                            break;
                        // Releasing the button ends the talk. The flag, button and ring view are
                        // reset before the player's talk is stopped.
                        case R.id.talkback_control_btn:
                            handleVoiceTalkStoped();
                            mPlayer.stopVoiceTalk();
                            break;
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Clears the talk flag, re-enables the talk button, and hides the ring view if the talk popup
     * still holds one. It is called on button release and from closeTalkPopupWindow.
     */
    private void handleVoiceTalkStoped() {
        if (mIsOnTalk) {
            mIsOnTalk = false;
        }
        mRealPlayTalkBtn.setEnabled(true);
        if (null != mTalkRingView) {
            mTalkRingView.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a direction and a phase to the server's command and action. For example, (Top, Start)
     * sends command "UP" with action 0, and (Left, Stop) sends "LEFT" with action 1. Any other
     * direction leaves the command empty, and any other phase leaves the action at -1.
     */
    private void ptzOption(PTZStatus status, PTZStatus action){
        String ptzControl = "";
        Integer statusNumber = -1;
        if (status.equals(PTZStatus.Top)){
            ptzControl = "UP";
        }else if (status.equals(PTZStatus.Bottom)){
            ptzControl = "DOWN";
        }else if (status.equals(PTZStatus.Left)){
            ptzControl = "LEFT";
        }else if (status.equals(PTZStatus.Right)) {
            ptzControl = "RIGHT";
        }

        if (action.equals(PTZStatus.Start)){
            statusNumber = 0;
        }else if (action.equals(PTZStatus.Stop)){
            statusNumber = 1;
        }
        ptzControl(statusNumber,ptzControl);
    }

    /**
     * Builds the talk popup under the play area, covering the rest of the screen. Any open talk
     * popup is first closed without stopping a talk. The height is the display height minus the
     * top bar and the play area, e.g. 1920 - 144 - 750 = 1026 pixels.
     */
    private void openTalkPopupWindow(boolean isShowAnim) {
        if (mPlayer == null && talkUri == null) {
            return;
        }

        closeTalkPopupWindow(false, false);

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup controlView = (ViewGroup) layoutInflater.inflate(R.layout.realplay_talkback_wnd, null, true);
        controlView.setFocusable(true);
        controlView.setFocusableInTouchMode(true);
        controlView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        LogUtil.i(TAG, "KEYCODE_BACK DOWN");

                        // Back closes the popup and also stops the talk.
                        closeTalkPopupWindow(true, false);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        ImageButton talkbackCloseBtn = controlView
                .findViewById(R.id.talkback_close_btn);
        talkbackCloseBtn.setOnClickListener(mOnPopWndClickListener);

        mTalkRingView = controlView
                .findViewById(R.id.talkback_rv);
        mTalkBackControlBtn = controlView
                .findViewById(R.id.talkback_control_btn);
        mTalkBackControlBtn.setOnTouchListener(mOnTouchListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowHeight = dm.heightPixels - topBarLayout.getHeight()
                - mRealPlayPlayRl.getHeight();


        mTalkPopupWindow = new PopupWindow(controlView,
                WindowManager.LayoutParams.MATCH_PARENT, windowHeight, true);
        if (isShowAnim) {
            mTalkPopupWindow.setAnimationStyle(R.style.popwindowUpAnim);
        }
        // The popup is non-focusable and outside touches do not dismiss it. It closes through its
        // close button, back, or closeTalkPopupWindow on rotation.
        mTalkPopupWindow.setFocusable(false);
        mTalkPopupWindow.setOutsideTouchable(false);
        mTalkPopupWindow.showAsDropDown(mRealPlayPlayRl);
        mTalkPopupWindow.update();

        // Posted so it runs after layout, when the control button has a height. The ring's minimum
        // radius is half that height, with a 22 dp distance. The null check covers a popup closed
        // before the post runs.
        mTalkRingView.post(new Runnable() {
            @Override
            public void run() {
                if (mTalkRingView != null) {
                    mTalkRingView.setMinRadiusAndDistance(mTalkBackControlBtn
                            .getHeight() / 2.0F, Utils.dip2px(PreviewActivity.this, 22));
                }
            }
        });

    }

    /**
     * Dismisses the talk popup if it is shown and always drops the ring view reference. With
     * stopTalk true, it also stops voice talk and resets the talk state. Rotation passes false, so
     * only the window goes.
     */
    private void closeTalkPopupWindow(boolean stopTalk, boolean isShowAnim) {
        if (mTalkPopupWindow != null) {
            LogUtil.i(TAG, "closeTalkPopupWindow");
            dismissPopWindow(mTalkPopupWindow);
            mTalkPopupWindow = null;
        }
        mTalkRingView = null;

        if (stopTalk) {
            mPlayer.stopVoiceTalk();
            handleVoiceTalkStoped();
        }
    }

    /**
     * Opens the pan-tilt pad below the given view. closePtzPopupWindow clears mIsOnPtz, so the
     * flag must be set again after that call. The direction buttons use the press-and-hold
     * listener, and close uses the popup click listener.
     */
    private void openPtzPopupWindow(View parent) {
        closePtzPopupWindow();
        mIsOnPtz = true;
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup controlView = (ViewGroup) layoutInflater.inflate(R.layout.realplay_ptz_wnd, null, true);
        mPtzControlLy = controlView.findViewById(R.id.ptz_control_ly);
        ImageButton ptzCloseBtn = controlView.findViewById(R.id.ptz_close_btn);
        ptzCloseBtn.setOnClickListener(mOnPopWndClickListener);
        ImageButton ptzTopBtn = controlView.findViewById(R.id.ptz_top_btn);
        ptzTopBtn.setOnTouchListener(mOnTouchListener);
        ImageButton ptzBottomBtn = controlView.findViewById(R.id.ptz_bottom_btn);
        ptzBottomBtn.setOnTouchListener(mOnTouchListener);
        ImageButton ptzLeftBtn = controlView.findViewById(R.id.ptz_left_btn);
        ptzLeftBtn.setOnTouchListener(mOnTouchListener);
        ImageButton ptzRightBtn = controlView.findViewById(R.id.ptz_right_btn);
        ptzRightBtn.setOnTouchListener(mOnTouchListener);
        ImageButton ptzFlipBtn = controlView.findViewById(R.id.ptz_flip_btn);
        ptzFlipBtn.setOnClickListener(mOnPopWndClickListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int windowHeight = dm.heightPixels - topBarLayout.getHeight() - mRealPlayPlayRl.getHeight();


        mPtzPopupWindow = new PopupWindow(controlView, width, windowHeight, true);
        // A background drawable together with outside-touchable lets a touch outside dismiss the
        // window, which runs the dismiss listener below.
        mPtzPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPtzPopupWindow.setAnimationStyle(R.style.popwindowUpAnim);
        mPtzPopupWindow.setFocusable(true);
        mPtzPopupWindow.setOutsideTouchable(true);
        mPtzPopupWindow.showAsDropDown(parent);
        // The fields are nulled before closePtzPopupWindow is called, so that call only clears
        // mIsOnPtz and does not try to dismiss the window again.
        mPtzPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                LogUtil.i(TAG, "KEYCODE_BACK DOWN");
                mPtzPopupWindow = null;
                mPtzControlLy = null;

                closePtzPopupWindow();
            }
        });
        mPtzPopupWindow.update();

    }

    /**
     * Clears mIsOnPtz even when no popup is open, then dismisses the window and drops both
     * references.
     */
    private void closePtzPopupWindow () {
        mIsOnPtz = false;
        if (mPtzPopupWindow != null){
            dismissPopWindow(mPtzPopupWindow);
            mPtzPopupWindow = null;
            mPtzControlLy = null;
        }
    }

    /**
     * Shows the stream choice list just above the anchor button. Nothing happens when there is no
     * player.
     */
    private void openQualityPopupWindow (View anchor) {
        if (mPlayer == null) {
            return;
        }

        closeQualityPopupWindow();

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup controlView = (ViewGroup) layoutInflater.inflate(R.layout.hk_quality_items, null, true);
        Button qualityMainBtn = controlView
                .findViewById(R.id.quality_main_btn);
        qualityMainBtn.setOnClickListener(mOnPopWndClickListener);

        Button qualityOtherBtn = controlView
                .findViewById(R.id.quality_other_btn);
        qualityOtherBtn.setOnClickListener(mOnPopWndClickListener);
        mQualityPopupWindow = new PopupWindow(controlView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mQualityPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        LogUtil.i(TAG, "KEYCODE_BACK DOWN");
                        mQualityPopupWindow = null;

                        closeQualityPopupWindow();
                    }
                });

        // The content is measured with unspecified specs so its height is known before it is
        // shown. showAsDropDown places the window below the anchor, and the negative offset lifts
        // it by the anchor height plus the content height. For example, a 40 px button and a 120
        // px list give yoff -160, so the list's bottom meets the button's top. On any exception
        // the popup is closed.
        try {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mQualityPopupWindow.getContentView().measure(widthSpec, heightSpec);
            int yoff = -(anchor.getHeight() + mQualityPopupWindow
                    .getContentView().getMeasuredHeight());
            mQualityPopupWindow.showAsDropDown(anchor, 0, yoff);
        } catch (Exception e) {
            e.printStackTrace();

            closeQualityPopupWindow();
        }
    }

    /**
     * dismiss fires the dismiss listener, which nulls the field and calls this method again. That
     * nested call sees null and returns.
     */
    private void closeQualityPopupWindow() {
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            mQualityPopupWindow = null;
        }
    }

    /**
     * Does nothing when the chosen type equals mStream. Otherwise it stops playback, relabels the
     * button (1 for other, 0 for main), waits 500 ms on the calling thread, requests a new URL for
     * the new type, and closes the list. Playback resumes when that response arrives.
     */
    private void setQualityMode(Integer mode) {
        if (!mStream.equals(mode)) {
            mStream = mode;
            stopRealPlay();
            if (mode == 1){
                mRealPlayQualityBtn.setText(R.string.video_quality_other);
            }else if (mode == 0){
                mRealPlayQualityBtn.setText(R.string.video_quality_main);
            }
            SystemClock.sleep(500);
            preview(mStream);
            closeQualityPopupWindow();
        }
    }

    /**
     * Shared click handler for the buttons inside the quality, pan-tilt and talk popups.
     */
    private View.OnClickListener mOnPopWndClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.quality_main_btn:
                    setQualityMode(0);
                    break;
                case R.id.quality_other_btn:
                    setQualityMode(1);
                    break;
                case R.id.ptz_close_btn:
                    closePtzPopupWindow();
                    break;
                case R.id.talkback_close_btn:
                    closeTalkPopupWindow(true,false);
                    break;
            }

        }
    };

    /**
     * Runs on the UI thread from onPlayerStatus. It marks the stream as playing, keeps the screen
     * on, reapplies mSoundOpen, runs initUI and the layout again, and enables the action buttons.
     * It then reopens the pan-tilt or talk popup if that popup's flag is still set. The status is
     * set to SUCCESS before setSound, so setSound skips its not-playing toast.
     */
    private void handlePlaySuccess() {
        mPlayerStatus = PlayerStatus.SUCCESS;
        playHintText.setVisibility(View.GONE);
        textureView.setKeepScreenOn(true);
        setSound();

        boolean bSupport = true;
        if(bSupport) {
            initUI();
        }

        setRealPlaySvLayout();
        setRealPlaySuccessUI();
        updatePtzUI();
        updateTalkUI();
        if (mPlayer != null) {
            mRealPlayTalkBtn.setEnabled(true);
        } else {
            mRealPlayTalkBtn.setEnabled(false);
        }

    }

    /**
     * Skips dismissing while the activity is finishing, and swallows any exception that dismiss
     * throws.
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && !isFinishing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores the new orientation, which the talk, pan-tilt and capture updates read, then re-lays
     * out the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mOrientation = newConfig.orientation;
        onOrientationChanged();
    }

    /**
     * The play area is sized first, then the title bars and control rows, then the capture
     * thumbnail and the popups, which read mOrientation.
     */
    private void onOrientationChanged() {
        setRealPlaySvLayout();
        updateOperatorUI();
        updateCaptureUI();
        updateTalkUI();
        updatePtzUI();
    }

    /**
     * In portrait, the system bars are shown and the play area is 250 dp tall. In landscape, the
     * system bars are hidden, the play area is as tall as the screen, and the window is set to
     * full screen.
     */
    private void setRealPlaySvLayout() {
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        if(ScreenUtils.isPortrait()){
            showSystemUI();
            layoutParams.height = SizeUtils.dp2px(250);
            fullScreen(false);
        }else if(ScreenUtils.isLandscape()){
            hideSystemUI();
            layoutParams.height = ScreenUtils.getScreenHeight();
            fullScreen(true);
        }
    }

    /**
     * Acts only when the pan-tilt popup was open. Portrait reopens it at the new size; landscape
     * closes it, which also clears mIsOnPtz.
     */
    private void updatePtzUI() {
        if (!mIsOnPtz) {
            return;
        }
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            openPtzPopupWindow(mRealPlayPlayRl);
        } else {

            closePtzPopupWindow();
        }
    }


    /**
     * Portrait shows the top bar and the control row and hides the landscape title bar. Landscape
     * does the reverse, but keeps the landscape bar hidden while talk or pan-tilt is on. The
     * operate bar and record buttons are changed only while mUri is null. The quality list is
     * always closed.
     */
    private void updateOperatorUI() {
        if (ScreenUtils.isPortrait()) {
            topBarLayout.setVisibility(View.VISIBLE);
            mLandscapeTitleBar.setVisibility(View.GONE);

            mRealPlayControlRl.setVisibility(View.VISIBLE);

            if (mUri == null) {
                mRealPlayOperateBar.setVisibility(View.VISIBLE);
                if (isRecording) {
                    mRealPlayRecordBtn.setVisibility(View.GONE);
                    mRealPlayRecordStartBtn.setVisibility(View.VISIBLE);

                } else {
                    mRealPlayRecordBtn.setVisibility(View.VISIBLE);
                    mRealPlayRecordStartBtn.setVisibility(View.GONE);
                }
            }
        } else if (ScreenUtils.isLandscape()) { // 横屏
            topBarLayout.setVisibility(View.GONE);
            mRealPlayControlRl.setVisibility(View.GONE);
            if (!mIsOnTalk && !mIsOnPtz) {
                mLandscapeTitleBar.setVisibility(View.VISIBLE);
            }
            if (mUri == null) {
                mRealPlayOperateBar.setVisibility(View.GONE);

            }
        }
        closeQualityPopupWindow();
    }

    /**
     * Sets or clears FLAG_FULLSCREEN in the window attributes, together with
     * FLAG_LAYOUT_NO_LIMITS. This lets the content extend under the system bars in landscape.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }



    /**
     * One tick of UI refresh. It hides the control area when the control counter reaches 5,
     * refreshes the capture thumbnail, and updates the record time while isRecording is set.
     */
    private void updateRealPlayUI() {
        if (mControlDisplaySec == 5) {
            mControlDisplaySec = 0;
            hideControlRlAndFullOperateBar(false);
        }

        updateCaptureUI();

        if (isRecording) {
            updateRecordTime();
        }
    }


    /**
     * With isFullScreen true in landscape, the landscape title bar is shown unless talk or
     * pan-tilt is on. In every other case it is hidden. The quality list is closed first.
     */
    private void hideControlRlAndFullOperateBar(boolean isFullScreen) {

        closeQualityPopupWindow();
        if (isFullScreen && mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!mIsOnTalk && !mIsOnPtz) {
                mLandscapeTitleBar.setVisibility(View.VISIBLE);
            }
        } else {
            mLandscapeTitleBar.setVisibility(View.GONE);
        }
    }



    /**
     * Resets the capture counter and hides the thumbnail and watermark. The watermark tag is
     * cleared so updateCaptureUI does not show the watermark again.
     */
    private void initCaptureUI() {
        mCaptureDisplaySec = 0;
        mRealPlayCaptureRl.setVisibility(View.GONE);
        mRealPlayCaptureIv.setImageURI(null);
        mRealPlayCaptureWatermarkIv.setTag(null);
        mRealPlayCaptureWatermarkIv.setVisibility(View.GONE);
    }

    /**
     * While the thumbnail is visible, it is placed for the current orientation. Portrait reuses
     * the shared layout params and adds a 40 dp bottom margin when the control row is visible.
     * Landscape uses new 65 by 45 dp params at the bottom left. A non-null watermark tag shows the
     * watermark once, and the tag is then cleared.
     */
    private void updateCaptureUI() {
        if (mRealPlayCaptureRl.getVisibility() == View.VISIBLE) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (mRealPlayControlRl.getVisibility() == View.VISIBLE) {
                    mRealPlayCaptureRlLp.setMargins(0, 0, 0, Utils.dip2px(this, 40));
                } else {
                    mRealPlayCaptureRlLp.setMargins(0, 0, 0, 0);
                }

                mRealPlayCaptureRl.setLayoutParams(mRealPlayCaptureRlLp);

            } else {
                RelativeLayout.LayoutParams realPlayCaptureRlLp = new RelativeLayout.LayoutParams(Utils.dip2px(this, 65), Utils.dip2px(this, 45));
                realPlayCaptureRlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                realPlayCaptureRlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mRealPlayCaptureRl.setLayoutParams(realPlayCaptureRlLp);
            }

            if (mRealPlayCaptureWatermarkIv.getTag() != null) {
                mRealPlayCaptureWatermarkIv.setVisibility(View.VISIBLE);

                mRealPlayCaptureWatermarkIv.setTag(null);
            }
        }
        if (mCaptureDisplaySec >= 4) {

            initCaptureUI();
        }
    }

    /**
     * Blinks the record icon by toggling its visibility on each call. mRecordSecond % 3600 drops
     * whole hours, so 3725 seconds gives 125, shown as "02:05".
     */
    private void updateRecordTime() {
        if (mRealPlayRecordIv.getVisibility() == View.VISIBLE) {
            mRealPlayRecordIv.setVisibility(View.INVISIBLE);
        } else {
            mRealPlayRecordIv.setVisibility(View.VISIBLE);
        }

        int hour = mRecordSecond % 3600;
        int minitue = hour / 60;
        int second = hour % 60;

        String recordTime = String.format("%02d:%02d", minitue, second);
        mRealPlayRecordTv.setText(recordTime);
    }



    /**
     * Shows or hides the decode and smart-detect switches together.
     */
    private void showOrHideControlArea(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        decodeSwitch.setVisibility(visibility);
        smartSwitch.setVisibility(visibility);
    }

    /**
     * Hides the action bar and, from KitKat on, enters sticky immersive mode with the status and
     * navigation bars hidden. FLAG_FULLSCREEN is added on every version.
     */
    private void hideSystemUI() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    /**
     * Reverses hideSystemUI: the action bar is shown, the system UI flags are cleared and
     * FLAG_FULLSCREEN is removed.
     */
    private void showSystemUI() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }

        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Saves a JPEG snapshot named by the current time in milliseconds in the DCIM directory. The
     * file goes to the media scanner and the saved toast is shown only when capturePicture returns
     * true.
     */
    private void executeCaptureEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            Toast.makeText(mContext, "没有视频在播放", Toast.LENGTH_SHORT).show();
        }
        String fileName = "" + System.currentTimeMillis();
        String filepath = PBitmapUtils.getDCIMDirectory().getAbsolutePath() + File.separator + fileName + ".jpg";

        // 截图
        if (mPlayer.capturePicture(filepath)) {
            PSingleMediaScanner.refresh(this, filepath, null);
            Toast.makeText(mContext, getResources().getString(R.string.already_saved_to_volume), Toast.LENGTH_SHORT).show();
        }

    }




    /**
     * Toggles recording to an .mp4 file in DCIM, named like the snapshot.
     */
    private void executeRecordEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            Toast.makeText(mContext, "没有视频在播放", Toast.LENGTH_SHORT).show();
        }

        // 视频录制
        String fileName = "" + System.currentTimeMillis();
        String strRecordFile = PBitmapUtils.getDCIMDirectory().getAbsolutePath() + File.separator + fileName + ".mp4";
        // The file name is the current time in milliseconds under DCIM, kept in mRecordFile when
        // recording starts. When recording stops, the flag and buttons go back to idle before
        // stopRecord is called, whatever its result. The media scan of that file runs only if the
        // stop succeeds.
        if (!mRecording) {
            // A failed startRecord leaves the flag, the path and the buttons unchanged.
            if (mPlayer.startRecord(strRecordFile)) {
                mRecording = true;
                mRecordFile = strRecordFile;
                mRealPlayRecordBtn.setVisibility(View.GONE);
                mRealPlayRecordStartBtn.setVisibility(View.VISIBLE);

            }

        } else {
            Toast.makeText(mContext, "关闭录像", Toast.LENGTH_SHORT).show();
            mRecording = false;
            mRealPlayRecordBtn.setVisibility(View.VISIBLE);
            mRealPlayRecordStartBtn.setVisibility(View.GONE);
            if(mPlayer.stopRecord()) {
                // The result dialog is shown from the scan listener, once the media scanner
                // reports it has finished with the file.
                PSingleMediaScanner.refresh(this, mRecordFile, new PSingleMediaScanner.ScanListener() {
                    @Override
                    public void onScanFinish() {
                        dialog(getResources().getString(R.string.record_result), getResources().getString(R.string.already_saved_to_volume));
                    }
                });
            }
        }
    }

    /**
     * Toggles sound. mSoundOpen and the icon change only when enableSound returns true, so the
     * flag follows what the player accepted.
     */
    private void executeSoundEvent() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            Toast.makeText(mContext, "没有视频在播放", Toast.LENGTH_SHORT).show();
        }

        if (!mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                Toast.makeText(mContext, "声音开", Toast.LENGTH_SHORT).show();
                mSoundOpen = true;
                mRealPlaySoundBtn.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_selector);
            }
        } else {
            if (mPlayer.enableSound(false)) {
                Toast.makeText(mContext, "声音关", Toast.LENGTH_SHORT).show();
                mSoundOpen = false;
                mRealPlaySoundBtn.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
            }

        }
    }

    /**
     * Pushes the current mSoundOpen to the player without toggling it. It is called from
     * handlePlaySuccess so a restart keeps the chosen sound state.
     */
    private void setSound() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            Toast.makeText(mContext, "没有视频在播放", Toast.LENGTH_SHORT).show();
        }

        if (mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                Toast.makeText(mContext, "声音开", Toast.LENGTH_SHORT).show();
                mSoundOpen = true;
                mRealPlaySoundBtn.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_selector);
            }
        }else {
            if (mPlayer.enableSound(false)) {
                Toast.makeText(mContext, "声音关", Toast.LENGTH_SHORT).show();
                mSoundOpen = false;
                mRealPlaySoundBtn.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
            }
        }
    }


    /**
     * Toggles digital zoom. Turning it on registers a listener on the play container and shows
     * "1.0X". Turning it off removes the listener, hides the text and calls closeDigitalZoom.
     */
    private void executeDigitalZoom() {
        if (mPlayerStatus != PlayerStatus.SUCCESS) {
            Toast.makeText(mContext, "没有视频在播放", Toast.LENGTH_SHORT).show();
        }
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
        }
        if (!mDigitalZooming) {
            frameLayout.setOnScaleChangeListener(new PlayWindowContainer.OnDigitalScaleChangeListener() {
                @Override
                public void onDigitalScaleChange(float scale) {
                    Log.i(TAG, "onDigitalScaleChange scale = " + scale);
                    // Pinching below 1.0 while zoom is on calls this method again, which takes the
                    // off branch.
                    if (scale < 1.0f && mDigitalZooming) {
                        executeDigitalZoom();
                    }
                    if (scale >= 1.0f) {
                        // For example, scale 2.37 is shown as "2.4X" through the "0.0" pattern.
                        digitalScaleText.setText(MessageFormat.format("{0}X", decimalFormat.format(scale)));

                    }
                }

                @Override
                public void onDigitalRectChange(CustomRect oRect, CustomRect curRect) {
                    // Each rectangle change from the container is passed to the player's
                    // openDigitalZoom with both the original and the current rectangle.
                    mPlayer.openDigitalZoom(oRect, curRect);
                }
            });
            Toast.makeText(mContext, "电子放大开启", Toast.LENGTH_SHORT).show();
            mDigitalZooming = true;
            digitalScaleText.setVisibility(View.VISIBLE);
            digitalScaleText.setText(MessageFormat.format("{0}X", decimalFormat.format(1.f)));

        } else {
            Toast.makeText(mContext, "电子放大关闭", Toast.LENGTH_SHORT).show();
            mDigitalZooming = false;
            digitalScaleText.setVisibility(View.GONE);
            frameLayout.setOnScaleChangeListener(null);
            mPlayer.closeDigitalZoom();
        }
    }


    /**
     * Called by stopRealPlay once the status is IDLE. Both features are turned off through their
     * own toggles, so the zoom text and record buttons reset the same way as after a user tap. The
     * container then stops allowing new zoom gestures.
     */
    private void resetExecuteState() {
        if (mDigitalZooming) {
            executeDigitalZoom();
        }
        if (mRecording) {
            executeRecordEvent();
        }
        frameLayout.setAllowOpenDigitalZoom(false);
    }


    /**
     * Closes the popups and stops any talk. It then stops the player and marks it STOPPING, unless
     * onPause already did that through onSurfaceTextureDestroyed; in that case only the progress
     * bar is hidden. STOPPING is the state that makes onSurfaceTextureAvailable restart the stream
     * later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer == null && mUri == null) {
            return;
        }
        closePtzPopupWindow();
        closeTalkPopupWindow(true, false);

        if (mPlayerStatus != PlayerStatus.STOPPING) {
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * If the surface still exists on resume, the surface callback is called directly, which
     * restarts playback when the status is STOPPING.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textureView.isAvailable()) {
            Log.e("PreviewActivity", "onResume: onSurfaceTextureAvailable");
            this.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }
    /**
     * Mirrors onResume. With the surface still present, it calls the destroyed callback directly,
     * so a playing stream is stopped and marked STOPPING.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (textureView.isAvailable()) {
            Log.e("PreviewActivity", "onPause: onSurfaceTextureDestroyed");
            this.onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    /**
     * Closes the popups, stops talk and any active playback, then finishes.
     */
    private void exit() {
        closePtzPopupWindow();
        closeTalkPopupWindow(true, false);
        if (mPlayerStatus != PlayerStatus.IDLE) {
            stopRealPlay();
            setRealPlayStopUI();
        }
        finish();
    }
    /**
     * In landscape, back only rotates the screen to portrait. From portrait, it exits.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        exit();
    }

    /**
     * Sets LOADING, shows progress, gives the surface to the player, then calls the player's
     * startRealPlay on a new thread. A false result reports FAILED with the player's last error.
     * An exception whose message is a number reports that number; any other exception reports -1.
     * A true result does nothing here; SUCCESS arrives only through onPlayerStatus.
     */
    private void startRealPlay(SurfaceTexture surface) {

        mPlayerStatus = PlayerStatus.LOADING;

        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            playHintText.setVisibility(View.GONE);
        });

        mPlayer.setSurfaceTexture(surface);
        new Thread(() -> {
            try {
                boolean result = mPlayer.startRealPlay(mUri, PreviewActivity.this);
                if (!result) {
                    runOnUiThread(() -> onPlayerStatus(Status.FAILED, mPlayer.getLastError()));
                }
            } catch (Exception e) {
                String errorMessage = e.getMessage();
                int errorCode = -1;
                try {
                    // For example, an exception message "17" gives error code 17, shown later in
                    // hex as "11". A non-numeric message keeps -1.
                    errorCode = Integer.parseInt(errorMessage);
                } catch (NumberFormatException e1) {
                }
                int finalErrorCode = errorCode;
                runOnUiThread(() -> onPlayerStatus(Status.FAILED, finalErrorCode));
            }
        }).start();
    }


    /**
     * Player status callback, which may arrive on a player thread, so its work is moved to the UI
     * thread. Progress is always hidden, and the zoom gesture is allowed only on SUCCESS. FAILED
     * and EXCEPTION show the error code in hex, e.g. -1 as "ffffffff". EXCEPTION also stops the
     * player.
     */
    @Override
    public void onPlayerStatus(Status status, int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                frameLayout.setAllowOpenDigitalZoom(status == Status.SUCCESS);
                switch (status) {
                    case SUCCESS:
                        handlePlaySuccess();
                        break;
                    case FAILED:
                        setRealPlayFailUI();
                        mPlayerStatus = PlayerStatus.FAILED;
                        playHintText.setVisibility(View.VISIBLE);
                        playHintText.setText(MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode)));
                        break;
                    case EXCEPTION:
                        setRealPlayFailUI();
                        mPlayerStatus = PlayerStatus.EXCEPTION;
                        mPlayer.stopPlay();
                        playHintText.setVisibility(View.VISIBLE);
                        playHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode)));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Restarts only when the status is STOPPING, which is set when the stream was stopped for a
     * lost surface or onStop. In other states nothing happens.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayerStatus == PlayerStatus.STOPPING) {//后台压入前台
            startRealPlay(textureView.getSurfaceTexture());
            Log.d("PreviewActivity", "onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Stops only a playing stream and marks it STOPPING so it restarts when the surface returns.
     * Returning false means the TextureView does not release the SurfaceTexture on its own.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayerStatus == PlayerStatus.SUCCESS) { //前台压入后台
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            Log.d("PreviewActivity", "onSurfaceTextureDestroyed: stopPlay");
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * Turns on the speakerphone if it is off, marks talk as on, disables the talk button, asks for
     * microphone permission and fetches the talk URL. The popup opens when the URL arrives. The
     * URL request goes out without waiting for the permission answer.
     */
    private void startVoiceTalk() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }

        mIsOnTalk = true;
        mRealPlayTalkBtn.setEnabled(false);

        requestPermissions();
        getTalkUrl();
    }


    /**
     * Acts only while talk is on. Portrait opens the talk popup; landscape closes it without
     * stopping the talk.
     */
    private void updateTalkUI() {

        if (!mIsOnTalk) {
            return;
        }

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            openTalkPopupWindow(false);
        } else {
            closeTalkPopupWindow(false, false);
        }
    }


    /**
     * Talk status callback, moved to the UI thread. FAILED and EXCEPTION show the code in hex in a
     * toast, and EXCEPTION also stops the talk. Other statuses do nothing.
     */
    @Override
    public void onTalkStatus(Status status, int errorCode) {
        runOnUiThread(() -> {
            switch (status) {
                case FAILED:
                    toast(MessageFormat.format("开启对讲失败，错误码：{0}", Integer.toHexString(errorCode)));
                    break;
                case EXCEPTION:
                    mPlayer.stopVoiceTalk();
                    toast(MessageFormat.format("对讲发生异常，错误码：{0}", Integer.toHexString(errorCode)));
                    break;
            }
        });
    }

    /**
     * Requests RECORD_AUDIO with request code 10, and only when it is currently denied.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
        }
    }
}
