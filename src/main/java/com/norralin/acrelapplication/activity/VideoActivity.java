/*
 * Loads and shows the camera videos for the id passed as the "videoSubId" extra. onCreate calls
 * checkYsToken, which asks the backend for the stored Ezviz token. Depending on the answer, it
 * either calls initData directly or first gets a new token with getYsToken and sends it back
 * through updateYsToken, which then calls initData. initData downloads the video list together
 * with the app key and token, keeps them in fields, and posts runnableUI so that initView builds
 * either the list or an empty view in rootContainer. Players gathered in the shared static
 * Consts.ezuiPlayers are released on pause, stop and destroy, and later resumes rebuild the view.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.adapter.ListVideoAdapter;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.ListVideoItem;
import com.norralin.acrelapplication.entity.SpacesItemDecoration;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ezvizuikit.open.EZUIPlayer;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import ezviz.ezopensdk.demo.SdkInitParams;
import ezviz.ezopensdk.demo.SdkInitTool;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBarLayout;
    @BindView(R.id.list_video)
    RecyclerView list_video;
    @BindView(R.id.rootContainer)
    LinearLayout linearLayout;

    /**
     * Created anew in each initData call, bound to the thread that makes that call, and used only
     * to post runnableUI.
     */
    private Handler handler;
    private ListVideoAdapter adapter ;
    private String subId ;
    private String ezToken ;
    private String appKey ;
    /**
     * Replaced by each successful list response; when it is null or empty, initView shows the
     * no-play view instead of the list.
     */
    private List<ListVideoItem> videoItems ;
    /**
     * True from onCreate until the first onResume, so that first resume does not build the view
     * before the request chain has filled appKey and ezToken.
     */
    private boolean isFirstLoading ;
    /**
     * Set only in onCreate, so the player release in onPause and onStop runs for every pause and
     * stop after creation.
     */
    private boolean isCreated;

    /**
     * Posted by initData once appKey, ezToken and videoItems hold the values from the new
     * response.
     */
    Runnable runnableUI=new Runnable(){
        @Override
        public void run() {
            initView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        topBarLayout.setTitle(R.string.video_watch);
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Sent as fSubid on every backend request in this class; a missing extra leaves it null.
        subId = intent.getStringExtra("videoSubId");
        isFirstLoading = true;
        isCreated= true;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        list_video.setLayoutManager(layoutManager);
        list_video.addItemDecoration(new SpacesItemDecoration(25,15));
        // Starts the request chain that ends in initData and, through runnableUI, in initView.
        checkYsToken();
    }

    /**
     * Asks the backend for the stored token record of subId and decides whether the token must be
     * renewed before the list loads. All three backend requests in this class read baseUrl and
     * accessToken from shared preferences and send the language in two headers.
     */
    public void checkYsToken(){
        String baseUrl = (String) SharedPreferencesUtils.getParam(this,"baseUrl","");
        String token = (String) SharedPreferencesUtils.getParam(this,"accessToken","");
        // Any language type other than English is sent as chinese.
        String language = MultiLanguageUtil.getInstance().getLanguageType()==MultiLanguageUtil.LANGUAGE_EN?"english":"chinese";
        OkHttpUtils.get()
                .url(baseUrl + "/getYsProperty")
                .addHeader("Authorization",token)
                .addHeader("response-lang",language)
                .addHeader("Response-Msg",language)
                .addParams("fSubid",subId)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 404 and 361 errors still go on to load the video list
                        String errorMsg = String.valueOf(e.getMessage());
                        // The match is on a substring of the message, so any message containing
                        // those digits continues to initData; an error without a message reads
                        // as "null" and shows the failure toast.
                        if(errorMsg.indexOf("404")!=-1||errorMsg.indexOf("361")!=-1){
                            initData();
                        }else {
                            Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            if (!code.equals("200")) {
                                if (code.equals("471")) {
                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                    if (jsonData != null) {
                                        String appkey = jsonData.getString("ysAppKey");
                                        String appSecret = jsonData.getString("ysAppSecret");
                                        getYsToken(appkey,appSecret);
                                    }else {
                                        // With no key and secret there is nothing to renew with,
                                        // so the list loads with whatever token the server
                                        // returns.
                                        initData();
                                    }
                                } else if (code.equals("5000")) {
                                    JSONObject dataobj = jsonObject.getJSONObject("data");
                                    String stackTrace = dataobj.getString("stackTrace");
                                    CodeUtil.showCodeTip(VideoActivity.this, code, stackTrace);
                                } else {
                                    String message = jsonObject.getString("msg");
                                    if (message != null && !message.isEmpty()) {
                                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        CodeUtil.showCodeTip(VideoActivity.this, code, "");
                                    }
                                }
                            } else {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                // Read as epoch milliseconds and compared with the device clock.
                                // For example, an expiry 20 minutes ahead gives 1,200,000, which
                                // is below 1,800,000, so getYsToken runs; an expiry 2 hours ahead
                                // gives 7,200,000 and goes straight to initData.
                                double ysExpireTime = jsonData.getDouble("expireTime");
                                double nowTime = System.currentTimeMillis();
                                System.out.println("时间判断");
                                // refresh the token when it expires within 30 minutes
                                if (ysExpireTime - nowTime < 1800000) {
                                    String appkey = jsonData.getString("ysAppKey");
                                    String appSecret = jsonData.getString("ysAppSecret");
                                    getYsToken(appkey,appSecret);
                                }else {
                                    initData();
                                }
                            }
                        }catch (JSONException e1) {
                            CodeUtil.showCodeTip(VideoActivity.this, "JSONException", "");
                            e1.printStackTrace();
                        }catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the video list for subId and, from platformSetList in the same response, the app key
     * and token that initView and the adapter use. The list is reset to empty before the request,
     * so a later initView after a failed call sees no items.
     */
    public void initData(){
        handler= new Handler();
        videoItems = new ArrayList<>();
        String baseUrl = (String) SharedPreferencesUtils.getParam(this,"baseUrl","");
        String token = (String) SharedPreferencesUtils.getParam(this,"accessToken","");
        String language = MultiLanguageUtil.getInstance().getLanguageType()==MultiLanguageUtil.LANGUAGE_EN?"english":"chinese";
        OkHttpUtils.get()
                .url(baseUrl + "/getVideoInfoList")
                .addHeader("Authorization",token)
                .addHeader("response-lang",language)
                .addHeader("Response-Msg",language)
                .addParams("fSubid",subId)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VideoActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String listString = data.getString("VideoinfoList");
                                // VideoinfoList is read as a JSON string and parsed into
                                // ListVideoItem objects.
                                videoItems= JSON.parseArray(listString, ListVideoItem.class);
                                JSONObject platformSet  = data.getJSONObject("platformSetList");
                                ezToken = platformSet.getString("ysToken");
                                appKey = platformSet.getString("ysAppKey");
                                // Posted rather than called directly; initView also switches to
                                // the UI thread itself for the empty views.
                                handler.post(runnableUI);
                            } else if (code.equals("5000")) {
                                JSONObject dataobj = jsonObject.getJSONObject("data");
                                String stackTrace = dataobj.getString("stackTrace");
                                CodeUtil.showCodeTip(VideoActivity.this, code, stackTrace);
                            } else {
                                String message = jsonObject.getString("msg");
                                if (message != null && !message.isEmpty()) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(VideoActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(VideoActivity.this, "JSONException", "");
                            e.printStackTrace();
                        }catch (NullPointerException e) {
                            Toast.makeText(VideoActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests a fresh access token from the Ezviz open API, with the key and secret in the query
     * string. On code 200 the new token and its expireTime go to updateYsToken; on any other code
     * the error goes to CodeUtil.showCodeTip and the list still loads with the old token.
     */
    public void getYsToken(String appKey,String appSecret){
        OkHttpUtils
                .post()
                .url("https://open.ys7.com/api/lapp/token/get?appKey="+appKey+"&appSecret="+ appSecret)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VideoActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject jsonObject = JSON.parseObject(response);
                            String yscode = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (yscode.equals("200")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                String appToken = jsonData.getString("accessToken");
                                // expireTime is passed on unparsed, as the string it arrived as.
                                String expireTime = jsonData.getString("expireTime");
                                updateYsToken(appToken,expireTime);
                            }
                            else {
                                CodeUtil.showCodeTip(VideoActivity.this, yscode, msg);
                                initData();
                            }
                        }catch (JSONException e) {
                            CodeUtil.showCodeTip(VideoActivity.this, "JSONException", "");
                            e.printStackTrace();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the new token and its expiry for subId to the backend, then loads the list whether or
     * not the server accepts them; only a failed call or an unreadable reply skips initData.
     */
    public void updateYsToken(String token,String expireTime){
        String baseUrl = (String) SharedPreferencesUtils.getParam(this,"baseUrl","");
        String accessToken = (String) SharedPreferencesUtils.getParam(this,"accessToken","");
        String language = MultiLanguageUtil.getInstance().getLanguageType()==MultiLanguageUtil.LANGUAGE_EN?"english":"chinese";
        OkHttpUtils.post()
                .url(baseUrl + "/updateYsToken")
                .addHeader("Authorization",accessToken)
                .addHeader("response-lang",language)
                .addHeader("Response-Msg",language)
                .addParams("fSubid",subId)
                .addParams("token",token)
                .addParams("expireTime",expireTime)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VideoActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")) {
                                initData();
                            }else {
                                // A refused update still loads the list and then reports the
                                // server message, or the code if there is no message.
                                initData();
                                String message = jsonObject.getString("msg");
                                if (message != null && !message.isEmpty()) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(VideoActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(VideoActivity.this, "JSONException", "");
                            e.printStackTrace();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds rootContainer from the latest fields. Without an app key or token it shows the
     * key-failure view; with no items it shows the no-play view; otherwise it initialises the SDK
     * and sets a new adapter on the list. It runs through runnableUI and again on each later
     * resume, which recreates the adapter after the players were released.
     */
    public void initView(){
        if (!TextUtils.isEmpty(appKey)&&!TextUtils.isEmpty(ezToken)){
            if (videoItems==null||videoItems.size()==0){
                // Inflated without a parent, so it can replace the list as the only child of
                // rootContainer.
                final View view = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false);
                QMUIEmptyView emptyView = view.findViewById(R.id.emptyView);
                emptyView.show(getResources().getString(R.string.no_play), getResources().getString(R.string.no_play_tip));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.removeAllViews();
                        linearLayout.addView(view);
                    }
                });

            }else{
                SdkInitParams sdkInitParams = new SdkInitParams();
                sdkInitParams.appKey = appKey;
                sdkInitParams.accessToken = ezToken;
                sdkInitParams.openApiServer = "https://open.ys7.com";
                sdkInitParams.openAuthApiServer = "https://openauth.ys7.com";
                // The SDK is initialised with the current key and token each time the list is
                // built, before the adapter receives the same pair.
                SdkInitTool.initSdk(MyApplication.getMyApplication(),sdkInitParams);
                // An empty view shown by an earlier call took the list's place in rootContainer.
                if (list_video.getParent() != linearLayout) {
                    linearLayout.removeAllViews();
                    linearLayout.addView(list_video);
                }
                adapter = new ListVideoAdapter(this,videoItems,appKey,ezToken);
                list_video.setAdapter(adapter);
            }
        }else {
            // Also reached when a later onResume runs before the first list response arrives,
            // because appKey is still null then; the runnableUI call that follows swaps the list
            // back in.
            final View mView = LayoutInflater.from(this).inflate(R.layout.empty_view, null, false);
            QMUIEmptyView emptyView = mView.findViewById(R.id.emptyView);
            emptyView.show(getResources().getString(R.string.appkey_fail), getResources().getString(R.string.appkey_failtip));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linearLayout.removeAllViews();
                    linearLayout.addView(mView);
                }
            });
        }
    }

    /**
     * Releases every player in the shared static Consts.ezuiPlayers list and empties it, so the
     * list holds none of this screen's players afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (EZUIPlayer player:Consts.ezuiPlayers){
            player.releasePlayer();
        }
        Consts.ezuiPlayers.clear();
    }

    /**
     * Same release as onDestroy; emptying the list means onDestroy does not release these players
     * a second time.
     */
    @Override
    public void onStop(){
        super.onStop();
        if(isCreated){
            for (EZUIPlayer player:Consts.ezuiPlayers){
                player.releasePlayer();
            }
            Consts.ezuiPlayers.clear();
        }

    }

    /**
     * Frees the players as soon as the screen leaves the foreground; a later onResume rebuilds the
     * adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isCreated){
            for (EZUIPlayer player:Consts.ezuiPlayers){
                player.releasePlayer();
            }
            Consts.ezuiPlayers.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, which follows onCreate before any data has arrived; every
        // later resume rebuilds the list whose players onPause released.
        if (!isFirstLoading){
            initView();
        }
        isFirstLoading = false;
    }

}
