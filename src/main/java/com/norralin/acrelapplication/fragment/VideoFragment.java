/*
 * Shows a list of live video feeds for the current site after checking that the video platform
 * access token kept by the backend is still usable. onCreateView sets up the list and calls
 * checkYsToken, which asks the backend for the token's expiry. It then either loads the list at
 * once through initData, or first fetches a fresh token with getYsToken and stores it through
 * updateYsToken. initData fills videoItems, ezToken and appKey and posts runnableUI, so that
 * initView can start the SDK and set the adapter or show an empty view. Players in the shared
 * Consts.ezuiPlayers list are released on pause, stop and view destruction, and every later resume
 * rebuilds the list view.
 */
package com.norralin.acrelapplication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zhy.http.okhttp.OkHttpUtils;

import ezviz.ezopensdk.demo.SdkInitParams;
import ezviz.ezopensdk.demo.SdkInitTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoFragment extends Fragment {
    /**
     * Holds the view bindings made in onCreateView; onDestroyView releases them, so bound views
     * are only valid between those two calls.
     */
    private Unbinder unbinder;
    /**
     * Video platform access token taken from the video list response in initData; initView
     * requires it to be non-empty before starting the SDK.
     */
    private String ezToken;

    /**
     * Replaced with a new empty list at the start of every initData call and then with the parsed
     * response, so initView sees an empty list until a load succeeds.
     */
    private List<ListVideoItem> videoItems;
    private ListVideoAdapter adapter;
    /**
     * Created anew in each initData call on the calling thread's Looper; runnableUI is posted to
     * it.
     */
    private Handler handler;
    /**
     * App key read from the same response object as ezToken; initView shows the credential-failure
     * empty view when either one is empty.
     */
    private String appKey;

    @BindView(R.id.list_video)
    RecyclerView list_video;

    /**
     * Set in onCreateView and read in onPause, which releases players only once the view has been
     * created.
     */
    private boolean isCreated;
    /**
     * Lets onResume skip the first resume, because onCreateView has already started the load chain
     * that ends in initView.
     */
    private boolean isFirstLoading;
    /**
     * Container whose children are swapped between list_video and an inflated empty view.
     */
    @BindView(R.id.rootContainer)
    LinearLayout linearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        unbinder = ButterKnife.bind(this, view);
        isFirstLoading = true;
        isCreated = true;
        // The layout manager uses the application context and lays items out vertically in normal
        // order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyApplication.getMyApplication(),
                LinearLayoutManager.VERTICAL, false);
        list_video.setLayoutManager(linearLayoutManager);
        list_video.setNestedScrollingEnabled(false);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(25, 15);
        list_video.addItemDecoration(spacesItemDecoration);
        // Starts the asynchronous chain; the list fills only after one to three network calls
        // finish.
        checkYsToken();
        return view;
    }

    /**
     * Reads base URL, login token and site id from preferences, falling back to Consts.fSubid when
     * the stored site id is empty; if both are empty a toast is shown, but the request is still
     * sent.
     */
    public void checkYsToken(){
        String baseUrl = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String token = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        String subid = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "fsubid", "");
        if (TextUtils.isEmpty(subid)){
            subid = Consts.fSubid;
            if (TextUtils.isEmpty(subid)){
                Toast.makeText(MyApplication.getMyApplication(), R.string.no_subid, Toast.LENGTH_SHORT).show();
            }
        }
        // Asks the backend for the stored video platform credentials and token expiry; the reply
        // decides whether a new token must be fetched before the list loads.
        OkHttpUtils.get()
                .url(baseUrl + "/getYsProperty")
                .addHeader("Authorization", token)
                .addParams("fSubid", subid)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An error whose message contains 404 skips the token check and loads the
                        // list directly; any other failure only shows a toast and loads nothing.
                        if (e.getMessage() != null && e.getMessage().indexOf("404") != -1){
                            initData();
                        }
                        else{
                            Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject resultJson = JSON.parseObject(response);
                            // A missing code makes equals throw NullPointerException, which the
                            // catch at the end turns into a plain list load.
                            String code = resultJson.getString("code");
                            // Code 200 carries an expiry, 471 carries credentials for an immediate
                            // refresh, 5000 carries a server stack trace, and any other code only
                            // shows a tip.
                            if (code.equals("200")){
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                // A missing expireTime stays 0, so the difference below is
                                // negative and the refresh branch runs.
                                double expireTime = 0;
                                if (dataJson.containsKey("expireTime")){
                                    expireTime = dataJson.getDouble("expireTime");
                                }
                                long nowTime = System.currentTimeMillis();
                                try{
                                    // expireTime is compared as epoch milliseconds; an expiry
                                    // seven days ahead gives 604,800,000, which is at least the
                                    // 518,400,000 ms threshold, so the list loads without a
                                    // refresh.
                                    double time = expireTime - nowTime;
                                    System.out.println("时间差值为：" + time);
                                    // Refresh the token once fewer than six days remain
                                    if (time >= 60 * 1000 * 60 * 24 * 6){
                                        initData();
                                    }
                                    else{
                                        // The app key and secret are read only in the refresh
                                        // branch and go straight to getYsToken.
                                        String norralinPlateformId = dataJson.getString("ysAppKey");
                                        String norralinPlateformSecret = dataJson.getString("ysAppSecret");
                                        getYsToken(norralinPlateformId, norralinPlateformSecret);
                                    }
                                }catch (JSONException e){
                                    CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                                    e.printStackTrace();
                                    initData();
                                }catch(NullPointerException e){
                                    e.printStackTrace();
                                    initData();
                                }
                            }
                            else if (code.equals("471")){
                                // For code 471 the credentials are used without any expiry check;
                                // with no data object the list is loaded as is.
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                if (dataJson != null){
                                    String norralinPlateformId = dataJson.getString("ysAppKey");
                                    String norralinPlateformSecret = dataJson.getString("ysAppSecret");
                                    getYsToken(norralinPlateformId, norralinPlateformSecret);
                                }
                                else{
                                    initData();
                                }
                            }
                            else if(code.equals("5000")){
                                // A 5000 reply without data throws NullPointerException here,
                                // which the outer catch turns into a list load.
                                JSONObject resultjson = resultJson.getJSONObject("data");
                                String errorStr = resultjson.getString("stackTrace");
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorStr);
                            }
                            else{
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");
                            }
                        }catch(JSONException e){
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                            initData();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                            initData();
                        }
                    }
                });
    }

    /**
     * 返回当前程序的错误栈信息
     * @return 错误栈信息
     * @param ex
     */
    public static String getStackTraceInfo(Exception ex) {
        // Returned when printing the trace throws; the normal path returns the full printed stack
        // trace of ex.
        String message = "发生错误";
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            // Flushing before toString makes sure every printed line has reached the buffer.
            printWriter.flush();
            stringWriter.flush();
            message = stringWriter.toString();
            return message;
        } catch (Exception e) {
            return message;
        } finally {
            // Both writers are closed in finally whether or not the trace was captured;
            // StringWriter.close declares IOException, hence the inner try.
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    /**
     * Requests a new access token from the video platform's open API by POST, with the app key and
     * secret in the query string, then hands the token and expiry to updateYsToken. A non-200
     * reply shows the platform code and message and loads the list with the old token; a network
     * error only shows a toast.
     */
    public void getYsToken(String norralinPlateformId, String norralinPlateformSecret){
        // A step that runs after the screen was left has no Activity for its loading dialog.
        if (getActivity() == null) {
            return;
        }
        String ysAppKey = "?appKey=" + norralinPlateformId;
        String ysSecret = "&appSecret=" + norralinPlateformSecret;
        String urlYsToken = "https://open.ys7.com/api/lapp/token/get" + ysAppKey + ysSecret;
        OkHttpUtils.post()
                .url(urlYsToken)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject resultJson = JSON.parseObject(response);
                            String code = resultJson.getString("code");
                            String msg = resultJson.getString("msg");
                            if (code.equals("200")){
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                String appToken = dataJson.getString("accessToken");
                                // The expiry stays a string and is forwarded to the backend
                                // unchanged.
                                String expireTime = dataJson.getString("expireTime");
                                updateYsToken(appToken, expireTime);
                            }
                            else{
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, msg);
                                initData();
                            }
                        }catch(JSONException e){
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the fresh token and expiry on the backend for Consts.fSubid, then loads the list
     * whatever code comes back; initData reads the token from the backend reply, not from these
     * arguments.
     */
    public void updateYsToken(String appToken, String expireTime){
        // A step that runs after the screen was left has no Activity for its loading dialog.
        if (getActivity() == null) {
            return;
        }
        String baseUrl = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String token = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        OkHttpUtils.post()
                .url(baseUrl + "/updateYsToken")
                .addHeader("Authorization", token)
                .addParams("fSubid", Consts.fSubid)
                .addParams("token", appToken)
                .addParams("expireTime", expireTime)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // As in checkYsToken, an error message containing 404 still loads the
                        // list, and other errors only show a toast.
                        if (e.getMessage() != null && e.getMessage().indexOf("404") != -1){
                            initData();
                        }
                        else{
                            Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject resultJson = JSON.parseObject(response);
                            String code = resultJson.getString("code");
                            if (code.equals("200")){
                                initData();
                            }
                            else{
                                // The list load starts before the code tip is shown.
                                initData();
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");
                            }
                        }catch(JSONException e){
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the site's video list and platform credentials in the current language, storing them
     * in videoItems, ezToken and appKey before posting runnableUI.
     */
    public void initData() {
        // A step that runs after the screen was left has no Activity for its loading dialog.
        if (getActivity() == null) {
            return;
        }
        handler = new Handler();
        videoItems = new ArrayList<>();
        /* 获取用户自己的视频列表信息 及 appkey accesstoken*/
        String baseUrl = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String token = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        String languageStr = "";
        // An English UI sends "english" in both language headers; every other language type sends
        // "chinese".
        int languageType = MultiLanguageUtil.getInstance().getLanguageType();
        if (languageType==MultiLanguageUtil.LANGUAGE_EN){
            languageStr = "english";
        }
        else{
            languageStr = "chinese";
        }
        OkHttpUtils.get()
                .url(baseUrl + "/getVideoInfoList")
                .addHeader("Authorization", token)
                .addHeader("response-lang",languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("fSubid", Consts.fSubid)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try{
                            JSONObject resultJson = JSON.parseObject(response);
                            String code = resultJson.getString("code");
                            if (code.equals("200")){
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                // The list arrives as a JSON string inside data and is parsed into
                                // ListVideoItem objects.
                                String videoListStr = dataJson.getString("VideoinfoList");
                                videoItems = JSON.parseArray(videoListStr, ListVideoItem.class);
                                // platformSetList is read as a single object holding both the
                                // token and the app key.
                                JSONObject ysInfoJson = dataJson.getJSONObject("platformSetList");
                                ezToken = ysInfoJson.getString("ysToken");
                                appKey = ysInfoJson.getString("ysAppKey");
                                // initView runs as a separate message on the handler's thread
                                // instead of inside this callback.
                                handler.post(runnableUI);
                            }
                            else if(code.equals("5000")){
                                JSONObject resultjson = resultJson.getJSONObject("data");
                                String errorStr = resultjson.getString("stackTrace");
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorStr);
                            }
                            else{
                                // Other codes show the server message when there is one, otherwise
                                // the code tip; the list view is left as it was.
                                String msg = resultJson.getString("msg");
                                if (msg != null && !msg.isEmpty()){
                                    Toast.makeText(MyApplication.getMyApplication(), msg, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");
                                }
                            }
                        }catch(JSONException e){
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e.printStackTrace();
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posted by initData once the response fields are stored.
     */
    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            // The screen may have been left while the list loaded, which unbinds the views.
            if (getView() != null) {
                initView();
            }
        }
    };

    /**
     * Picks one of three outcomes: a playing list when key, token and items are all present, an
     * empty view for no videos, or an empty view for missing credentials. Every resume after the
     * first also calls it, rebuilding the adapter from data already loaded.
     */
    public void initView() {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(ezToken)){
            if (videoItems!=null && videoItems.size()!=0){
                // Initialize SDK
                SdkInitParams sdkInitParams = new SdkInitParams();
                sdkInitParams.appKey = appKey;
                sdkInitParams.accessToken = ezToken;
                sdkInitParams.openApiServer = "https://open.ys7.com";
                sdkInitParams.openAuthApiServer = "https://openauth.ys7.com";
                SdkInitTool.initSdk(MyApplication.getMyApplication(), sdkInitParams);
                // Set the adapter
                if (getActivity()!=null){
                    // A new adapter replaces the old one each time; the earlier players were
                    // already released and cleared by onPause or onStop.
                    adapter = new ListVideoAdapter(getActivity(), videoItems, appKey, ezToken);
                    // An empty view shown by an earlier resume may have taken the list's place.
                    if (list_video.getParent() == null){
                        linearLayout.removeAllViews();
                        linearLayout.addView(list_video);
                    }
                    list_video.setAdapter(adapter);
                }
            }
            else{
                // The empty view replaces every child of linearLayout, list_video included, which
                // is why the list branch checks getParent before reusing it.
                final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
                QMUIEmptyView mEmptyView = rootView.findViewById(R.id.emptyView);
                mEmptyView.show(getResources().getString(R.string.no_play), getResources().getString(R.string.no_play_tip));
                if (getActivity() != null) {
                    // The child swap is posted to the UI thread through the Activity and is
                    // skipped when the fragment has no Activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.removeAllViews();
                            linearLayout.addView(rootView);
                        }
                    });
                }
            }
        }
        else{
            // Same swap as the no-video case, but with the message for a missing key or token.
            final View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            QMUIEmptyView mEmptyView = rootView.findViewById(R.id.emptyView);
            mEmptyView.show(getResources().getString(R.string.appkey_fail), getResources().getString(R.string.appkey_failtip));
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.removeAllViews();
                        linearLayout.addView(rootView);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases every player in the shared list before the bindings are cleared, and empties
        // the list so later callbacks find nothing to release twice.
        for (EZUIPlayer ezuiPlayer : Consts.ezuiPlayers) {
            ezuiPlayer.releasePlayer();
        }
        Consts.ezuiPlayers.clear();
        // From here list_video and linearLayout are null until onCreateView binds a new view.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs the same release as onPause; because the list is cleared each time, the second pass
        // usually finds it empty.
        for (EZUIPlayer ezuiPlayer : Consts.ezuiPlayers) {
            ezuiPlayer.releasePlayer();
        }
        Consts.ezuiPlayers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isCreated){
            for (EZUIPlayer ezuiPlayer : Consts.ezuiPlayers) {
                ezuiPlayer.releasePlayer();
            }
            Consts.ezuiPlayers.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the network chain is still running, so only later resumes call
        // initView, which reuses the stored items and credentials without a new request.
        if (!isFirstLoading) {
            initView();
        }
        isFirstLoading = false;
    }

    /**
     * Takes no arguments; all setup happens in onCreateView.
     */
    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

}
