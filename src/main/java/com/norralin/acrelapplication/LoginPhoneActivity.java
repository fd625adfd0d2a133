/*
 * Signs a user in to a server whose base address is kept in SharedPreferences under
 * "BaseIpAddress", and can also ask that server to send a verification code to a phone number. On
 * start it draws branding from cached preferences, then requests fresh branding and the
 * password-encryption flag from the server. When that request ends it redraws, so initLoginBac
 * runs once from cache and once more afterwards. The login button posts the credentials, and a
 * "200" reply is unpacked into many preference keys, the remembered-address list and the push
 * alias before the launcher screen opens. The send-code button stays disabled during a 60-second
 * countdown, which onDestroy cancels.
 */
package com.norralin.acrelapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import okhttp3.Call;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginPhoneActivity extends BaseActivity {


    /**
     * Card holding the login form; initLoginBac moves it relative to the background image by
     * changing its top and bottom margins.
     */
    @BindView(R.id.login_info)
    CardView cardView;
    /**
     * Holds the login name, which the send-code button also reads as the phone number; it is
     * prefilled from the Base64-encoded "userName" preference.
     */
    @BindView(R.id.user_name)
    ClearEditText user_edit;
    /**
     * Password or verification code field; its text is posted as verifyCode, and it is emptied on
     * start and whenever it gains focus.
     */
    @BindView(R.id.user_pass)
    ClearEditText pass_edit;
    @BindView(R.id.login_logo)
    ImageView loginImg;
    @BindView(R.id.buttonSendCode)
    Button buttonSendCode;
    @BindView(R.id.remember_pwd)
    CheckBox rememberPass;
    @BindView(R.id.forgotPassBtn)
    Button forgetPass;
    @BindView(R.id.login_appname)
    TextView loginName;
    /**
     * Background image whose height initLoginBac sets to four fifths of the screen width.
     */
    @BindView(R.id.back_image)
    ImageView backimg;
    /**
     * Countdown for the send-code button; a new one is created for each valid number, and
     * onDestroy cancels the last one so its callbacks don't touch the button after the activity is
     * gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consts.projectType picks the layout: 1 and 3 each have their own, 4 uses the phone-code
        // layout only when the "loginType" preference is "message", and every other value uses the
        // default layout. Each layout must contain every view bound by the @BindView fields above.
        if (Consts.projectType == 1) {
            setContentView(R.layout.activity_login_new2);
        } else if (Consts.projectType == 3) {
            setContentView(R.layout.activity_login_new3);
        } else if (Consts.projectType == 4) {
            String loginType = (String) SharedPreferencesUtils.getParam(this, "loginType", "");
            // A missing "loginType" key yields the "" default, which selects the default layout.
            if (loginType != null && loginType.equals("message")) {
                setContentView(R.layout.activity_login_newphone);
            } else {
                setContentView(R.layout.activity_login_new);
            }
        } else {
            setContentView(R.layout.activity_login_new);
        }
        // Binding has to follow setContentView, because it looks the views up in the layout just
        // set, and initView uses the bound fields.
        ButterKnife.bind(this);
        //设置透明状态栏
        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    /**
     * Draws cached branding first, then starts the request that redraws it later. It then restores
     * the saved login name and checkbox state and wires the send-code and password-focus
     * listeners.
     */
    public void initView() {
        //设置登录Logo 与背景调整
        initLoginBac();

        //得到登录信息
        initLoginData();
        String username = (String) SharedPreferencesUtils.getParam(this, "userName", "");
        boolean passChecked = (boolean) SharedPreferencesUtils.getParam(this, "remPassChecked", false);
        // The saved password is read, but the field is set empty in both branches, so a remembered
        // password is never shown on this screen.
        String pass = (String) SharedPreferencesUtils.getParam(this, "userPass", "");
        if (TextUtils.isEmpty(pass)) {
            pass_edit.setText("");
        } else {
            pass_edit.setText("");
        }
        if (TextUtils.isEmpty(username)) {
            user_edit.setText("");
        } else {
            // login() stores userName Base64-encoded, so it is decoded before display.
            user_edit.setText(Base64Util.decode(username));
        }
        // The box is only set when the saved value is true; otherwise it keeps the state given by
        // the layout.
        if (passChecked) {
            rememberPass.setChecked(true);
        }
        //设置忘记密码的下划线
        forgetPass.setPaintFlags(forgetPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        buttonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed here because isValidPhoneNumber does no
                // trimming itself.
                String phoneNumber = user_edit.getText().toString().trim();

                // 禁用按钮并改变按钮样式
                updateButtonState(false);

                // 执行发送验证码的逻辑
                sendVerificationCode(phoneNumber);
                // For an invalid number, sendVerificationCode has already shown its dialog, so the
                // button is re-enabled and no countdown starts. For a valid number the button
                // stays disabled until the countdown ends, whatever the server answers.
                if (!isValidPhoneNumber(phoneNumber)) {
                    // 号码不正确：不发送，也不倒计时
                    updateButtonState(true);
                    return;
                }

                // 倒计时60秒，每秒更新一次按钮文本
                countDownTimer = new CountDownTimer(60000, 1000) {
                    // Ticks every 1000 ms across 60000 ms, so the label counts down in whole
                    // seconds; for example, 45000 ms left gives 45 followed by the resend text.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        buttonSendCode.setText(millisUntilFinished / 1000 + "秒后重发");
                    }

                    // After the full 60 seconds the button becomes clickable again with its
                    // original label.
                    @Override
                    public void onFinish() {
                        // 启用按钮并恢复按钮样式
                        updateButtonState(true);

                        // 更新按钮文本为"发送验证码"
                        buttonSendCode.setText("发送验证码");
                    }
                }.start();
            }
        });

        //密码输入框获取焦点清空数据
        pass_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is wiped every time the field gains focus, so the user must retype the
                // whole password or code.
                if (hasFocus) {
                    pass_edit.setText("");
                }
            }
        });
    }
    /**
     * Each state change sets the enabled flag, text colour and border together, so the button's
     * look matches whether it can be clicked.
     */
    private void updateButtonState(boolean isEnabled) {
        if (isEnabled) {
            buttonSendCode.setEnabled(true);
            buttonSendCode.setTextColor(getResources().getColor(R.color.app_color_blue2));
            buttonSendCode.setBackground(getResources().getDrawable(R.drawable.button_border_green)); // 设置为带有绿色边框的原始背景
        } else {
            buttonSendCode.setEnabled(false);
            buttonSendCode.setTextColor(getResources().getColor(android.R.color.darker_gray));
            buttonSendCode.setBackground(getResources().getDrawable(R.drawable.button_border_gray)); // 设置为带有灰色边框的背景
        }
    }
    /**
     * Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9.
     * "13812345678" passes, "12812345678" fails on its second digit, and a 10-digit number fails
     * on length. Null returns false, and surrounding spaces make the match fail.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        // 使用正则表达式匹配手机号码
        String regex = "^1[3-9]\\d{9}$";
        return phoneNumber.matches(regex);
    }
    /**
     * Sends a GET with the phone as a parameter when the number is valid, or shows a dialog when
     * it is not; it never changes the send-code button.
     */
    public void sendVerificationCode(String phoneNumber) {
        // 验证手机号码是否合法
        if (isValidPhoneNumber(phoneNumber)) {
            String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
            String url = ipAddress + "/SubstationWEBV2/main/messageService";

            // 使用OkHttp发送 GET 请求
            OkHttpUtils.get()
                    .url(url)
                    .addParams("phone", phoneNumber)
                    .build()
                    .execute(new DialogStringCallback(this) {
                        // A failure only shows the exception message in a toast; the countdown the
                        // caller started keeps running.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // 发送失败的处理
                            Toast.makeText(LoginPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                            Log.d("LoginActivity", "验证码发送失败 ");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // 发送成功的处理
                            Log.d("LoginActivity", "验证码已发送至 " + phoneNumber);
                            JSONObject jsonObject = JSON.parseObject(response);
                            // Code "2042" means the reply carries a data.message to show; any
                            // other code shows the top-level msg.
                            if (jsonObject.getString("code").equals("2042")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String message = data.getString("message"); // Get the value of "message" from the "data" JSON
                                // 显示验证码
                                Toast.makeText(LoginPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(LoginPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // The dialog's only button has an empty handler, so pressing it just closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("请输入正确手机号码")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 初始化登录信息
     */
    public void initLoginData() {
        // Fetches settings and branding for the configured server, caches them in preferences, and
        // then redraws through initLoginBac whether the request succeeds or fails.
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        //创建retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ipAddress + "/SubstationWEBV2/")
                .build();

        String ipRe = ipAddress.split("://")[1];

        APIService service = retrofit.create(APIService.class);

        // enqueue runs the call in the background; on Android, Retrofit's default executor
        // delivers these callbacks on the main thread, which the view updates in initLoginBac
        // need.
        service.getIpLoginInfo(ipRe).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cached values are cleared first, so values from a previously configured server
                // don't survive a reply that omits them.
                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "loginInfo");
                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "loginImgUrl");
                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "indexencryptAll");
                try {
                    if (response.isSuccessful()) {
                        String bodyStr = response.body().string();
                        if (!TextUtils.isEmpty(bodyStr)) {
                            JSONObject jsonObject = JSON.parseObject(bodyStr);
                            String code = jsonObject.getString("code");
                            // Both "200" and "410" carry the encryption flag, but only "200" also
                            // updates loginInfo, the image path and the file-server address. A
                            // data value of "false" leaves the flag cleared.
                            if (code.equals("200") || code.equals("410")) {
                                if (jsonObject.getString("data").equals("false")) {
                                    SharedPreferencesUtils.remove(LoginPhoneActivity.this, "indexencryptAll");
                                } else {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // login() checks this flag to decide whether the password is
                                    // encrypted before it is posted.
                                    String indexencryptAll = data.getString("indexencryptAll");
                                    if (indexencryptAll != null) {
                                        SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "indexencryptAll", indexencryptAll);
                                    } else {
                                        SharedPreferencesUtils.remove(LoginPhoneActivity.this, "indexencryptAll");
                                    }
                                    if (code.equals("200")) {
                                        String imgURL = data.getString("imgURL");
                                        JSONArray appIndexSets = data.getJSONArray("appIndexSets");

                                        JSONObject loginInfo = null;
                                        // Only the first element of appIndexSets is kept, stored
                                        // as a JSON string for initLoginBac to parse.
                                        if (appIndexSets != null && appIndexSets.size() > 0) {
                                            loginInfo = (JSONObject) appIndexSets.get(0);
                                        }
                                        if (loginInfo != null) {
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "loginInfo", loginInfo.toString());
                                        }
                                        String minioURL = data.getString("minio");
                                        // A missing or empty minio value stores an empty
                                        // "ipAddress", which overwrites any earlier file-server
                                        // address.
                                        if (minioURL != null && minioURL.length() > 0) {
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "ipAddress", minioURL);
                                        } else {
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "ipAddress", "");
                                        }
                                        // imgURL becomes the middle path segment of the logo and
                                        // background URLs that initLoginBac builds.
                                        SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "loginImgUrl", imgURL);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or read errors are only logged; the keys cleared above stay cleared,
                    // so the built-in defaults are drawn.
                    e.printStackTrace();
                }

                // Redraws from whatever ended up cached, so a failed parse falls back to the
                // built-in name and images.
                initLoginBac();

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // A network failure also clears the branding so the defaults show, but the
                // encryption flag from an earlier reply is left in place.
                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "loginInfo");
                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "loginImgUrl");
                initLoginBac();
            }
        });
    }

    /**
     * 背景图片
     */
    public void initLoginBac() {
        // Reads only preferences, which is why it can run both before initLoginData's reply and
        // again after it.
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        String imgUrl = (String) SharedPreferencesUtils.getParam(this, "loginImgUrl", "");
        String loginInfo = (String) SharedPreferencesUtils.getParam(this, "loginInfo", "");
        String imgStr = "";
        String nameStr = "";
        String backStr = "";
        // If loginInfo is malformed, parsing stops at the failing step; any strings not read yet
        // stay empty, and the defaults below apply to them.
        if (!TextUtils.isEmpty(loginInfo)) {
            try {
                JSONObject loginObject = JSON.parseObject(loginInfo);
                imgStr = loginObject.getString("icon");
                //得到当前选择的语言 1 英文
                int type = MultiLanguageUtil.getInstance().getLanguageType();
                // The English interface uses platformNameEN; every other language uses
                // platformName.
                if (type == MultiLanguageUtil.LANGUAGE_EN) {
                    nameStr = loginObject.getString("platformNameEN");
                } else {
                    nameStr = loginObject.getString("platformName");
                }
                backStr = loginObject.getString("backgroundImg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //平台名称
        if (!TextUtils.isEmpty(nameStr)) {
            loginName.setText(nameStr);
        } else {
            // Without a server-provided name, the title comes from a string resource chosen by the
            // same projectType values that pick the layout in onCreate.
            if (Consts.projectType == 1) {
                loginName.setText(R.string.title_name3);
            } else if (Consts.projectType == 4) {
                loginName.setText(R.string.title_name4);
            } else if (Consts.projectType == 3) {
                loginName.setText(R.string.title_name5);
            } else {
                loginName.setText(R.string.title_name);
            }
        }
        // 获取屏幕尺寸
        int screenWidth = QMUIDisplayHelper.getScreenWidth(this);
        int screenHeight = QMUIDisplayHelper.getScreenHeight(this);
        // The background is four fifths of the screen width tall; for example, a 1080 px wide
        // screen gives 864 px.
        int imgHeight = screenWidth * 4 / 5;
        // Image URLs join the base address, the imgURL path and the file name with slashes.
        // Without a file name the view keeps its layout image, and a failed load shows the bundled
        // image.
        if (!TextUtils.isEmpty(imgStr)) {
            Glide.with(this)
                    .load(ipAddress + "/" + imgUrl + "/" + imgStr)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.mipmap.login_logo)
                    .into(loginImg);
        }
        if (!TextUtils.isEmpty(backStr)) {
            Glide.with(this)
                    .load(ipAddress + "/" + imgUrl + "/" + backStr)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.login_bac)
                    .into(backimg);
        }
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) backimg.getLayoutParams();
        params1.height = imgHeight;
        backimg.setLayoutParams(params1);
        RelativeLayout.LayoutParams effectParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        // This height comes from the card's layout params, not from measurement, so the fit check
        // below only works when the layout gives the card a fixed pixel height.
        int cardHeight = effectParams.height;

        // Normally the card's top sits 100 px above the image's bottom edge, so the two overlap.
        // If that would push the card past the screen bottom, the card is raised to end one
        // start-margin above the bottom. Example: screen 1920, card 1200, image 864, margin 40
        // gives 1200+864-100=1964, which is more than 1920, so the top margin becomes
        // 1920-1200-40=680 and the bottom margin 40.
        if (cardHeight + imgHeight - 100 > screenHeight) {
            effectParams.setMargins(effectParams.getMarginStart(), screenHeight - cardHeight - effectParams.getMarginStart(), effectParams.getMarginEnd(), effectParams.getMarginStart());
        } else {
            effectParams.setMargins(effectParams.getMarginStart(), imgHeight - 100, effectParams.getMarginEnd(), 0);
        }
        cardView.setLayoutParams(effectParams);
    }

    /**
     * 修改ip
     */
    @OnClick(R.id.change_ip)
    public void change(View v) {
        // login() and sendVerificationCode read "BaseIpAddress" when clicked, so a changed address
        // applies to the next request; branding is only fetched again when initView runs.
        Intent intent = new Intent(this, IpAddressActivity.class);
        startActivity(intent);
    }

    /**
     * 忘记密码点击事件
     */
    @OnClick(R.id.forgotPassBtn)
    public void forgetCLick(View v) {
        // Uses English text when Consts.languageType is 1 and Chinese otherwise; either way the
        // dialog only tells the user to contact an administrator.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Consts.languageType == 1) {
            builder.setMessage("Please contact the administrator to recover your password.")
                    .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            builder.setMessage("请联系管理员找回密码。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 登录事件
     */
    @OnClick(R.id.buttonLogin)
    public void login(View v) {
        // Returns at once when FastClickUtil.isFastClick(v, 500) is true, so a tap it flags starts
        // no login request.
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        String fLoginname = user_edit.getText().toString();
        String fPassword = pass_edit.getText().toString();
        // Read at click time, so the flag from the latest initLoginData reply applies.
        String indexencryptAll = (String) SharedPreferencesUtils.getParam(this, "indexencryptAll", "");
        String ipAddress = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        boolean remPassChecked = rememberPass.isChecked();
        String url = ipAddress + "/SubstationWEBV2/user/login";
        String ipHost = "";
        // Both fields must be non-empty; otherwise an incomplete-input tip shows for 1500 ms.
        if (!TextUtils.isEmpty(fLoginname)) {
            if (!TextUtils.isEmpty(fPassword)) {
                try {
                    String ipRe = ipAddress.split("://")[1];
                    if (ipRe.contains(":")) {
                        ipHost = ipRe.split(":")[0];
                    } else {
                        ipHost = ipRe;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // ipHost is reassigned above, so it is copied into a final local that the callback
                // below can capture.
                final String finalIpRe = ipHost;
                try {
                    String postPass = fPassword;
                    // When the server reported indexencryptAll as "true", the password is
                    // encrypted with AESCBCUtil before posting; otherwise it is sent as typed. An
                    // exception here or while building the request shows the nomatch tip instead.
                    if (indexencryptAll.equals("true")) {
                        postPass = AESCBCUtil.encrypt(fPassword);
                    }
                    // The login name is posted as verifyKey and the possibly encrypted password as
                    // verifyCode, with the project type sent as a header.
                    OkHttpUtils
                            .post()//
                            .url(url)//
                            .addHeader("projectType", String.valueOf(Consts.projectType))//
                            .addParams("verifyKey", fLoginname)//
                            .addParams("verifyCode", postPass)//
                            .addParams("deviceType", "android")//
                            .addParams("uniqueProjectip", ipHost)

                            .build()//
                            .execute(new DialogStringCallback(this) {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A ConnectException shows the network-error tip, and any
                                    // other failure shows the generic login-failed tip. Each tip
                                    // is shown only while the activity is not finishing and is
                                    // dismissed after 1500 ms.
                                    if (e instanceof ConnectException) {
                                        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginPhoneActivity.this)
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                                .setTipWord(getResources().getString(R.string.net_error_tip))
                                                .create();
                                        if (!isFinishing()) {
                                            tipDialog.show();
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                tipDialog.dismiss();
                                            }
                                        }, 1500);
                                    } else {
                                        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginPhoneActivity.this)
                                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                                .setTipWord(getResources().getString(R.string.login_call_fail))
                                                .create();
                                        if (!isFinishing()) {
                                            tipDialog.show();
                                        }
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
                                        String code = jsonObject.getString("code");
                                        // "200" is success. "5000" shows data.stackTrace, "2043"
                                        // shows data.message, and any other code goes to CodeUtil
                                        // with no detail.
                                        if (code.equals("200")) {
                                            // addressList holds recent logins as a JSON array of
                                            // AddressAndUser, with one entry per base address.
                                            String addressList = (String) SharedPreferencesUtils.getParam(LoginPhoneActivity.this, "addressList", "");
                                            List<AddressAndUser> list = null;
                                            if (TextUtils.isEmpty(addressList)) {
                                                list = new ArrayList<AddressAndUser>();
                                            } else {
                                                list = JSON.parseArray(addressList, AddressAndUser.class);
                                            }
                                            // Removes only the first entry for the current
                                            // address, so logging in to the same server again
                                            // moves it to the end instead of adding a duplicate.
                                            if (list != null && list.size() > 0) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (list.get(i).getIpAdress().equals(ipAddress)) {
                                                        list.remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                            // The password is kept only when remember-password is
                                            // ticked, and then only in PasswordCipher-encrypted
                                            // form; the name is always stored Base64-encoded.
                                            if (remPassChecked) {
                                                list.add(new AddressAndUser(ipAddress, Base64Util.encode(fLoginname), PasswordCipher.encrypt(fPassword)));
                                            } else {
                                                list.add(new AddressAndUser(ipAddress, Base64Util.encode(fLoginname), ""));
                                            }
                                            // Caps the list at five by dropping the oldest entry
                                            // at index 0. For example, five entries for other
                                            // servers plus this one make six, so the first is
                                            // removed.
                                            if (list.size() > 5) {
                                                list.remove(0);
                                            }
                                            String jsonString = JSON.toJSONString(list);
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "addressList", jsonString);
                                            // initView restores these values next time: the
                                            // encoded name, the checkbox state and, only when
                                            // ticked, the encrypted password.
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "userName", Base64Util.encode(fLoginname));
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "remPassChecked", remPassChecked);
                                            if (remPassChecked) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "userPass", PasswordCipher.encrypt(fPassword));
                                            } else {
                                                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "userPass");
                                            }
                                            JSONObject data = jsonObject.getJSONObject("data");

                                            //设置token
                                            String token = data.getString("authorization");
                                            // If data is missing, the getString above throws, and
                                            // the outer catch shows the login-failed toast without
                                            // leaving this screen.
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "accessToken", token);

                                            // Unlike initLoginData, an empty minio value here
                                            // leaves the earlier "ipAddress" unchanged.
                                            String minioURL = data.getString("minio");
                                            if (minioURL != null && minioURL.length() > 0) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "ipAddress", minioURL);
                                            }
                                            // webAPIInfo is required: its fVersion builds
                                            // "baseUrl", so fVersion "v2" gives the base address
                                            // plus "/SubstationWEBV2/v2".
                                            JSONObject webApI = data.getJSONObject("webAPIInfo");

                                            // Each optional section has its own try, so a missing
                                            // or differently shaped section is only logged and the
                                            // login still completes.
                                            try {
                                                JSONObject partyUserInfo = data.getJSONObject("partyUserInfo");
                                                // The energy entry must be a JSON object to pass
                                                // this check, but it is stored as its string form.
                                                if (partyUserInfo != null && partyUserInfo.getJSONObject("energy") != null) {
                                                    String energyObj = partyUserInfo.getString("energy");
                                                    SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "energyLogin", energyObj);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                JSONObject showLastData = data.getJSONObject("settingJson");
                                                // showLastdata is stored only when present;
                                                // otherwise the value from an earlier login stays.
                                                if (showLastData != null && showLastData.getString("showLastdata") != null) {
                                                    String showLast = showLastData.getString("showLastdata");
                                                    SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "showLastData", showLast);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Only the prepay entry is read, and its DNS and
                                                // Account fields are each stored only when present.
                                                JSONObject payUserInfo = data.getJSONObject("thirdPartyUserInfos");
                                                if (payUserInfo != null && payUserInfo.getJSONObject("prepay") != null) {
                                                    JSONObject payObj = payUserInfo.getJSONObject("prepay");
                                                    if (payObj != null && payObj.getString("DNS") != null) {
                                                        String preDns = payObj.getString("DNS");
                                                        SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "prepayDNS", preDns);
                                                    }
                                                    if (payObj != null && payObj.getString("Account") != null) {
                                                        String preAccount = payObj.getString("Account");
                                                        SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "prepayAccount", preAccount);
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            JSONObject pushInfo = data.getJSONObject("messagePushInfo");
                                            String fVersion = webApI.getString("fVersion");

                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "H5_version", fVersion);
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "baseUrl", ipAddress + "/SubstationWEBV2/" + fVersion);

                                            String versionURL3;
                                            Boolean taskSignIn;
                                            // Fallback used when the reply has no taskSignIn.
                                            Boolean isTaskSignIn = true;
                                            //推送
                                            final String userId = data.getString("userId");
                                            String versionURL = data.getString("versionURL");
                                            String versionURL2 = data.getString("versionURL2");
                                            versionURL3 = data.getString("versionURL3");//巡检的状态
                                            String trackOption = data.getString("trajectory");//是否开启的轨迹
                                            String fProjectname = data.getString("fProjectname");
                                            String username = data.getString("username");
                                            String fCoaccountNo = data.getString("fCoaccountNo");
                                            String fConame = data.getString("fConame");
                                            // fastjson's getBoolean returns null for a missing
                                            // key, and that null is replaced by true.
                                            taskSignIn = data.getBoolean("taskSignIn");//签到
                                            if (taskSignIn == null) {
                                                taskSignIn = isTaskSignIn;
                                            }
                                            String baidu_ak = data.getString("baidu_ak");//地图秘钥，不知道的话，使用已经申请的
                                            // When the reply has no baidu_ak, a fixed default
                                            // string is stored instead.
                                            if (baidu_ak == null) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "baidu_ak", "YOUR_BAIDU_AK");
                                            } else {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "baidu_ak", baidu_ak);
                                            }
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "isTaskSignIn", taskSignIn);
                                            // These optional fields overwrite stored values only
                                            // when non-empty, so an absent field keeps the value
                                            // from an earlier login.
                                            if (!TextUtils.isEmpty(trackOption)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "trackOption", trackOption);
                                            }
                                            if (!TextUtils.isEmpty(fProjectname)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "fProjectname", fProjectname);
                                            }
                                            if (!TextUtils.isEmpty(username)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "username", username);
                                            }
                                            if (!TextUtils.isEmpty(fCoaccountNo)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "fCoaccountNo", fCoaccountNo);
                                            }
                                            if (!TextUtils.isEmpty(fConame)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "fConame", fConame);
                                            }

                                            // Unlike the guarded fields above, these three are
                                            // written whatever the reply holds.
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "userId", userId);
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "versionURL", versionURL);
                                            SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "versionURL2", versionURL2);
                                            if (!TextUtils.isEmpty(versionURL3)) {
                                                SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "versionURL3", versionURL3);
                                            }

                                            // How push is set up depends on whether the server
                                            // sent push credentials and whether the key equals the
                                            // one stored at an earlier login.
                                            if (pushInfo != null && pushInfo.size() > 0) {
                                                String appKey = pushInfo.getString("messageAndroidKey");
                                                String appSecret = pushInfo.getString("messageAndroidSecret");
                                                String lastAppkey = (String) SharedPreferencesUtils.getParam(LoginPhoneActivity.this, "appKey", "");
                                                // When the key is non-empty and unchanged, the
                                                // stored key is reused: all aliases are removed, the
                                                // alias for this host and user is added, and the
                                                // push channel is turned on.
                                                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(lastAppkey) && appKey.equals(lastAppkey)) {
                                                    final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                                    //别名设置，IP地址-用户ID
                                                    final String alias = finalIpRe + "-" + userId;
                                                    // addAlias runs only in removeAlias's success
                                                    // callback, so the new alias, such as "host-42" for
                                                    // host "host" and userId 42, replaces the old ones.
                                                    // If removal fails, no alias is added.
                                                    pushService.removeAlias(null, new CommonCallback() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            Log.d("Login", "删除别名成功");
                                                            pushService.addAlias(alias, new CommonCallback() {
                                                                @Override
                                                                public void onSuccess(String s) {
                                                                    Log.d("Login", "注册别名成功");
                                                                }

                                                                @Override
                                                                public void onFailed(String s, String s1) {
                                                                    Log.d("Login", "注册别名失败");
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onFailed(String s, String s1) {
                                                            Log.d("Login", "注册" + s + "别名失败");
                                                        }
                                                    });

                                                    pushService.turnOnPushChannel(new CommonCallback() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            Log.d("Login", "打开推送通道");
                                                        }

                                                        @Override
                                                        public void onFailed(String s, String s1) {
                                                            Log.d("Login", "关闭推送通道" + s);
                                                        }
                                                    });

                                                } else {
                                                    // Otherwise the new key and secret are stored, as
                                                    // empty strings when absent. If there was no earlier
                                                    // key and the application handler exists, message
                                                    // what=1 is sent to it; in every other case a
                                                    // non-empty new key only shows the pushTip toast.
                                                    SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "appKey", appKey == null ? "" : appKey);
                                                    SharedPreferencesUtils.setParam(LoginPhoneActivity.this, "appSecret", appSecret == null ? "" : appSecret);
                                                    if (TextUtils.isEmpty(lastAppkey) && MyApplication.getHandler() != null) {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        MyApplication.getHandler().sendMessage(message);
                                                    } else {
                                                        if (!TextUtils.isEmpty(appKey)) {
                                                            Toast.makeText(LoginPhoneActivity.this, R.string.pushTip, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Without push info, the stored credentials are
                                                // removed, all aliases are cleared and the push
                                                // channel is turned off; failures in these calls are
                                                // ignored.
                                                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "appKey");
                                                SharedPreferencesUtils.remove(LoginPhoneActivity.this, "appSecret");
                                                final CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                                pushService.removeAlias(null, new CommonCallback() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        Log.d("MineFragment", "删除别名成功");
                                                    }

                                                    @Override
                                                    public void onFailed(String s, String s1) {

                                                    }
                                                });
                                                pushService.turnOffPushChannel(new CommonCallback() {
                                                    @Override
                                                    public void onSuccess(String s) {
                                                        Log.d("MineFragment", "关闭推送通道");
                                                    }

                                                    @Override
                                                    public void onFailed(String s, String s1) {

                                                    }
                                                });
                                            }

                                            // The launcher opens only after all the preferences
                                            // above are written, and finish() removes this screen
                                            // from the back stack.
                                            Intent intent = new Intent(LoginPhoneActivity.this, LauncherActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else if (code.equals("5000")) {
                                            String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                            CodeUtil.showCodeTip(LoginPhoneActivity.this, code, errorStr);
                                        } else if (code.equals("2043")) {
                                            try {
                                                String message = jsonObject.getJSONObject("data").getString("message");
                                                Toast.makeText(LoginPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            CodeUtil.showCodeTip(LoginPhoneActivity.this, code, "");
                                        }

                                    } catch (JSONException e) {
                                        // A reply that isn't valid JSON shows CodeUtil's tip for
                                        // "JSONException"; any other error, such as a missing
                                        // required field, shows the login-failed toast.
                                        CodeUtil.showCodeTip(LoginPhoneActivity.this, "JSONException", "");
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        toast(getResources().getString(R.string.login_call_fail));
                                        e.printStackTrace();
                                    }
                                }
                            });

                } catch (Exception e) {
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginPhoneActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                            .setTipWord(getResources().getString(R.string.nomatch_tip))
                            .create();
                    if (!isFinishing()) {
                        tipDialog.show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipDialog.dismiss();
                        }
                    }, 1500);
                }

            } else {
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                        .setTipWord(getResources().getString(R.string.incomplete_tip))
                        .create();
                if (!isFinishing()) {
                    tipDialog.show();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipDialog.dismiss();
                    }
                }, 1500);
            }
        } else {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.incomplete_tip))
                    .create();
            if (!isFinishing()) {
                tipDialog.show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
        }
    }

    /**
     * 双击退出函数
     */
    private static boolean mBackKeyPressed = false;//记录是否有首次按键
    /**
     * Exiting takes two back presses within 2000 ms. The first press shows a toast and sets the
     * flag, which is static and so shared by every instance of this activity.
     */
    @Override
    public void onBackPressed() {
        if(!mBackKeyPressed){
            Toast.makeText(this, R.string.close_app, Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            // The Timer thread clears the flag after 2000 ms, so a later press starts over with
            // another toast.
            new Timer().schedule(new TimerTask() {//延时两秒，如果超出则擦错第一次按键记录
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);
        }
        else{//退出程序
           // Reached only on a second press inside the 2000 ms window.
           exitApp();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no valid number was ever sent; otherwise cancelling stops onTick
        // and onFinish from updating the button of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
