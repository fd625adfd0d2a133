/*
 * Runs the login screen: it lays out a branded page, restores the remembered account, fetches page
 * settings from the server, and posts the credentials to the server's user/login endpoint.
 * SharedPreferences carries data between the steps. initLoginData refreshes cached keys such as
 * loginInfo, loginImgUrl and indexencryptAll, initLoginBac draws the page from those keys, and
 * login reads indexencryptAll to decide whether the password is encrypted before it is sent. A
 * successful login writes the token, the account, a list of recent servers and many server
 * settings back to preferences, sets up cloud push, and hands over to LauncherActivity. Every
 * request URL and image path is built from the stored BaseIpAddress value.
 */
package com.norralin.acrelapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.entity.AddressAndUser;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.Base64Util;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.PasswordCipher;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.view.ClearEditText;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Login activity whose views are injected by ButterKnife. Its only cross-instance state is the
 * static back-press flag. Everything else it remembers lives in SharedPreferences, so values
 * written here are read by other screens after LauncherActivity starts.
 */
public class LoginNewActivity extends BaseActivity {
    /**
     * Holds the login name. initView fills it with the Base64-decoded userName preference, and
     * login sends its text as fLoginname.
     */
    @BindView(R.id.user_name)
    ClearEditText user_edit;

    /**
     * Holds the password. It is refilled from the decrypted userPass preference, and the focus
     * listener in initView empties it.
     */
    @BindView(R.id.user_pass)
    ClearEditText pass_edit;

    @BindView(R.id.forgotPassBtn)
    Button forgetPass;

    /**
     * Header image at the top of the page. initLoginBac sets its height to four fifths of the
     * screen width and may load a server background into it.
     */
    @BindView(R.id.back_image)
    ImageView backimg;

    @BindView(R.id.login_logo)
    ImageView loginImg;

    @BindView(R.id.login_appname)
    TextView loginName;

    @BindView(R.id.remember_pwd)
    CheckBox rememberPass;

    /**
     * Card that holds the input fields. initLoginBac moves its top margin so that it overlaps the
     * header image.
     */
    @BindView(R.id.login_info)
    CardView cardView;

    /**
     * Static, so the flag is shared by every instance of this activity and outlives any one of
     * them. It is true only during the two-second window after a first back press.
     */
    private static boolean mBackKeyPressed = false;//记录是否有首次按键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity setup runs first. The layout is then chosen before ButterKnife.bind,
        // because binding looks up the @BindView ids in whichever layout was set.
        super.onCreate(savedInstanceState);
        // Layout choice: projectType 1 uses activity_login_new2 and 3 uses activity_login_new3.
        // Type 4 uses activity_login_newhome only when customizedType is 2. Every other
        // combination falls back to activity_login_new.
        if(Consts.projectType==1) {
            setContentView(R.layout.activity_login_new2);
        }else if(Consts.projectType==3) {
            setContentView(R.layout.activity_login_new3);
        }else if (Consts.projectType==4){
            if (Consts.customizedType==2){
                setContentView(R.layout.activity_login_newhome);
            }else{
                setContentView(R.layout.activity_login_new);
            }
        }else{
            setContentView(R.layout.activity_login_new);
        }
        // Has to follow setContentView. Before it, every bound view field is still null, and
        // initView would fail on first use.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);// 沉浸式状态栏
        // Called last, because it writes to the bound views and reads preferences.
        initView();
    }

    public void initView() {
        // Draws the page at once from the cached preferences. initLoginData then starts a request
        // whose callbacks call initLoginBac again, so cached branding shows immediately and fresh
        // branding replaces it when the reply arrives.
        initLoginBac();//初始化页面背景数据
        //回显上次成功登录的账号密码
        initLoginData();
        // These three keys are written by the login success path. userName is Base64-encoded,
        // userPass is stored through PasswordCipher, and remPassChecked is the checkbox state at
        // the last successful login.
        String username = (String) SharedPreferencesUtils.getParam(this, "userName", "");
        boolean passChecked = (boolean) SharedPreferencesUtils.getParam(this,"remPassChecked",false);
        String pass = (String) SharedPreferencesUtils.getParam(this,"userPass", "");
        // An absent password stays as an empty field. A present one is passed through
        // PasswordCipher.decrypt, the inverse of the encrypt call used when it was saved.
        if(TextUtils.isEmpty(pass)){
            pass_edit.setText("");
        }else{
            pass_edit.setText(PasswordCipher.decrypt(pass));
        }
        if(TextUtils.isEmpty(username)){
            user_edit.setText("");
        }else{
            user_edit.setText(Base64Util.decode(username));
        }
        // The checkbox is only ever ticked here, never cleared, so it keeps whatever state the
        // layout gives it when no saved choice exists.
        if(passChecked){
            rememberPass.setChecked(true);
        }
        // ORs the underline flag into the existing paint flags, so any flags already set on the
        // button are kept.
        forgetPass.setPaintFlags(forgetPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Each time the password field gains focus its text is emptied. A restored password
        // survives only while the user does not tap into that field.
        pass_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    pass_edit.setText("");
                }
            }
        });

    }

    /**
     * 获取app登录信息
     */
    public void initLoginData(){
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        // The base URL ends in a slash, as Retrofit requires. No converter factory is added, so
        // the call returns a raw ResponseBody, which Retrofit's built-in converters support.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ipAddress+"/SubstationWEBV2/")
                .build();
        // Keeps everything after the scheme, including any port. This is the identifier passed to
        // getIpLoginInfo. The login method later strips the port before sending its own
        // identifier.
        String ipRe = ipAddress.split("://")[1];
        APIService apiService = retrofit.create(APIService.class);
        Call<okhttp3.ResponseBody> call = apiService.getIpLoginInfo(ipRe);
        //异步请求
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cached branding and the encryption flag are dropped before parsing. Whatever the
                // reply leaves unset stays empty and cannot linger from a previous server.
                SharedPreferencesUtils.remove(LoginNewActivity.this,"loginInfo");
                SharedPreferencesUtils.remove(LoginNewActivity.this,"loginImgUrl");
                SharedPreferencesUtils.remove(LoginNewActivity.this,"indexencryptAll");
                // Any parse error, including a missing code or data field, is caught below.
                // Execution still reaches initLoginBac with the keys already cleared.
                try {
                    if(response.isSuccessful()){
                        String bodyStr = response.body().string();
                        if(!TextUtils.isEmpty(bodyStr)){
                            JSONObject jsonObject = JSON.parseObject(bodyStr);
                            String code = jsonObject.getString("code");
                            // Both 200 and 410 update indexencryptAll. Only 200 also refreshes the
                            // login page configuration, the image path and the minio address.
                            if(code.equals("200")||code.equals("410")){
                                // Checks whether data is the literal "false". In that case there
                                // is no settings object, and only the encryption flag is removed.
                                if(jsonObject.getString("data").equals("false")){
                                    SharedPreferencesUtils.remove(LoginNewActivity.this,"indexencryptAll");
                                }else{
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String indexencryptAll = data.getString("indexencryptAll");
                                    // indexencryptAll is stored as the server's string. login
                                    // compares it with "true" to decide whether the password is
                                    // encrypted before posting.
                                    if(indexencryptAll!=null){
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this,"indexencryptAll",indexencryptAll);
                                    }else{
                                        SharedPreferencesUtils.remove(LoginNewActivity.this,"indexencryptAll");
                                    }
                                    if(code.equals("200")) {
                                        String imgURL = data.getString("imgURL");
                                        JSONArray appIndexSets = data.getJSONArray("appIndexSets");
                                        JSONObject loginInfo = null;
                                        // Only the first entry of appIndexSets is used as the
                                        // login page configuration. An absent or empty array
                                        // leaves loginInfo unset, so default branding is shown.
                                        if (appIndexSets != null && appIndexSets.size() > 0) {//判断有没有登录页面信息配置
                                            loginInfo = (JSONObject) appIndexSets.get(0);
                                        }
                                        if (loginInfo != null) {
                                            SharedPreferencesUtils.setParam(LoginNewActivity.this, "loginInfo", loginInfo.toString());
                                        }
                                        // The image path segment that initLoginBac places between
                                        // the base address and each image file name.
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this, "loginImgUrl", imgURL);
                                        String minioURL = data.getString("minio");
                                        // A non-empty minio value becomes the ipAddress
                                        // preference. Otherwise that preference is set to an empty
                                        // string rather than left at its old value.
                                        if (minioURL != null && minioURL.length() > 0) {
                                            SharedPreferencesUtils.setParam(LoginNewActivity.this, "ipAddress", minioURL);
                                        } else {
                                            SharedPreferencesUtils.setParam(LoginNewActivity.this, "ipAddress", "");
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws the page whether parsing succeeded or not, using whatever keys remain in
                // preferences.
                initLoginBac();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the branding keys are cleared, so the page falls back
                // to built-in defaults. indexencryptAll keeps its previous value.
                SharedPreferencesUtils.remove(LoginNewActivity.this,"loginInfo");
                SharedPreferencesUtils.remove(LoginNewActivity.this,"loginImgUrl");
                initLoginBac();
            }
        });
    }

    /**
     * 根据屏幕大小设置登录页面样式
     */
    public void initLoginBac(){
        // Builds the page entirely from preferences, so it can run both before and after
        // initLoginData finishes. It is safe to call more than once.
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        String imgUrl = (String) SharedPreferencesUtils.getParam(this,"loginImgUrl", "");
        String loginInfo = (String) SharedPreferencesUtils.getParam(this,"loginInfo", "");
        String imgStr = "";
        String nameStr = "";
        String backStr = "";
        // loginInfo is the JSON object cached by initLoginData. A malformed value is caught and
        // logged, and the three strings stay empty, which triggers the defaults below.
        if(!TextUtils.isEmpty(loginInfo)){
            try {
                JSONObject loginObject = JSON.parseObject(loginInfo);
                imgStr = loginObject.getString("icon");
                // The English platform name is chosen only when the app language is English. Every
                // other language uses platformName.
                int selectedLanguage = MultiLanguageUtil.getInstance().getLanguageType();
                if(selectedLanguage==MultiLanguageUtil.LANGUAGE_EN){
                    nameStr = loginObject.getString("platformNameEN");
                }else{
                    nameStr = loginObject.getString("platformName");
                }
                backStr = loginObject.getString("backgroundImg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A server-supplied name wins. Otherwise projectType selects a string resource, and type 4
        // with languageType 1 shows the fixed text EMS.
        if(!TextUtils.isEmpty(nameStr)){
            loginName.setText(nameStr);
        }else{
            if(Consts.projectType==1){
                loginName.setText(R.string.title_name3);
            }else if(Consts.projectType==4){
                if(Consts.languageType==1){
                    loginName.setText("EMS");
                }else{
                    loginName.setText(R.string.title_name4);
                }
            }else if(Consts.projectType==3){
                loginName.setText(R.string.title_name5);
            }else{
                loginName.setText(R.string.title_name);
            }
        }

        int screenWidth = QMUIDisplayHelper.getScreenWidth(this);//获取屏幕宽度
        int screenHeight = QMUIDisplayHelper.getScreenHeight(this);//获取屏幕高度
        // Header height is four fifths of the screen width with integer arithmetic. For example, a
        // width of 1080 gives 1080*4/5 = 864.
        int picHeight = screenWidth*4/5;
        // Image URLs take the form base/imgUrl/fileName. When no icon name is configured, the
        // layout's own logo is kept; on a load failure, the bundled login_logo is shown.
        if(!TextUtils.isEmpty(imgStr)){
            Glide.with(this)
                    .load(ipAddress +"/"+imgUrl+"/"+imgStr)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.mipmap.login_logo)
                    .into(loginImg);
        }
        // The background is loaded only when backgroundImg is configured. A failed load falls back
        // to the bundled login_bac drawable.
        if(!TextUtils.isEmpty(backStr)){
            Glide.with(this)
                    .load(ipAddress +"/"+imgUrl+"/"+backStr)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.login_bac)
                    .into(backimg);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backimg.getLayoutParams();
        params.height = picHeight;
        backimg.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)cardView.getLayoutParams();
        // Uses the card's height from its layout parameters. The card is meant to start 100 px
        // above the bottom of the header image.
        int cardHeight = params1.height;
        // Case check with picHeight 864 and screenHeight 1920. A card of height 1200 gives
        // 1200+864-100 = 1964 > 1920. With a start margin of 40, topH = 1920-1200-40 = 680, and
        // the bottom margin becomes 40. A shorter card simply gets a top margin of 764 and a
        // bottom margin of 0.
        if((cardHeight+picHeight-100)>screenHeight){
            int topH = screenHeight-cardHeight-params1.getMarginStart();
            params1.setMargins(params1.getMarginStart(),topH,params1.getMarginEnd(),params1.getMarginStart());
        }else{
            params1.setMargins(params1.getMarginStart(),picHeight-100,params1.getMarginEnd(),0);
        }
        cardView.setLayoutParams(params1);
    }
    @OnClick(R.id.connect_img)
    public void change(View view){
        Intent intent = new Intent(this,IpAddressActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.forgotPassBtn)
    public void forgetCLick(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(Consts.languageType==1){
            builder.setMessage("Please contact the administrator to recover your password.").setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                // The listener does nothing. AlertDialog dismisses itself when a button is
                // clicked, so the dialog simply closes.
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }else{
            builder.setMessage("请联系管理员找回密码。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @OnClick(R.id.login_button)
    public void login(View view) {
        // Returns at once when FastClickUtil.isFastClick reports true for this view with 500,
        // which avoids sending several login requests from repeated taps.
        if (FastClickUtil.isFastClick(view, 500)) return;
        String fLoginname = user_edit.getText().toString();
        String fPassword = pass_edit.getText().toString();
        // Set by initLoginData from the server reply. It decides below whether the password is
        // sent encrypted.
        String indexencryptAll = (String) SharedPreferencesUtils.getParam(this, "indexencryptAll", "");
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        // Read now, when the button is tapped, because the success callback needs the checkbox
        // state as it was at that moment.
        boolean remPassChecked = rememberPass.isChecked();
        final String url = ipAddress + "/SubstationWEBV2/user/login";
        // Blank name or password shows a failure tip for 1500 ms and sends nothing. The tip is
        // skipped if the activity is already finishing.
        if (TextUtils.isEmpty(fLoginname) || TextUtils.isEmpty(fPassword)) {
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.incomplete_tip))
                    .create();
            if (!isFinishing())
                tipDialog.show();
            // A Handler created on the main thread dismisses the tip after 1.5 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
            return;
        }
        String ipRe = "";
        try {
            ipRe = ipAddress.split("://")[1];
            if(ipRe.contains(":")){
                ipRe = ipRe.split(":")[0];
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final String finalIpRe = ipRe;
        String postPass = fPassword;
        try {
            // Only the exact string "true" triggers encryption through AESCBCUtil.encrypt. Any
            // other value, including the empty default, sends the password as typed.
            if (indexencryptAll.equals("true")) {
                postPass = AESCBCUtil.encrypt(fPassword);
            }
            // The app language is sent in two request headers, as english or chinese, so the
            // server can localise its messages.
            int selectedLanguage = MultiLanguageUtil.getInstance().getLanguageType();
            final String languageStr;
            if(selectedLanguage==MultiLanguageUtil.LANGUAGE_EN){
                languageStr = "english";
            }else{
                languageStr = "chinese";
            }
            final String finalPostPass = postPass;
            // Form POST to base/SubstationWEBV2/user/login with projectType as a header.
            // DialogStringCallback is built with this activity and receives the string reply.
            OkHttpUtils//
                    .post()//
                    .url(url)//
                    .addHeader("projectType", String.valueOf(Consts.projectType))
                    .addHeader("response-lang",languageStr)
                    .addHeader("Response-Msg",languageStr)
                    .addParams("fLoginname", fLoginname)//
                    .addParams("fPassword", finalPostPass)//
                    .addParams("deviceType", "android")
                    .addParams("uniqueProjectip",finalIpRe)
                    .build()//
                    .execute(new DialogStringCallback(this) {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            // A ConnectException gets the network-error tip. Every other failure
                            // gets the generic login-failed tip, and both tips close after 1.5
                            // seconds.
                            if (e instanceof ConnectException) {
                                QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginNewActivity.this)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                        .setTipWord(LoginNewActivity.this.getResources().getString(R.string.net_error_tip))
                                        .create();
                                if (!isFinishing())
                                    tipDialog.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipDialog.dismiss();
                                    }
                                }, 1500);
                            } else {
                                QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginNewActivity.this)
                                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                        .setTipWord(LoginNewActivity.this.getResources().getString(R.string.login_call_fail))
                                        .create();
                                if (!isFinishing())
                                    tipDialog.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipDialog.dismiss();
                                    }
                                }, 1500);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = JSON.parseObject(response);
                                String errorCode = jsonObject.getString("code");
                                String errorStr = "";
                                // Non-200 handling. Code 5000 passes the stackTrace field from
                                // data to CodeUtil. Otherwise a non-empty msg is shown as a toast,
                                // and with no msg CodeUtil receives the code and an empty string.
                                // Each branch returns, so nothing is saved.
                                if (!errorCode.equals("200")) {
                                    if(errorCode.equals("5000")){
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        errorStr = jsonObject1.getString("stackTrace");
                                        CodeUtil.showCodeTip(LoginNewActivity.this,errorCode,errorStr);
                                        return;
                                    }
                                    String msg = jsonObject.getString("msg");
                                    if(msg!=null&&!msg.isEmpty()){
                                        Toast.makeText(LoginNewActivity.this.mContext,msg,Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    CodeUtil.showCodeTip(LoginNewActivity.this,errorCode,errorStr);
                                    return;
                                }
                                List<AddressAndUser> list;
                                // addressList is a JSON array of recent servers with their saved
                                // accounts, read back as AddressAndUser objects.
                                String addressList = (String) SharedPreferencesUtils.getParam(LoginNewActivity.this, "addressList", "");
                                if (!TextUtils.isEmpty(addressList)) {
                                    list = JSON.parseArray(addressList, AddressAndUser.class);
                                } else {
                                    list = new ArrayList<>();
                                }
                                // Removes only the first entry whose address equals the current
                                // base address, so that this server is appended again at the end
                                // as the newest.
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        AddressAndUser addressAndUser = list.get(i);
                                        String ipAdress = addressAndUser.getIpAdress();
                                        if (ipAdress.equals(ipAddress)) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                }
                                // With the box ticked, the entry stores the
                                // PasswordCipher-encrypted password. Without it the entry keeps an
                                // empty password, and the name is always Base64-encoded.
                                if(remPassChecked) {
                                    list.add(new AddressAndUser(ipAddress,Base64Util.encode(fLoginname),PasswordCipher.encrypt(fPassword)));
                                }else{
                                    list.add(new AddressAndUser(ipAddress,Base64Util.encode(fLoginname),""));//只存账号
                                }
                                int size = list.size();
                                // Keeps at most five entries by dropping the oldest at index 0.
                                // Five entries for other servers plus this login gives 6, and one
                                // removal brings it back to 5. A repeat server is removed and
                                // re-added, so the size does not grow.
                                if (size > 5) {
                                    list.remove(0);
                                }
                                String jsonString = JSON.toJSONString(list);
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "addressList", jsonString);
                                // These are the keys initView reads on the next launch to refill
                                // the form and the checkbox.
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "userName", Base64Util.encode(fLoginname));
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "remPassChecked", remPassChecked);
                                if(remPassChecked) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "userPass", PasswordCipher.encrypt(fPassword));
                                } else {
                                    // Unticking the box removes any stored password, so initView
                                    // then shows an empty password field.
                                    SharedPreferencesUtils.remove(LoginNewActivity.this, "userPass");
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The authorization value is kept as accessToken for later
                                // requests.
                                String token = data.getString("authorization");
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "accessToken", token);
                                String minioURL = data.getString("minio");
                                // The ipAddress preference is updated only when minio is
                                // non-empty. Unlike initLoginData, an empty value here leaves the
                                // old one in place.
                                if (minioURL != null && minioURL.length() > 0) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "ipAddress", minioURL);
                                }
                                // webAPIInfo must be present, because fVersion is read from it
                                // further down. A missing object ends in the generic catch and the
                                // login-failed toast.
                                JSONObject webApI = data.getJSONObject("webAPIInfo");
                                // Each optional block has its own try, so a missing or malformed
                                // part skips only that setting instead of abandoning the login.
                                try {
                                    JSONObject partyUserInfo = data.getJSONObject("partyUserInfo");
                                    if(partyUserInfo!=null && partyUserInfo.getJSONObject("energy")!=null){
                                        String energyObj = partyUserInfo.getString("energy");
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this, "energyLogin", energyObj);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    JSONObject showLastData = data.getJSONObject("settingJson");
                                    // Stored only when settingJson contains showLastdata. An
                                    // earlier value otherwise stays in place.
                                    if(showLastData!=null&&showLastData.getString("showLastdata")!=null){
                                        String showLast = showLastData.getString("showLastdata");
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this,"showLastData",showLast);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //获取预付费系统地址和系统账号
                                try {
                                    // Prepay DNS and Account are stored independently. Each is
                                    // written only when present, so one can be updated without the
                                    // other.
                                    JSONObject payUserInfo = data.getJSONObject("thirdPartyUserInfos");
                                    if(payUserInfo!=null&&payUserInfo.getJSONObject("prepay")!=null){
                                        JSONObject payObj = payUserInfo.getJSONObject("prepay");
                                        if(payObj!=null&&payObj.getString("DNS")!=null){
                                            String preDns = payObj.getString("DNS");
                                            SharedPreferencesUtils.setParam(LoginNewActivity.this,"prepayDNS",preDns);
                                        }
                                        if(payObj!=null&&payObj.getString("Account")!=null){
                                            String preAccount = payObj.getString("Account");
                                            SharedPreferencesUtils.setParam(LoginNewActivity.this,"prepayAccount",preAccount);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                JSONObject messagePushInfo = data.getJSONObject("messagePushInfo");
                                String fVersion = webApI.getString("fVersion");
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "H5_version", fVersion);
                                // baseUrl is the base address plus SubstationWEBV2 plus fVersion,
                                // and H5_version keeps fVersion on its own.
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "baseUrl", ipAddress + "/SubstationWEBV2/" + fVersion);
                                String userId = data.getString("userId");
                                String versionURL = data.getString("versionURL");
                                String versionURL2 = data.getString("versionURL2");
                                String versionURL3 = data.getString("versionURL3");
                                String trackOption = data.getString("trajectory");
                                // Default when the flag is absent. A present flag is copied as is,
                                // so a server false stays false and a missing field gives true.
                                Boolean taskSignIn = true;
                                taskSignIn = data.getBoolean("taskSignIn");
                                if (taskSignIn != null) {
                                    if (taskSignIn) {
                                        taskSignIn = true;
                                    } else {
                                        taskSignIn = false;
                                    }
                                } else {
                                    taskSignIn = true;
                                }
                                String baiduAK = data.getString("baidu_ak");
                                // Absent baidu_ak stores a fixed default string. An absent
                                // weather_key leaves any earlier value untouched.
                                if (baiduAK != null) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "baidu_ak", baiduAK);
                                } else {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "baidu_ak", "YOUR_BAIDU_AK");
                                }
                                //设置新的key天气接口开始
                                String weather_key = data.getString("weather_key");
                                if (weather_key != null) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "weather_key", weather_key);
                                }
                                //设置新的key天气接口结束
                                String fProjectname = data.getString("fProjectname");
                                String username = data.getString("username");
                                String fCoaccountNo = data.getString("fCoaccountNo");
                                String fConame = data.getString("fConame");
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "isTaskSignIn", taskSignIn);
                                // These four values are written only when non-empty. userId and
                                // the first two version URLs are written even when null.
                                if (!TextUtils.isEmpty(trackOption)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "trackOption", trackOption);
                                }
                                if (!TextUtils.isEmpty(fProjectname)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "fProjectname", fProjectname);
                                }
                                if (!TextUtils.isEmpty(username)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "username", username);
                                }
                                if (!TextUtils.isEmpty(fCoaccountNo)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "fCoaccountNo", fCoaccountNo);
                                }
                                if (!TextUtils.isEmpty(fConame)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "fConame", fConame);
                                }
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "userId", userId);
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "versionURL", versionURL);
                                SharedPreferencesUtils.setParam(LoginNewActivity.this, "versionURL2", versionURL2);
                                if (!TextUtils.isEmpty(versionURL3)) {
                                    SharedPreferencesUtils.setParam(LoginNewActivity.this, "versionURL3", versionURL3);
                                }
                                // Push setup runs only when messagePushInfo has fields. Otherwise
                                // the stored push keys are removed, the alias is removed, and the
                                // push channel is turned off.
                                if (messagePushInfo != null && messagePushInfo.size() > 0) {
                                    String appKey = messagePushInfo.getString("messageAndroidKey");
                                    String appSecret = messagePushInfo.getString("messageAndroidSecret");
                                    String lastAppkey = (String) SharedPreferencesUtils.getParam(LoginNewActivity.this, "appKey", "");
                                    // The key counts as changed when the new key is empty, no key
                                    // was stored, or the two differ. In that case the new key and
                                    // secret are stored, with null saved as an empty string.
                                    if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(lastAppkey) || !appKey.equals(lastAppkey)) {
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this, "appKey", appKey == null ? "" : appKey);
                                        SharedPreferencesUtils.setParam(LoginNewActivity.this, "appSecret", appSecret == null ? "" : appSecret);
                                        // With no earlier key, message 1 is sent to
                                        // MyApplication's handler when one exists. With an earlier
                                        // key and a non-empty new one, the pushTip toast is shown
                                        // instead.
                                        if (TextUtils.isEmpty(lastAppkey)&&MyApplication.getHandler()!=null){
                                            Message message = new Message();
                                            message.what = 1;
                                            MyApplication.getHandler().sendMessage(message);
                                        }else if (!TextUtils.isEmpty(appKey)){
                                            Toast.makeText(LoginNewActivity.this,R.string.pushTip,Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Same key as before. The current alias is removed and,
                                        // only after that succeeds, the alias host-userId is
                                        // added. For example, host example-host and userId 42 give
                                        // example-host-42.
                                        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                        String deviceId = pushService.getDeviceId();
                                        System.out.println(deviceId);
                                        final String alias = finalIpRe + "-" + userId;
                                        pushService.removeAlias(null, new CommonCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                Log.d("Login","删除别名成功");
                                                pushService.addAlias(alias, new CommonCallback() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        Log.d("Login","注册别名成功");
                                                    }
                                                    @Override
                                                    public void onFailed(String s, String s1) {
                                                        Log.d("Login","注册别名失败");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailed(String s, String s1) {
                                                Log.d("Login","注册"+s+"别名失败");
                                            }
                                        });
                                        // Started straight after removeAlias without waiting for
                                        // its callbacks, so the channel is turned on whatever the
                                        // alias calls return.
                                        pushService.turnOnPushChannel(new CommonCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                Log.d("Login","打开推送通道");
                                            }

                                            @Override
                                            public void onFailed(String s, String s1) {
                                                Log.d("Login","关闭推送通道"+s);
                                            }
                                        });
                                    }
                                } else {
                                    SharedPreferencesUtils.remove(LoginNewActivity.this, "appKey");
                                    SharedPreferencesUtils.remove(LoginNewActivity.this, "appSecret");
                                    final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                    pushService.removeAlias(null, new CommonCallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            Log.d("MineFragment","删除别名成功");
                                        }
                                        @Override
                                        public void onFailed(String s, String s1) {

                                        }
                                    });
                                    pushService.turnOffPushChannel(new CommonCallback() {
                                        @Override
                                        public void onSuccess(String s) {
                                            Log.d("MineFragment","关闭推送通道");
                                        }
                                        @Override
                                        public void onFailed(String s, String s1) {

                                        }
                                    });
                                }
                                // LauncherActivity starts only after every preference above has
                                // been written. finish then takes this screen off the back stack.
                                Intent in = new Intent(LoginNewActivity.this, LauncherActivity.class);
                                startActivity(in);
                                finish();
                            } catch (JSONException e) {
                                CodeUtil.showCodeTip(LoginNewActivity.this,"JSONException","");
                                e.printStackTrace();
                            } catch (Exception e) {
                                LoginNewActivity.this.toast(LoginNewActivity.this.getResources().getString(R.string.login_call_fail));
                                e.printStackTrace();
                            }
                        }
                    });//
        } catch (Exception e) {
            // Reached when encryption or building and sending the request throws before any
            // callback. It shows the nomatch_tip failure tip for 1.5 seconds.
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.nomatch_tip))
                    .create();
            if (!isFinishing())
                tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press shows a hint and opens a two-second window. A second press inside
        // that window calls exitApp.
        if (!mBackKeyPressed) {
            //弹出提示，可以有多种方式
            Toast.makeText(this, R.string.close_app, Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            // TimerTask runs on the Timer's own thread. It clears the flag and cancels its Timer
            // so that thread does not keep running.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                    timer.cancel();
                }
            }, 2000);//如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            exitApp();
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to BaseActivity.
        super.onDestroy();
    }
}
