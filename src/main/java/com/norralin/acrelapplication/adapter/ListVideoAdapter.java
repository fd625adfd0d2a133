/*
 * Shows a list of video items as RecyclerView rows, each with its own inline EZUIPlayer, and a
 * single unbound placeholder row when the list is empty. The play button picks a stream URL and
 * starts, pauses or stops that row's player. A play failure with code UE001 starts a chain of
 * three requests, checkYsToken then getYsToken then updateYsToken, which ends by handing a new
 * access token to EZUIKit. The playback and live buttons each start a GetDeviceInfoTask, which
 * fetches device info in the background and then opens the matching activity. The constructor must
 * run first, because it initialises EZUIKit with the app key and token before any row can play.
 */
package com.norralin.acrelapplication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.ListVideoItem;
import com.norralin.acrelapplication.ezviz.EZUtils;
import com.norralin.acrelapplication.ezviz.realplay.EZRealPlayActivity;
import com.norralin.acrelapplication.ezviz.remoteplayback.EZPlayBackListActivity;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.EZUIErrorCodeUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.DateTimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class ListVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for toasts, resources and callbacks, and passed to GetDeviceInfoTask, which casts it to
     * Activity, so the adapter expects an Activity here.
     */
    private Context mContext;
    /**
     * Kept by reference, not copied, so add and refresh also change the caller's list.
     */
    private List<ListVideoItem> mList;
    private String appKey;
    private String ezToken;

    /**
     * VIEW_TYPE_EMPTY marks the one placeholder row shown while mList is empty; VIEW_TYPE_ITEM
     * marks every data row.
     */
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_EMPTY = 0;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both view types get the same layout and holder; the placeholder row only differs in that
        // onBindViewHolder never fills it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_video, null);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the placeholder appears: 0 items gives a count
        // of 1, and 5 items gives 5.
        if (mList.size() == 0){
            return 1;
        }
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position, so either all
        // rows are items or the single row is the placeholder.
        if (mList.size()==0){
            return VIEW_TYPE_EMPTY;
        }else{
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        //列表为空时只显示占位项，不绑定数据
        if (viewHolder instanceof MyViewHolder && getItemViewType(position) == VIEW_TYPE_ITEM){
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            // Position indexes mList directly, which holds because the placeholder row only exists
            // when the list is empty.
            ListVideoItem item = mList.get(position);
            //设置名称
            myViewHolder.name.setText(item.getfVideoname());
            //设置loading
            myViewHolder.ezuiPlayer.setLoadingView(initProgressBar());
            // A recycled row may still hold the previous item's stream, so its player and button
            // start over.
            myViewHolder.ezuiPlayer.releasePlayer();
            myViewHolder.playBtn.setText(R.string.string_start_play);
            myViewHolder.playBtn.setCompoundDrawables(null, null, null, null);
            // The icons are loaded again on each bind. setBounds is required because
            // setCompoundDrawables, unlike its intrinsic-bounds variant, draws nothing for a
            // drawable without bounds.
            Drawable play_on = mContext.getResources().getDrawable(R.mipmap.video_play);
            Drawable play_off = mContext.getResources().getDrawable(R.mipmap.video_stop);
            play_on.setBounds(0, 0, play_on.getMinimumWidth(), play_on.getMinimumHeight());
            play_off.setBounds(0, 0, play_off.getMinimumWidth(), play_off.getMinimumHeight());
            //设置点击事件
            myViewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second click that FastClickUtil counts as fast within 500 ms is dropped,
                    // so one tap cannot start and stop the player at once.
                    if (FastClickUtil.isFastClick(v, 500L)) {
                        return;
                    }
                    // The high URL wins when it is set. If it is empty and the normal URL is "x",
                    // playUrl becomes "x". If both are empty, a toast shows and the player state
                    // is left alone.
                    String playUrl = "";
                    //如果高清链接为空使用普清链接
                    if (TextUtils.isEmpty(item.getfHighurl())){
                        //判断普清的链接否为空
                        if (!TextUtils.isEmpty(item.getfNormalurl())){
                            playUrl = item.getfNormalurl();
                        }else{
                            Toast.makeText(mContext, R.string.no_playurl, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        playUrl = item.getfHighurl();
                    }
                    //播放器状态：3 播放中，2 暂停，0 未播放
                    if (myViewHolder.ezuiPlayer.getStatus() == 3){
                        myViewHolder.playBtn.setText(R.string.string_start_play);
                        myViewHolder.playBtn.setCompoundDrawables(play_on, null, null, null);
                        myViewHolder.ezuiPlayer.stopPlay();
                    }else if(myViewHolder.ezuiPlayer.getStatus() == 2){
                        myViewHolder.ezuiPlayer.startPlay();
                    }else if (myViewHolder.ezuiPlayer.getStatus() == 0){
                        // The callback is set again on every start from idle, so it always updates
                        // this holder's button.
                        myViewHolder.ezuiPlayer.setCallBack(new EZUIPlayer.EZUIPlayerCallBack() {

                            @Override
                            public void onPlaySuccess() {
                                // The button only switches to its stop state once play succeeds,
                                // so a failed start leaves it showing start.
                                myViewHolder.playBtn.setText(R.string.string_stop_play);	//设置文本
                                myViewHolder.playBtn.setCompoundDrawables(play_off, null, null, null);		//设置图片（进行显示）
                            }

                            @Override
                            public void onVideoSizeChange(int i, int i1) {

                            }

                            @Override
                            public void onPlayFail(EZUIError ezUIError) {
                                String errorCode = ezUIError.getErrorString();
                                //根据错误码提示
                                switch (errorCode){
                                    // UE001 runs the token refresh chain instead of showing a
                                    // toast. The play is not retried here, so the user has to
                                    // press play again once the new token is set.
                                    case "UE001":
                                        checkYsToken();
                                        break;
                                    case "UE002":
                                        Toast.makeText(mContext, R.string.UE002, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE004":
                                        Toast.makeText(mContext, R.string.UE004, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE005":
                                        Toast.makeText(mContext, R.string.UE005, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE006":
                                        Toast.makeText(mContext, R.string.UE006, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE007":
                                        Toast.makeText(mContext, R.string.UE007, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE101":
                                        Toast.makeText(mContext, R.string.UE101, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE102":
                                        Toast.makeText(mContext, R.string.UE102, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE103":
                                        Toast.makeText(mContext, R.string.UE103, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE104":
                                        Toast.makeText(mContext, R.string.UE104, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE105": {
                                        // The internal error code, as a string, is looked up in
                                        // EZUIErrorCodeUtil first. If that gives no text, one
                                        // specific internal code gets its own message and every
                                        // other code gets the UE105 text.
                                        String otherStr = EZUIErrorCodeUtil.getCodeStr(String.valueOf(ezUIError.getInternalErrorCode()));
                                        if (!TextUtils.isEmpty(otherStr)){
                                            Toast.makeText(mContext, otherStr, Toast.LENGTH_SHORT).show();
                                        }else{
                                            if (ezUIError.getInternalErrorCode() == 395547){
                                                Toast.makeText(mContext, R.string.UE_395547, Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(mContext, R.string.UE105, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        break;
                                    }
                                    case "UE106":
                                        Toast.makeText(mContext, R.string.UE106, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE107":
                                        Toast.makeText(mContext, R.string.UE107, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE108":
                                        Toast.makeText(mContext, R.string.UE108, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE109":
                                        Toast.makeText(mContext, R.string.UE109, Toast.LENGTH_SHORT).show();
                                        break;
                                    case "UE110":
                                        Toast.makeText(mContext, R.string.UE110, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        // Uses the same lookup as UE105 but falls back to the OUE
                                        // text instead.
                                        String codeStr = EZUIErrorCodeUtil.getCodeStr(String.valueOf(ezUIError.getInternalErrorCode()));
                                        if (!TextUtils.isEmpty(codeStr)){
                                            Toast.makeText(mContext, codeStr, Toast.LENGTH_SHORT).show();
                                        }else{
                                            if (ezUIError.getInternalErrorCode() == 395547){
                                                Toast.makeText(mContext, R.string.UE_395547, Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(mContext, R.string.OUE, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        break;
                                }
                            }

                            @Override
                            public void onPrepared() {

                            }

                            @Override
                            public void onPlayTime(Calendar calendar) {

                            }

                            @Override
                            public void onPlayFinish() {

                            }
                        });
                        // A NullPointerException from setUrl or startPlay is reported as a bad
                        // URL. The player goes into Consts.ezuiPlayers only after startPlay
                        // returns without throwing.
                        try {
                            myViewHolder.ezuiPlayer.setUrl(playUrl);
                            myViewHolder.ezuiPlayer.startPlay();
                            Consts.ezuiPlayers.add(myViewHolder.ezuiPlayer);
                        } catch (NullPointerException exception){
                            Toast.makeText(mContext, R.string.string_url_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            //播放回放
            myViewHolder.playBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick(v, 500L)) {
                        return;
                    }
                    //EZPlayBackListActivity
                    new GetDeviceInfoTask(mContext, item.getfVideokey(), item.getfChannelno(), 1).execute();
                }
            });

            //播放实时
            myViewHolder.sayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick(v, 500L)) {
                        return;
                    }
                    // Type 2 makes the task open live play for the same device and channel.
                    new GetDeviceInfoTask(mContext, item.getfVideokey(), item.getfChannelno(), 2).execute();

                }
            });
        }
    }


    /**
     * 检查萤石云Token
     */
    public void checkYsToken(){
        // The base URL and the login token come from shared preferences and default to "". The
        // language is "english" only when MultiLanguageUtil reports English, otherwise "chinese",
        // and it is sent in two headers.
        String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        String responseLang = MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN ? "english" : "chinese";
        //请求接口，获取之前的萤石云token
        OkHttpUtils.get().url(baseUrl + "/getYsProperty")
                .addHeader("Authorization",token)
                .addHeader("response-lang",responseLang)
                .addHeader("Response-Msg",responseLang)
                .addParams("fSubid",Consts.fSubid)
                .build().execute(new DialogStringCallback(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure whose message contains "404" is dropped without a toast; any other
                // failure shows call_fail.
                if(e.getMessage() != null && e.getMessage().indexOf("404") != -1){
                    return;
                }
                Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject responseJson = JSON.parseObject(response);
                    String code = responseJson.getString("code");
                    String msg = "";
                    // The code is compared as a string. A response without "code" makes the switch
                    // throw NullPointerException, which the outer catch only prints.
                    switch (code){
                        case "200":
                            //解析data
                            JSONObject ysPropertys = responseJson.getJSONObject("data");
                            double expireTime = ysPropertys.getDouble("expireTime");
                            double now = System.currentTimeMillis();
                            try {
                                // The time left before expiry is only printed; the token request
                                // below runs whatever its value.
                                double time =  expireTime - now;
                                System.out.println("时间差值为：" + time);
                                // The app key and secret come from the backend's answer and go
                                // straight on to getYsToken, the next step of the chain.
                                String appkey = ysPropertys.getString("ysAppKey");
                                String appSecret = ysPropertys.getString("ysAppSecret");
                                //获取萤石云token
                                getYsToken(appkey,appSecret);
                            } catch (JSONException e) {
                                msg = "JSONException";
                                CodeUtil.showCodeTip(MyApplication.getMyApplication(),msg,"");
                                e.printStackTrace();
                            } catch (NullPointerException e){
                                e.printStackTrace();
                            }

                            break;
                        case "5000":
                            JSONObject jsonObjectData = responseJson.getJSONObject("data");
                            // On "5000" the tip shows the stackTrace field from data next to the
                            // code.
                            String errorMsg = jsonObjectData.getString("stackTrace");
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(),code,errorMsg);
                            break;
                        default:
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(),code,"");
                            break;
                    }
                } catch (JSONException e) {
                    CodeUtil.showCodeTip(MyApplication.getMyApplication(),"JSONException","");
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取萤石云token
     * @param ysAppKey
     * @param ysAppSecret
     */
    public void getYsToken(String ysAppKey, String ysAppSecret){
        // Posts the key and secret to the token service. On "200" it passes accessToken and
        // expireTime, as a string, on to updateYsToken. Any other code shows that code together
        // with the service's msg.
        OkHttpUtils.post().url("https://open.ys7.com/api/lapp/token/get")
                .addParams("appKey",ysAppKey)
                .addParams("appSecret",ysAppSecret)
                .build().execute(new DialogStringCallback(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject responseJson = JSON.parseObject(response);
                    String code = responseJson.getString("code");
                    String msg = responseJson.getString("msg");
                    switch (code){
                        case "200":
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            String appToken = dataJson.getString("accessToken");
                            String expireTime = dataJson.getString("expireTime");
                            updateYsToken(appToken,expireTime);
                            break;
                        default:
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(),code,msg);
                            break;
                    }
                } catch (JSONException e) {
                    CodeUtil.showCodeTip(MyApplication.getMyApplication(),"JSONException","");
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将萤石云token更新
     * @param appToken
     * @param expireTime
     */
    public void updateYsToken(String appToken,String expireTime){
        // Reports the new token to the backend. EZUIKit gets the token only after the backend
        // answers "200", so if this step fails, EZUIKit keeps the old token even though a new one
        // was fetched.
        String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
        //请求接口，更新萤石云token
        OkHttpUtils.post().url(baseUrl + "/updateYsToken")
                .addHeader("Authorization",token)
                .addParams("fSubid",Consts.fSubid)
                .addParams("token",appToken)
                .addParams("expireTime",expireTime)
                .build().execute(new DialogStringCallback(mContext) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject responseJson = JSON.parseObject(response);
                    String code = responseJson.getString("code");
                    switch (code){
                        case "200":
                            // From here on, players started by any row use the refreshed token.
                            EZUIKit.setAccessToken(appToken);
                            break;
                        default:
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(),code,"");
                            break;
                    }
                } catch (JSONException e) {
                    CodeUtil.showCodeTip(MyApplication.getMyApplication(),"JSONException","");
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    public ListVideoAdapter(Context context, List<ListVideoItem> list, String appkey, String token) {
        mContext = context;
        mList = list;
        ezToken = token;
        appKey = appkey;

        // EZUIKit is initialised with the application-wide context, and only when a non-empty key
        // was given. Each new adapter runs this again.
        if(!TextUtils.isEmpty(appKey)){
            EZUIKit.initWithAppKey(MyApplication.getMyApplication(), appkey);
        }
        // An empty token leaves whatever access token EZUIKit already holds.
        if (!TextUtils.isEmpty(token)){
            EZUIKit.setAccessToken(token);
        }
    }

    /**
     * 初始化 ProgressBar
     */
    private ProgressBar initProgressBar(){
        ProgressBar mProgressBar = new ProgressBar(mContext);
        // CENTER_IN_PARENT places the spinner in the middle of the player's loading area. The
        // spinner uses the app's own progress drawable instead of the default.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

    /**
     * 加载更多数据
     * @param list
     */
    public void add(List<ListVideoItem> list){
        // New items go after the existing ones, starting at the old size. On an empty list they
        // replace the placeholder row, so every row is redrawn.
        int startPosition = this.mList.size();
        this.mList.addAll(startPosition,list);
        if (startPosition == 0){
            notifyDataSetChanged();
        }else{
            // With 3 existing items and 2 new ones, startPosition is 3 and rows 3 to 4 are
            // announced as inserted.
            notifyItemRangeInserted(startPosition, list.size());
        }
    }

    /**
     * 刷新全部数据
     * @param list
     */
    public void refresh(List<ListVideoItem> list){
        // removeAll with the list itself empties it before the new items are copied in. Passing
        // the adapter's own list would therefore leave it empty. The full notify covers moves to
        // or from the placeholder row.
        this.mList.removeAll(mList);
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per holder. The placeholder row builds one too, since it uses
     * the same layout.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        Button playBtn;
        Button playBackBtn;
        EZUIPlayer ezuiPlayer;
        Button sayBtn;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.video_name);
            playBtn = itemView.findViewById(R.id.play_btn);
            playBackBtn = itemView.findViewById(R.id.playback_btn);
            ezuiPlayer = itemView.findViewById(R.id.player_ui);
            sayBtn = itemView.findViewById(R.id.say_btn);
        }
    }

    //获取设备信息后打开回放或实时播放页面
    private static class GetDeviceInfoTask extends AsyncTask<Void, Void, EZDeviceInfo> {

        /**
         * A weak reference lets a task that is still running avoid keeping the activity alive.
         * Both steps read it again and stop if the activity is gone or closing.
         */
        private final WeakReference<Context> weakContext;
        /**
         * serival is the device serial passed to the SDK. type 1 opens the playback list and type
         * 2 opens live play. A channelno of 0 means the first camera.
         */
        String serival;
        int type;
        int channelno;

        /**
         * The parameters come in the order (context, serial, channelno, type), which callers must
         * match even though the fields are assigned in a different order.
         */
        private GetDeviceInfoTask(Context context, String serival, int channelno, int type) {
            this.weakContext = new WeakReference<Context>(context);
            this.serival = serival;
            this.type = type;
            this.channelno = channelno;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(EZDeviceInfo ezDeviceInfo) {
            super.onPostExecute(ezDeviceInfo);
            // Checked again because the activity may have closed while the device info was being
            // fetched.
            Activity mContext = (Activity) weakContext.get();
            if (mContext == null || mContext.isFinishing()
                    || mContext.isDestroyed()) {
                return;
            }

            if (ezDeviceInfo != null) {
                EZCameraInfo cameraInfo = null;
                // Scans for the camera whose number matches channelno. With channelno 2 and
                // cameras numbered 1, 2, 3, the index is 1. If no camera matches, the index stays
                // 0, so the first camera is used.
                if (channelno != 0){
                    List<EZCameraInfo> ezCameraInfos = ezDeviceInfo.getCameraInfoList();
                    int thisIndex = 0;
                    for (int i = 0; i< ezCameraInfos.size(); i++){
                        if (ezCameraInfos.get(i).getCameraNo() == channelno){
                            thisIndex = i;
                            break;
                        }
                    }
                    cameraInfo = EZUtils.getCameraInfoFromDevice(ezDeviceInfo, thisIndex);
                }else{
                    cameraInfo = EZUtils.getCameraInfoFromDevice(ezDeviceInfo, 0);
                }
                Intent intent = null;
                // Both screens get the camera and the device under the same two extra keys. The
                // playback list also gets the current date from DateTimeUtil.getNow() as its
                // queryDate.
                if (type == 1){
                    //查询录像
                    intent = new Intent(mContext, EZPlayBackListActivity.class);
                    intent.putExtra("queryDate", DateTimeUtil.getNow());
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", ezDeviceInfo);
                }else if (type == 2){
                    //实时播放
                    intent = new Intent(mContext, EZRealPlayActivity.class);
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", ezDeviceInfo);
                }
                mContext.startActivity(intent);
            } else {
                // 获取设备信息失败
                Toast.makeText(mContext, R.string.no_deviceinfo, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected EZDeviceInfo doInBackground(Void... voids) {
            Activity mContext = (Activity) weakContext.get();
            if (mContext == null || mContext.isFinishing()
                    || mContext.isDestroyed()) {
                return null;
            }

            // Without a network the SDK is not called at all, and the post step shows
            // no_deviceinfo.
            if (!ConnectionDetector.isNetworkAvailable(mContext)) {
                return null;
            }
            try {
                // The device info is looked up by serial here in the background step. A
                // BaseException is printed and turns into a null result.
                EZDeviceInfo ezDeviceInfo = EZOpenSDK.getInstance().getDeviceInfo(serival);
                return ezDeviceInfo;
            } catch (BaseException e) {
                e.printStackTrace();
            }

            return null;

        }
    }
}
