/*
 * Lets the user enter a server domain or IP address, checks and normalizes it, probes it over
 * Retrofit, and stores the returned login settings in shared preferences before opening one of two
 * login screens. The save button drives the main path: agreement check, input validation, address
 * rewriting, clearing stale preference keys, then an asynchronous call whose success and failure
 * callbacks both save "BaseIpAddress" and navigate. A visitor dialog requests an SMS code through
 * getVerificationCode and posts a registration form. Saved address history from the "addressList"
 * preference fills a dropdown that also writes stored credentials. The shared loading dialog is
 * shown before the probe and hidden through dissmissDialog.
 */
package com.norralin.acrelapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.activity.CommonWebviewActivity;
import com.norralin.acrelapplication.entity.AddressAndUser;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.view.ClearEditText;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Screen for choosing the server address. Its fields are bound by ButterKnife in onCreate, and all
 * wiring of listeners and spans happens in initView, which must run after binding.
 */
public class IpAddressActivity extends BaseActivity {
    /**
     * Address input, prefilled with the saved "BaseIpAddress" and overwritten when an entry is
     * picked from the history popup.
     */
    @BindView(R.id.ipaddress_edit)
    ClearEditText editText;
    /**
     * Save button whose listener in initView validates the address and starts the server probe.
     */
    @BindView(R.id.save_btn)
    Button button;
    /**
     * Visitor button; initView underlines its existing text and makes it open the registration
     * dialog.
     */
    @BindView(R.id.fangke_Btn)
    Button fangkebutton;

    /**
     * History dropdown icon, made visible only when at least two saved addresses exist.
     */
    @BindView(R.id.showPop)
    ImageView popImage;
    /**
     * Format tip icon, made visible instead of the dropdown icon when fewer than two saved
     * addresses exist.
     */
    @BindView(R.id.showPopTip)
    ImageView popTip;
    /**
     * Built lazily on the first showPop call and reused afterwards, so it keeps the history
     * captured at that time.
     */
    private QMUIListPopup popup;
    /**
     * Must be checked before the save button does anything; its state is restored from the
     * "isChecked" preference.
     */
    @BindView(R.id.agree_checkbox)
    CheckBox agreeCheckbox;
    /**
     * Read from the "isChecked" preference. The save listener writes that key only after
     * confirming the box is checked, so this class only ever stores true there.
     */
    private Boolean isCheck;
    @BindView(R.id.user_agreement)
    TextView linkSpan2;
    @BindView(R.id.privacy_policy)
    TextView linkSpan;
    /**
     * Base address saved before this screen opened, or empty when none was stored. onBackPressed
     * and the probe failure callback compare against it.
     */
    private String ip;
    /**
     * Stays null when the "addressList" preference is empty; otherwise holds the parsed history
     * entries in stored order.
     */
    private List<AddressAndUser> addressAndUsers;
    /**
     * Loading dialog created once in initView, shown before the probe and hidden by
     * dissmissDialog.
     */
    private QMUITipDialog tipDialog;
    /**
     * Lazily created format tip popup, reused on later taps.
     */
    private QMUIPopup popupTip;

    /**
     * Picks the layout, then binds views and initializes them. ButterKnife.bind needs the chosen
     * layout already set, so every bound id must exist in each of the three layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout choice by flags: projectType 1 uses activity_ipaddress2; otherwise customizedType
        // 2 uses activity_ipaddresshome; any other combination uses activity_ipaddress.
        if (Consts.projectType == 1) {
            setContentView(R.layout.activity_ipaddress2);
        }else{
            if(Consts.customizedType == 2){
                setContentView(R.layout.activity_ipaddresshome);
            }else{
                setContentView(R.layout.activity_ipaddress);
            }
        }
        QMUIStatusBarHelper.translucent(this);
        // Binding must come before initView, because initView reads every @BindView field.
        ButterKnife.bind(this);
        initView();
    }

    public void initView() {
        // Both reads pass defaults, an empty string and false, for when nothing has been saved
        // yet.
        ip = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        isCheck = (Boolean) SharedPreferencesUtils.getParam(this, "isChecked", false);
        // Only a stored true changes the checkbox; otherwise it keeps the state given by the
        // layout.
        if (isCheck) {
            agreeCheckbox.setChecked(isCheck);
        }
        editText.setText(ip);

        String addressList = (String) SharedPreferencesUtils.getParam(this, "addressList", "");
        if (!TextUtils.isEmpty(addressList)) {
            // The empty list is replaced at once by the parseArray result; the list exists only
            // when the stored JSON string is non-empty.
            addressAndUsers = new ArrayList<>();
            addressAndUsers = JSON.parseArray(addressList, AddressAndUser.class);
        }
        // The threshold of two matches showPop's guard: with zero or one saved address the
        // dropdown would be pointless, so the format tip icon appears instead.
        if (addressAndUsers != null && addressAndUsers.size() >= 2) {
            popImage.setVisibility(View.VISIBLE);
        } else {
            popTip.setVisibility(View.VISIBLE);
        }
        // Built here once with a loading icon, so the probe and dissmissDialog work on the same
        // instance.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading))
                .create();
        // The whole string becomes one clickable span, and the movement method below is what lets
        // a TextView deliver taps to the span.
        linkSpan.setText(getClickableSpan());
        linkSpan.setClickable(true);
        //设置点击的响应处理必须设置这个属性，否则点击效果会无效
        linkSpan.setMovementMethod(LinkMovementMethod.getInstance());
        linkSpan2.setText(getClickableSpan2());
        linkSpan2.setClickable(true);
        //设置点击的响应处理必须设置这个属性，否则点击效果会无效
        linkSpan2.setMovementMethod(LinkMovementMethod.getInstance());

        // Wraps the button's current text in a SpannableString with an UnderlineSpan from index 0
        // to its full length, so the label is underlined without changing its wording.
        String buttonText = fangkebutton.getText().toString();
        SpannableString content = new SpannableString(buttonText);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        fangkebutton.setText(content);
        // Opens a dialog built from fangkedialog_layout with company, phone and code fields, a
        // code request button, and confirm and cancel buttons.
        fangkebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IpAddressActivity.this);
                builder.setTitle(R.string.InputVisitorInformation);
                // 获取自定义布局
                View dialogView = getLayoutInflater().inflate(R.layout.fangkedialog_layout, null);
                builder.setView(dialogView);
                // The code button lives inside the inflated dialog view, so it is looked up there
                // rather than bound by ButterKnife.
                Button verificationCodeButton = dialogView.findViewById(R.id.get_verification_code);
                verificationCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fields are read at tap time. A code is requested only when both
                        // company and phone are non-empty; otherwise a toast asks for them.
                        EditText phoneNumberEditText = dialogView.findViewById(R.id.phone_number);
                        String phoneNumber = phoneNumberEditText.getText().toString();
                        EditText company_nameEditText = dialogView.findViewById(R.id.company_name);
                        String companyname = company_nameEditText.getText().toString();
                        if (!phoneNumber.isEmpty() && !companyname.isEmpty()) {
                            // The request is sent before the button is disabled, and the 60 second
                            // countdown runs no matter what the request returns.
                            getVerificationCode(phoneNumber);
                            // 禁用按钮
                            verificationCodeButton.setEnabled(false);
                            // 设置倒计时
                            CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                // Integer division drops the fraction, so with 45500 ms left the
                                // label shows 45 followed by the resend suffix.
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    verificationCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒后重发");
                                }

                                @Override
                                public void onFinish() {
                                    // After 60000 ms the original label returns and the button can
                                    // request again.
                                    verificationCodeButton.setText("获取验证码");
                                    verificationCodeButton.setEnabled(true);
                                }
                            };
                            timer.start();
                        }else{
                            // languageType 1 picks the English toast; any other value shows the
                            // Chinese one.
                            if(Consts.languageType==1){
                                Toast.makeText(IpAddressActivity.this, "Please input message", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(IpAddressActivity.this, "请输入企业信息与手机号", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Reads all three dialog fields and posts them as a visitor registration. The
                // AlertDialog closes itself when this button is tapped, so the response is shown
                // in a new dialog.
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 获取 EditText
                        EditText companyNameEditText = dialogView.findViewById(R.id.company_name);
                        EditText fangkephoneNumber = dialogView.findViewById(R.id.phone_number);
                        EditText verificationCodeEditText = dialogView.findViewById(R.id.verification_code);

                        // 获取文本框中的值
                        String companyName = companyNameEditText.getText().toString();
                        String phoneNumber = fangkephoneNumber.getText().toString();
                        String verificationCode = verificationCodeEditText.getText().toString();
                        OkHttpClient client = new OkHttpClient();
                        // The endpoint normally hangs off Consts.visitorIpAddress, but
                        // customizedType 1 replaces it with a fixed host. The success message
                        // below follows the same rule.
                        String url = Consts.visitorIpAddress + "/SubstationWEBV2/main/insertVisitorreg";
                        if(Consts.customizedType==1){
                            url="http://portal.example:8090/SubstationWEBV2/main/insertVisitorreg";
                        }
                        // Sends form parameters fCompany, fPhone and smsCode, plus projectType
                        // converted to a string such as "4".
                        OkHttpUtils
                                .post()
                                .url(url)
                                .addParams("fCompany", companyName)
                                .addParams("fPhone", phoneNumber)
                                .addParams("smsCode", verificationCode)
                                .addParams("projectType", String.valueOf(Consts.projectType))
                                .build()
                                .execute(new DialogStringCallback(IpAddressActivity.this) {

                                    // Shows the exception message as a toast; the visitor dialog
                                    // is already closed at this point.
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(IpAddressActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                        Log.d("LoginActivity", "访客注册失败 ");
                                    }

                                    // An empty response does nothing. Code "5000" shows the
                                    // server's msg as a toast, and any other code shows the
                                    // success dialog with the login details.
                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.d("LoginActivity", "访客注册成功");
                                        if (!TextUtils.isEmpty(response)) {
                                            // 将字符串解析为 JSONObject
                                            JSONObject jsonObject = JSON.parseObject(response);
                                            String code = jsonObject.getString("code");
                                            String msg = jsonObject.getString("msg");
                                            if (code.equals("5000")) {
                                                Toast.makeText(IpAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The message lists the login domain, the phone
                                                // number as user name, a fixed password, and a
                                                // reminder to save them, each from string resources
                                                // except the values.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(IpAddressActivity.this);
                                                builder.setTitle(R.string.RegistrationSuccess);
                                                StringBuilder message = new StringBuilder();
                                                // Chooses the same host as the request URL at the
                                                // top of this listener, so the shown domain matches
                                                // the server that was registered with.
                                                if (Consts.customizedType == 1) {
                                                    message.append(getResources().getString(R.string.LoginDomain)+"http://portal.example:8090\n");

                                                }else{
                                                    message.append(getResources().getString(R.string.LoginDomain)+Consts.visitorIpAddress + "\n");
                                                }
                                                message.append(getResources().getString(R.string.Username)+ phoneNumber + "\n");
                                                message.append(getResources().getString(R.string.Password)+" 000000\n\n");
                                                message.append(getResources().getString(R.string.Pleaseremembertosave));
                                                builder.setMessage(message.toString());
                                                // The empty listener is enough here, because
                                                // AlertDialog dismisses itself on a button tap.
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            }
                                        }
                                    }
                                });
                    }
                });
                // Closes the visitor dialog without sending anything.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel the dialog
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // Main flow: agreement check, empty check, normalization, pattern check, scheme and slash
        // fixes, credential cleanup, then the asynchronous probe that always ends by opening a
        // login screen unless setup throws.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved or probed until the agreement box is checked.
                if (!agreeCheckbox.isChecked()) {
                    Toast.makeText(IpAddressActivity.this, R.string.please_first_agree, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saves the checkbox state, which is always true here, so initView restores it
                // next time.
                SharedPreferencesUtils.setParam(IpAddressActivity.this, "isChecked", agreeCheckbox.isChecked());

                String ipAddress = editText.getText().toString();
                // Empty input shows a failure tip for 1500 ms via a Handler on the main thread and
                // stops without probing.
                if (TextUtils.isEmpty(ipAddress)) {
                    QMUITipDialog tipDialog = new QMUITipDialog.Builder(IpAddressActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                            .setTipWord(getResources().getString(R.string.incomplete_tip))
                            .create();
                    // A dialog is not shown on a finishing activity; the delayed dismiss still
                    // runs either way.
                    if (!IpAddressActivity.this.isFinishing()) {
                        tipDialog.show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipDialog.dismiss();
                        }
                    }, 1500);
                } else {
                    // Full-width 。 and ： become ASCII, and all spaces are removed. For example,
                    // "host。cn：8090" becomes "host.cn:8090".
                    if (ipAddress.contains("。") || ipAddress.contains("：") || ipAddress.contains(" ")) {
                        ipAddress = ipAddress.replace(" ", "").replace("。", ".").replace("：", ":");

                    }
                    //判断是否是域名或IP地址
                    boolean isiPAddress = Pattern
                            .matches("((https?)://)?[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", ipAddress);
                    // The pattern allows an optional http or https scheme followed by URL
                    // characters, and the last character cannot be ':', '.', ',', ';', '!' or '?'.
                    // So "host.cn:" fails while "host.cn:8090" passes.
                    if (!isiPAddress) {
                        QMUITipDialog tipDialog = new QMUITipDialog.Builder(IpAddressActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(getResources().getString(R.string.nomatch_tip))
                                .create();
                        if (!IpAddressActivity.this.isFinishing()) {
                            tipDialog.show();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipDialog.dismiss();
                            }
                        }, 1500);
                        return;
                    }
                    if (!ipAddress.contains("http://") && !ipAddress.contains("https://"))
                        ipAddress = "http://" + ipAddress;
                    if (ipAddress.substring(ipAddress.length() - 1).equals("/"))
                        ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
                    // A scheme is always present by now, so index 1 after splitting on "://" is
                    // the host part, e.g. "host.cn:8090". This is what getIpLoginInfo receives.
                    String ipRe = ipAddress;
                    try {
                        ipRe = ipAddress.split("://")[1];
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // If the normalized address, scheme included, matches no saved history entry,
                    // the stored userName and userPass are removed, so credentials picked for
                    // another server are not carried over.
                    if (addressAndUsers != null && addressAndUsers.size() > 0) {
                        boolean temp = false;
                        for (int i = 0; i < addressAndUsers.size(); i++) {
                            if (addressAndUsers.get(i).getIpAdress().equals(ipAddress)) {
                                temp = true;
                                break;
                            }
                        }
                        if (!temp) {
                            SharedPreferencesUtils.remove(IpAddressActivity.this, "userName");
                            SharedPreferencesUtils.remove(IpAddressActivity.this, "userPass");
                        }
                    }

                    // The base URL gets "/SubstationWEBV2/" with a trailing slash, which Retrofit
                    // requires. An invalid base URL or a failure building the client lands in the
                    // catch below.
                    try {
                        //测试链接是否可用
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(ipAddress + "/SubstationWEBV2/")
                                .client(getOkHttpClientWithCustomTrustManager())
                                .build();
                        // Dismiss then show resets the shared loading dialog if it is already up;
                        // this runs only while the activity is not finishing.
                        if (!isFinishing()) {
                            IpAddressActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.dismiss();
                                    }
                                    if (tipDialog != null) {
                                        tipDialog.show();
                                    }
                                }
                            });
                        }
                        String finalIpAddress = "https://" + ipAddress.split("://")[1];
                        String finalIpAddress1 = ipAddress;
                        // The call is enqueued asynchronously. On Android, Retrofit delivers
                        // onResponse and onFailure on the main thread, which is why the callbacks
                        // can show toasts and start activities directly.
                        retrofit.create(APIService.class).getIpLoginInfo(ipRe)
                                .enqueue(new Callback<ResponseBody>() {
                                    // Clears six cached keys from any earlier server first, so
                                    // values not returned by this server do not survive. The
                                    // finally block below navigates even when parsing returns
                                    // early or throws.
                                    @Override
                                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "loginInfo");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "loginType");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "loginImgUrl");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "indexencryptAll");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "isLocationInitialized");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "ipAddress");
                                        try {
                                            // A non-2xx status or an empty body returns early; the
                                            // finally block still saves the address and opens a
                                            // login screen.
                                            if (!response.isSuccessful()) {
                                                return;
                                            }
                                            String bodyStr = response.body().string();
                                            if (TextUtils.isEmpty(bodyStr)) {
                                                return;
                                            }
                                            // 将字符串解析为 JSONObject
                                            JSONObject jsonObject = JSON.parseObject(bodyStr);
                                            String code = jsonObject.getString("code");
                                            String msg = jsonObject.getString("msg");
                                            // Only codes "200" and "410" are processed. "410" also
                                            // toasts msg but then stores its data like "200" does,
                                            // except for the parts below that are limited to
                                            // "200".
                                            if (code.equals("200") || code.equals("410")) {
                                                String dataStr = jsonObject.getString("data");
                                                if (code.equals("410")) {
                                                    Toast.makeText(IpAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                }
                                                // A literal "false" in data means no settings were
                                                // returned: indexencryptAll is cleared and parsing
                                                // stops, leaving the finally block to navigate.
                                                if (dataStr.equals("false")) {
                                                    SharedPreferencesUtils.remove(IpAddressActivity.this, "indexencryptAll");
                                                    return;
                                                }
                                                // 获取 "data" 字段值为 JSONObject
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                // A present value is stored and an absent one
                                                // removes the key, so it never keeps a stale value.
                                                String indexencryptAll = data.getString("indexencryptAll");
                                                if (indexencryptAll != null) {
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "indexencryptAll", indexencryptAll);
                                                } else {
                                                    SharedPreferencesUtils.remove(IpAddressActivity.this, "indexencryptAll");
                                                }
                                                // Falls back to "password" when the server gives
                                                // none. The finally block uses "message" to choose
                                                // LoginPhoneActivity, and anything else opens
                                                // LoginNewActivity.
                                                String loginType = data.getString("loginType");
                                                if (loginType != null) {
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "loginType", loginType);
                                                } else {
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "loginType", "password");
                                                }
                                                // Only code "200" stores the login image URL, the
                                                // first entry of appIndexSets as the JSON string
                                                // "loginInfo", and "minio" as "ipAddress", saved as
                                                // an empty string when missing or empty.
                                                if (code.equals("200")) {
                                                    String imgURL = data.getString("imgURL");
                                                    JSONArray appIndexSets = data.getJSONArray("appIndexSets");
                                                    JSONObject appIndexSet = null;
                                                    if (appIndexSets != null && appIndexSets.size() > 0) {
                                                        appIndexSet = (JSONObject) appIndexSets.get(0);
                                                    }
                                                    if (appIndexSet != null) {
                                                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "loginInfo", appIndexSet.toString());
                                                    }
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "loginImgUrl", imgURL);
                                                    String minioURL = data.getString("minio");
                                                    if (minioURL != null && minioURL.length() > 0) {

                                                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "ipAddress", minioURL);
                                                    } else {
                                                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "ipAddress", "");
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            // Parse errors are only printed; the finally block
                                            // still dismisses the dialog and continues to login.
                                            e.printStackTrace();
                                        } finally {
                                            dissmissDialog();
                                            if (response.raw().request().url().toString().contains("https://")) {
                                                SharedPreferencesUtils.setParam(IpAddressActivity.this, "BaseIpAddress", finalIpAddress);
                                            } else
                                                SharedPreferencesUtils.setParam(IpAddressActivity.this, "BaseIpAddress", finalIpAddress1);

                                            // "ipAddress" is empty when minio was absent, or when
                                            // it was removed at the start of this callback and
                                            // read with an empty default. In that case it falls
                                            // back to the same base address saved above.
                                            String ipaddress = (String) SharedPreferencesUtils.getParam(IpAddressActivity.this, "ipAddress", "");
                                            if ("".equals(ipaddress)) {
                                                if (response.raw().request().url().toString().contains("https://")) {
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "ipAddress", finalIpAddress);
                                                } else
                                                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "ipAddress", finalIpAddress1);
                                            }

                                            // Chooses the phone-login screen only for loginType
                                            // "message"; "password", an empty value and any other
                                            // value open LoginNewActivity.
                                            String loginType = (String) SharedPreferencesUtils.getParam(IpAddressActivity.this, "loginType", "");
                                            Intent in;
                                            if (loginType != null && loginType.equals("message")) {
                                                in = new Intent(IpAddressActivity.this, LoginPhoneActivity.class);

                                            } else {
                                                in = new Intent(IpAddressActivity.this, LoginNewActivity.class);
                                            }
                                            // NEW_TASK with CLEAR_TOP, followed by finish, keeps
                                            // this screen from staying on the back stack.
                                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(in);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "loginInfo");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "loginImgUrl");
                                        SharedPreferencesUtils.remove(IpAddressActivity.this, "isLocationInitialized");
                                        // The last server's login type is kept only for that same server.
                                        if (!finalIpAddress1.equals(ip)) {
                                            SharedPreferencesUtils.remove(IpAddressActivity.this, "loginType");
                                        }
                                        dissmissDialog();
                                        // Saved after dismissing the loading dialog and before
                                        // choosing the screen, so the login screen finds the new
                                        // base address.
                                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "BaseIpAddress", finalIpAddress1);
                                        String loginType = (String) SharedPreferencesUtils.getParam(IpAddressActivity.this, "loginType", "");
                                        Intent in;
                                        if (loginType != null && loginType.equals("message")) {
                                            in = new Intent(IpAddressActivity.this, LoginPhoneActivity.class);
                                        } else {
                                            in = new Intent(IpAddressActivity.this, LoginNewActivity.class);
                                        }
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(in);
                                        finish();
                                    }
                                });
                    } catch (Exception e) {
                        // Failures while building Retrofit or the TLS client show the same
                        // no-match tip as a failed pattern check, for 1500 ms.
                        dissmissDialog();
                        QMUITipDialog tipDialog = new QMUITipDialog.Builder(IpAddressActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                .setTipWord(getResources().getString(R.string.nomatch_tip))
                                .create();
                        if (!IpAddressActivity.this.isFinishing()) {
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
            }
        });
    }

    /**
     * 获取点击文本
     */
    public SpannableString getClickableSpan() {

        // 创建一个 SpannableString对象
        SpannableString spanableInfo = new SpannableString(getResources().getText(R.string.policy_topbar));
        //设置文字的单击事件
        spanableInfo.setSpan(new ClickableSpan() {
            // Opens CommonWebviewActivity with a local page name, English for languageType 1 and
            // Chinese otherwise, plus the title resource id.
            @Override
            public void onClick(View widget) {
                // Returns early when FastClickUtil.isFastClick reports a repeat within its 500 ms
                // window, so a double tap does not start the page twice.
                if (FastClickUtil.isFastClick(widget, 500))
                    return;
                Intent in = new Intent(IpAddressActivity.this, CommonWebviewActivity.class);
                Bundle bundle = new Bundle();
                if (Consts.languageType == 1) {
                    bundle.putString("loadUrl", "policyEN.html");
                } else {
                    bundle.putString("loadUrl", "policy.html");
                }
                // Passes the same string resource id used for the link text, as an int rather than
                // the resolved text.
                bundle.putInt("topbarInt", R.string.policy_topbar);
                in.putExtras(bundle);
                startActivity(in);
            }

            // Keeps the link colour set by ClickableSpan's default drawing but removes the default
            // underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 返回 SpannableString
        return spanableInfo;
    }


    /**
     * 获取点击文本
     */
    public SpannableString getClickableSpan2() {

        // 创建一个 SpannableString对象
        SpannableString spanableInfo = new SpannableString(getResources().getText(R.string.policyperson_topbar));
        //设置文字的单击事件
        spanableInfo.setSpan(new ClickableSpan() {
            // Picks the personal policy page from the flags, then opens it the same way as
            // getClickableSpan.
            @Override
            public void onClick(View widget) {
                // Same fast-click guard as the first link, with a 500 ms window.
                if (FastClickUtil.isFastClick(widget, 500)) {
                    return;
                }
                Intent in = new Intent(IpAddressActivity.this, CommonWebviewActivity.class);
                Bundle bundle = new Bundle();
                // Page selection: projectType 1 gives policyPersonal2, 3 gives policyPersonal5,
                // and 4 gives policyPersonalTQ when customizedType is 1, otherwise picks by
                // language. For example, projectType 4, customizedType 0 and languageType 1 give
                // policyPersonal4EN.html; any other projectType gives policyPersonal.html.
                if (Consts.projectType == 1) {
                    bundle.putString("loadUrl", "policyPersonal2.html");
                } else {
                    if (Consts.projectType == 3) {
                        bundle.putString("loadUrl", "policyPersonal5.html");
                    } else {
                        if (Consts.projectType == 4) {
                            if (Consts.customizedType == 1) {
                                bundle.putString("loadUrl", "policyPersonalTQ.html");
                            } else {
                                if (Consts.languageType == 1) {
                                    bundle.putString("loadUrl", "policyPersonal4EN.html");
                                } else {
                                    bundle.putString("loadUrl", "policyPersonal4.html");
                                }
                            }

                        } else {
                            bundle.putString("loadUrl", "policyPersonal.html");
                        }
                    }
                }
                bundle.putInt("topbarInt", R.string.policyperson_topbar);
                in.putExtras(bundle);
                startActivity(in);
            }

            // Removes the underline as in the first link.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 返回 SpannableString
        return spanableInfo;
    }

    /**
     * Hides the shared loading dialog through runOnUiThread, so callers on any thread can use it.
     * It does nothing once the activity is finishing, including in onDestroy after finish.
     */
    public void dissmissDialog() {
        if (isFinishing()) return;
        IpAddressActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        });
    }

    /**
     * Despite its name, builds an OkHttpClient that uses the platform's default trust: a null
     * KeyStore makes the factory load the system trust store. The first trust manager must be an
     * X509TrustManager, or the cast throws and the caller's catch shows the failure tip.
     */
    private OkHttpClient getOkHttpClientWithCustomTrustManager() throws Exception {
        // 使用系统默认的 TrustManager
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        // 创建 SSL 上下文
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // TLS context with no key managers, the default trust managers and a fresh SecureRandom;
        // its socket factory is passed to the builder together with the same trust manager.
        sslContext.init(null, trustManagers, new SecureRandom());

        // 创建 OkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)trustManagers[0]);

        return builder.build();
    }

    /**
     * Opens the saved-address dropdown; with fewer than two entries it returns, matching the icon
     * visibility rule in initView.
     */
    @OnClick(R.id.showPop)
    public void showPop() {
        if (addressAndUsers == null || addressAndUsers.size() < 2) {
            return;
        }
        // Built only on the first call from the current history; later calls just show it again.
        if (popup == null) {
            List<String> data = new ArrayList<>();
            // Null entries are skipped for the shown address strings, while the copy below keeps
            // every entry.
            for (AddressAndUser a : addressAndUsers) {
                if (a != null) {
                    data.add(a.getIpAdress());
                }
            }
            // Both lists are reversed, so the popup shows saved entries last-first, and a click at
            // position i reads list.get(i).
            List<AddressAndUser> list = new ArrayList<>();
            list.addAll(addressAndUsers);
            Collections.reverse(list);
            Collections.reverse(data);
            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.simple_list_item, data);
            popup = new QMUIListPopup(this, QMUIPopup.DIRECTION_TOP, adapter);
            // Popup sized 250 by 200 dp, converted to pixels for the current screen density.
            popup.create(QMUIDisplayHelper.dp2px(IpAddressActivity.this, 250), QMUIDisplayHelper.dp2px(IpAddressActivity.this, 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Fills the address field and stores that entry's userName and userPass, with
                    // an empty string when it has no password. The save listener removes these
                    // again if the final address matches no history entry.
                    editText.setText(list.get(i).getIpAdress());
                    SharedPreferencesUtils.setParam(IpAddressActivity.this, "userName", list.get(i).getUserName());
                    String passStr = list.get(i).getPassword();
                    if (TextUtils.isEmpty(passStr)) {
                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "userPass", "");
                    } else {
                        SharedPreferencesUtils.setParam(IpAddressActivity.this, "userPass", passStr);
                    }
                    popup.dismiss();
                }
            });
        }
        // Anchored to the address field, not to the icon that was tapped.
        popup.show(editText);
    }

    /**
     * Shows a lazily built popup with example domain and IP formats, English for languageType 1
     * and Chinese otherwise, anchored to the tip icon.
     */
    @OnClick(R.id.showPopTip)
    public void showPopTip() {
        if (popupTip == null) {
            popupTip = new QMUIPopup(this, QMUIPopup.DIRECTION_NONE);
            popupTip.setPopupLeftRightMinMargin(-28);
            TextView textView = new TextView(this);
            textView.setLayoutParams(popupTip.generateLayoutParam(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // 20 dp horizontal and 15 dp vertical padding, converted to pixels.
            int padding = QMUIDisplayHelper.dp2px(this, 20);
            int padding2 = QMUIDisplayHelper.dp2px(this, 15);
            textView.setPadding(padding, padding2, padding, padding2);
            if(Consts.languageType==1){
                textView.setText("domain Ex.：www.xxxxx.cn" + "\nIP Ex.：203.0.113.10:8090");
            }else{
                textView.setText("域名示例：www.xxxxx.cn" + "\nIP示例：203.0.113.10:8090");
            }
            textView.setTextColor(ContextCompat.getColor(this, R.color.app_color_blue));
            popupTip.setContentView(textView);
            popupTip.setAnimStyle(3);
            popupTip.setPreferredDirection(QMUIPopup.DIRECTION_TOP);
        }
        popupTip.show(popTip);

    }
    /**
     * Sends a GET with visitorPhone to the SMS endpoint, using the same host rule as registration:
     * the fixed host for customizedType 1, otherwise Consts.visitorIpAddress.
     */
    public void getVerificationCode(String phoneNumber){
        OkHttpClient client = new OkHttpClient();
        String url = Consts.visitorIpAddress + "/SubstationWEBV2/main/sendVisitSMSValid";
        if(Consts.customizedType==1){
            url="http://portal.example:8090/SubstationWEBV2/main/sendVisitSMSValid";
        }
        OkHttpUtils
                .get()
                .url(url)
                .addParams("visitorPhone", phoneNumber)
                .build()
                .execute(new DialogStringCallback(this) {

                    // Shows the exception text as a toast.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(IpAddressActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d("LoginActivity", "验证码发送失败 ");
                    }

                    // Any non-empty response has its msg shown in a success-style tip for 1500 ms,
                    // whatever its code field says.
                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            // 将字符串解析为 JSONObject
                            JSONObject jsonObject = JSON.parseObject(response);
                            String msg = jsonObject.getString("msg");
                            QMUITipDialog tipDialog = new QMUITipDialog.Builder(IpAddressActivity.this)
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                    .setTipWord(msg)
                                    .create();
                            if (!IpAddressActivity.this.isFinishing()) {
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
                });
    }
    /**
     * Static, so it is shared by every instance of this screen. It is true only during the 2000 ms
     * after a first back press.
     */
    private static boolean mBackKeyPressed = false;//记录是否有首次按键
    /**
     * The double-press exit applies only when no base address was saved when the screen opened;
     * otherwise back simply finishes.
     */
    @Override
    public void onBackPressed() {
        if(TextUtils.isEmpty(ip)) {
            if (!mBackKeyPressed) {
                Toast.makeText(this, R.string.close_app, Toast.LENGTH_SHORT).show();
                mBackKeyPressed = true;

                // A Timer thread clears the flag after 2000 ms and cancels itself. Presses at 0 s
                // and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000);//两秒后重置首次按键标记
            } else {
                exitApp();
            }
        }else{
            finish();
        }
    }

    /**
     * Dismisses the history popup and asks for the loading dialog to be hidden; dissmissDialog
     * skips this when the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popup != null) {
            popup.dismiss();
        }
        dissmissDialog();
    }
}
