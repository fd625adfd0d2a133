/*
 * Runs the login screen for a server-based app: it restores the last address, user name and,
 * optionally, password from SharedPreferences, and offers recently used addresses in a popup. On
 * login it normalises the typed address into an http(s) base URL and posts the credentials to its
 * user/login endpoint. A successful reply is unpacked into many preference keys (token, versions,
 * user and project details), the recent-address history is updated, and the push channel and alias
 * are turned on or off before LauncherActivity starts. The preference keys written here are read
 * back by initView on the next launch, so the key names must stay the same on both sides.
 */
package com.norralin.acrelapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.entity.AddressAndUser;
import com.norralin.acrelapplication.util.Base64Util;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.PasswordCipher;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Login screen; it extends BaseActivity, which supplies exitApp() and toast() used below.
 */
public class LoginActivity extends BaseActivity {

    /**
     * These views are filled in by ButterKnife.bind in onCreate, so they are null until that call
     * has run.
     */
    @BindView(R.id.user_edit)
    EditText user_edit;
    @BindView(R.id.pass_edit)
    EditText pass_edit;
    @BindView(R.id.ip_edit)
    EditText ip_edit;
    @BindView(R.id.user_clear)
    ImageView user_clear;
    @BindView(R.id.pass_clear)
    ImageView pass_clear;
    @BindView(R.id.ip_clear)
    ImageView ip_clear;
    @BindView(R.id.remember_pwd)
    CheckBox rememberPass;
    @BindView(R.id.showPop)
    ImageView popImage;
    /**
     * Saved login history parsed from the "addressList" preference, oldest entry first; it stays
     * null when nothing has been saved.
     */
    private List<AddressAndUser> addressAndUsers;
    /**
     * Built lazily on the first showPop call and then reused, so it shows the history as it was
     * when first opened during this activity's life.
     */
    private QMUIListPopup popup;


    /**
     * 双击退出App的辅助变量
     */
    private static boolean mBackKeyPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);
        // Binding must come after setContentView, because the bound views only exist once the
        // layout is inflated; initView then uses them.
        ButterKnife.bind(this);

        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    public void initView(){

        // Every read falls back to a default ("" or false), so a first launch shows empty fields
        // and an unchecked box.
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "BaseIpAddress", "");
        String username = (String) SharedPreferencesUtils.getParam(this, "userName", "");
        // The user name is stored Base64-encoded by the success path of login, so it is decoded
        // here before display.
        String userName = Base64Util.decode(username);
        boolean remPassChecked = (boolean) SharedPreferencesUtils.getParam(this, "remPassChecked", false);
        ip_edit.setText(baseUrl);
        user_edit.setText(userName);
        // The password is only restored when the box was checked at the last successful login;
        // otherwise "userPass" was removed then.
        if (remPassChecked) {
            String pass = (String) SharedPreferencesUtils.getParam(this, "userPass", "");
            String password = PasswordCipher.decrypt(pass);
            rememberPass.setChecked(true);
            pass_edit.setText(password);
        }

        // Each clear icon empties its own field, and the focus listeners below show each icon only
        // while its field has focus.
        ip_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ip_edit.setText("");
            }
        });
        user_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_edit.setText("");
            }
        });
        pass_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass_edit.setText("");
            }
        });

        ip_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ip_clear.setVisibility(View.VISIBLE);
                } else {
                    ip_clear.setVisibility(View.GONE);
                }
            }
        });

        user_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    user_clear.setVisibility(View.VISIBLE);
                } else {
                    user_clear.setVisibility(View.GONE);
                }
            }
        });
        // Gaining focus also empties the password field, so a restored password is wiped as soon
        // as the user taps into it.
        pass_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pass_edit.setText("");
                    pass_clear.setVisibility(View.VISIBLE);
                } else {
                    pass_clear.setVisibility(View.GONE);
                }
            }
        });

        // The history only drives the dropdown icon; with fewer than two saved entries the icon
        // keeps its layout visibility.
        String addressList = (String) SharedPreferencesUtils.getParam(this, "addressList", "");
        if (!TextUtils.isEmpty(addressList)){
            addressAndUsers = new ArrayList<>();
            addressAndUsers = JSON.parseArray(addressList, AddressAndUser.class);
        }
        if (addressAndUsers != null && addressAndUsers.size() >= 2){
            popImage.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Lists saved addresses newest first; picking one fills the address, user and password fields,
     * decrypting the password only when one was saved.
     */
    @OnClick(R.id.showPop)
    public void showPop(){
        if (addressAndUsers != null && addressAndUsers.size() >= 2){
            // The adapter and popup are built once; later clicks reuse them without re-reading
            // preferences.
            if (popup == null){
                int resourceid = R.layout.simple_list_item;
                List<String> data = new ArrayList<>();
                for (AddressAndUser addressAndUser : addressAndUsers) {
                    if (addressAndUser != null){
                        data.add(addressAndUser.getIpAdress());
                    }

                }
                // Both lists are reversed because new logins are appended at the end of the
                // history; reversing puts the latest address at position 0. Example: history [A,
                // B, C] is shown as C, B, A, and tapping row 0 fills in C.
                final List<AddressAndUser> list = new ArrayList<>();
                list.addAll(addressAndUsers);
                Collections.reverse(list);
                Collections.reverse(data);
                ArrayAdapter adapter = new ArrayAdapter(this, resourceid, data);
                popup = new QMUIListPopup(this, 1, adapter);
                // The popup is 250 dp wide and 200 dp tall, converted to pixels for this screen.
                popup.create(QMUIDisplayHelper.dp2px(this, 250), QMUIDisplayHelper.dp2px(this, 200), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ip_edit.setText(list.get(position).getIpAdress());
                        user_edit.setText(list.get(position).getUserName());
                        // An entry saved without "remember password" holds "", which leaves the
                        // password field empty instead of being passed to the cipher.
                        String passStr = list.get(position).getPassword();
                        if (TextUtils.isEmpty(passStr)){
                            pass_edit.setText("");
                        }else {
                            pass_edit.setText(PasswordCipher.decrypt(passStr));
                        }
                        popup.dismiss();
                    }
                });

            }
            // Anchored below the address field.
            popup.show(ip_edit);
        }
    }

    /**
     * Checks the inputs, builds the base URL, posts the login and, on a "200" reply, saves the
     * session and opens LauncherActivity.
     */
    @OnClick(R.id.btn_main)
    public void login(View view){
        // Clicks closer than 500 ms to the previous one are ignored, so a double tap cannot send
        // two login requests.
        if (FastClickUtil.isFastClick(view, 500L)){
            return;
        }
        String fIp = ip_edit.getText().toString();
        String fLoginname = user_edit.getText().toString();
        String fPassword = pass_edit.getText().toString();
        boolean remPassChecked = rememberPass.isChecked();

        // All three fields are required; if any is empty a fail tip shows for 1.5 s and nothing is
        // sent.
        if (TextUtils.isEmpty(fIp) || TextUtils.isEmpty(fLoginname)
            || TextUtils.isEmpty(fPassword)){
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.incomplete_tip))
                    .create();
            // The tip is only shown while the activity is not finishing; the delayed dismiss still
            // runs afterwards.
            if (!isFinishing()) {
                tipDialog.show();
            }
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500L);
            return;
        }
        // Full-width full stop and colon, as typed on some keyboards, become ASCII, and spaces are
        // removed. Example: "host：8080" becomes "host:8080".
        if (fIp.contains("。") || fIp.contains("：") || fIp.contains(" ")){
            fIp = fIp.replace(" ","").replace("。",".").replace("：",":");
        }
        if (!Pattern.matches("((https?)://)?[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", fIp)){
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.nomatch_tip))
                    .create();
            if (!isFinishing()) {
                tipDialog.show();
            }
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500L);
            return;
        }

        // Any exception from here down to the request, including the rethrow below, ends in the
        // outer catch, which shows the "no match" tip.
        try {
            if (!fIp.contains("http://") && !fIp.contains("https://")) {
                fIp = "http://" + fIp;
            }
            if (fIp.substring(fIp.length() - 1).equals("/")) {
                fIp = fIp.substring(0, fIp.length() - 1);
            }
            String url = fIp + "/SubstationWEBV2/user/login";
            String finalFIp = fIp;
            String ipHost = fIp;
            try {
                 ipHost = finalFIp.split("://")[1];
                if (ipHost.contains(":")) {
                    ipHost = ipHost.split(":")[0];
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // an address that can't be split is reported as not matching
                throw e;
            }
            // Lambdas and inner classes need effectively final copies, hence finalFIp and
            // ipHostFinal.
            final String ipHostFinal = ipHost;

            // The base address is saved before the request, so it is kept even when the login then
            // fails.
            SharedPreferencesUtils.setParam(LoginActivity.this, "BaseIpAddress", finalFIp);
            // The server receives the typed login name and the plain password field value, plus
            // the device type and the bare host as the project key.
            OkHttpUtils.post()
                    .url(url)
                    .addParams("fLoginname", fLoginname)
                    .addParams("fPassword", fPassword)
                    .addParams("deviceType", "android")
                    .addParams("uniqueProjectip", ipHostFinal)
                    .build()
                    .execute(new DialogStringCallback(LoginActivity.this) {

                                 @Override
                                 public void onError(Call call, Exception e, int id) {
                                     // A ConnectException (server unreachable) gets the
                                     // network-error tip; every other failure gets the generic
                                     // login-failed tip.
                                     if (e instanceof ConnectException) {
                                         final QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginActivity.this)
                                                 .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                                 .setTipWord(getResources().getString(R.string.net_error_tip))
                                                 .create();
                                         if (!isFinishing()) {
                                             tipDialog.show();
                                         }
                                         (new Handler()).postDelayed(new Runnable() {
                                             public void run() {
                                                 tipDialog.dismiss();
                                             }
                                         }, 1500L);
                                     } else {
                                         final QMUITipDialog tipDialog = new QMUITipDialog.Builder(LoginActivity.this)
                                                 .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                                                 .setTipWord(getResources().getString(R.string.login_call_fail))
                                                 .create();
                                         if (!isFinishing()) {
                                             tipDialog.show();
                                         }
                                         (new Handler()).postDelayed(new Runnable() {
                                             public void run() {
                                                 tipDialog.dismiss();
                                             }
                                         }, 1500L);

                                     }
                                 }

                                 // Parses the reply; any code other than "200" shows a code tip
                                 // and stops, leaving the user on this screen.
                                 @Override
                                 public void onResponse(String response, int id) {
                                     try {

                                         JSONObject jsonObject = JSON.parseObject(response);
                                         String code = jsonObject.getString("code");
                                         // A null or missing "code" throws a NullPointerException
                                         // here, which the last catch turns into the login-failed
                                         // toast.
                                         if (!code.equals("200")) {
                                             // For code "5000" the tip also carries
                                             // data.stackTrace from the reply.
                                             if (code.equals("5000")) {
                                                 String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                                 CodeUtil.showCodeTip(
                                                         LoginActivity.this,
                                                         code,
                                                         errorStr);
                                             } else {
                                                 CodeUtil.showCodeTip(
                                                         LoginActivity.this,
                                                         code,
                                                         "");
                                             }
                                             return;
                                         }
                                         // The history is re-read from preferences instead of
                                         // reusing the field, so it picks up whatever is stored at
                                         // response time.
                                         String addressList = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "addressList", "");
                                         List<AddressAndUser> list;
                                         if (TextUtils.isEmpty(addressList)){
                                             list = new ArrayList<>();
                                         }else {
                                             list = JSON.parseArray(addressList, AddressAndUser.class);
                                         }
                                         // At most one earlier entry with the same full base URL
                                         // is dropped, so re-logging into an address moves it to
                                         // the end rather than duplicating it.
                                         for (int i = 0; i < list.size(); i++) {
                                             if (list.get(i).getIpAdress().equals(finalFIp)){
                                                 list.remove(i);
                                                 break;
                                             }
                                         }

                                         // The new entry keeps the encrypted password only when
                                         // the box was checked; otherwise it stores "".
                                         if (remPassChecked){

                                             list.add(new AddressAndUser(finalFIp,fLoginname, PasswordCipher.encrypt(fPassword)));
                                         }else {
                                             list.add(new AddressAndUser(finalFIp,fLoginname,""));
                                         }
                                         // This caps the history at 10 by dropping the oldest
                                         // entry. Example: 10 distinct saved addresses plus a new
                                         // one gives 11, so index 0 is removed and 10 remain.
                                         if (list.size() > 10){
                                             list.remove(0);
                                         }

                                         String jsonString = JSON.toJSONString(list);
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "addressList", jsonString);


                                         // These keys are the ones initView reads back on the next
                                         // launch.
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "BaseIpAddress", finalFIp);
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "userName", Base64Util.encode(fLoginname));
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "remPassChecked", remPassChecked);
                                         // Unchecking the box removes any stored password, so
                                         // initView will not restore one.
                                         if (remPassChecked){
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "userPass",PasswordCipher.encrypt(fPassword));
                                         } else {
                                             SharedPreferencesUtils.remove(LoginActivity.this, "userPass");
                                         }
                                         //保存登录 Token
                                         JSONObject dataObject = jsonObject.getJSONObject("data");


                                         // The authorization value from data is saved as
                                         // "accessToken"; a reply without a data object fails here
                                         // and ends in the generic catch.
                                         String token = dataObject.getString("authorization");
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "accessToken", token);

                                         // webAPIInfo is required: if it is missing, the fVersion
                                         // read below throws and login stops with the failure
                                         // toast.
                                         JSONObject webApI = dataObject.getJSONObject("webAPIInfo");

                                         // The energy block is optional; any error inside is only
                                         // printed and does not stop the login.
                                         try {
                                         JSONObject partyUserInfo = dataObject.getJSONObject("partyUserInfo");
                                         // The value is saved only when partyUserInfo holds an
                                         // energy object, and it is stored as that object's JSON
                                         // text.
                                         if (partyUserInfo != null && partyUserInfo.getJSONObject("energy")!= null){
                                             String energyObj = partyUserInfo.getString("energy");
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "energyLogin", energyObj);
                                         }
                                         }catch (Exception e){
                                             e.printStackTrace();
                                         }
                                         //阿里推送配置
                                         JSONObject messagePushInfo = dataObject.getJSONObject("messagePushInfo");


                                         //H5 版本号
                                         String fVersion = webApI.getString("fVersion");
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "H5_version", fVersion);
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "baseUrl", finalFIp+"/SubstationWEBV2/" + fVersion);

                                         //登陆信息
                                         String userId = dataObject.getString("userId");
                                         String versionURL = dataObject.getString("versionURL");
                                         String versionURL2 = dataObject.getString("versionURL2");
                                         String versionURL3 = dataObject.getString("versionURL3");
                                         dataObject.getString("versionURL4");
                                         String trackOption = dataObject.getString("trajectory");
                                         String fProjectname = dataObject.getString("fProjectname");
                                         String username = dataObject.getString("username");
                                         String fCoaccountNo = dataObject.getString("fCoaccountNo");
                                         String fConame = dataObject.getString("fConame");
                                         // These optional values are only written when non-empty,
                                         // so an empty reply field leaves the earlier stored value
                                         // in place.
                                         if (!TextUtils.isEmpty(trackOption)){
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "trackOption", trackOption);
                                         }
                                         if (!TextUtils.isEmpty(fProjectname)){
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "fProjectname", fProjectname);
                                         }
                                         if (!TextUtils.isEmpty(username)){
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "username", username);
                                         }
                                        if (!TextUtils.isEmpty(fCoaccountNo)){
                                            SharedPreferencesUtils.setParam(LoginActivity.this, "fCoaccountNo", fCoaccountNo);
                                        }
                                        if (!TextUtils.isEmpty(fConame)){
                                            SharedPreferencesUtils.setParam(LoginActivity.this, "fConame", fConame);
                                        }
                                         // userId, versionURL and versionURL2 are written every
                                         // time, even when null.
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "userId", userId);
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "versionURL", versionURL);
                                         SharedPreferencesUtils.setParam(LoginActivity.this, "versionURL2", versionURL2);
                                         if (!TextUtils.isEmpty(versionURL3)){
                                             SharedPreferencesUtils.setParam(LoginActivity.this, "versionURL3", versionURL3);
                                         }



                                         // A present, non-empty push block keeps push in use; a
                                         // missing or empty block switches it off in the else
                                         // branch.
                                         if (messagePushInfo != null && messagePushInfo.size() > 0){

                                             //推送 appKey 与 appSecret
                                             String appKey = messagePushInfo.getString("messageAndroidKey");
                                             String appSecret = messagePushInfo.getString("messageAndroidSecret");



                                             // The key from the previous login decides whether
                                             // push can just be resumed or needs the new
                                             // credentials handled first.
                                             String lastAppkey = (String) SharedPreferencesUtils.getParam(LoginActivity.this,"appKey","");

                                             // The same non-empty key as before means push is
                                             // already configured, so the channel is turned on and
                                             // the alias is refreshed directly.
                                             if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(lastAppkey) && appKey.equals(lastAppkey)){
                                                 CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                                 pushService.turnOnPushChannel(new CommonCallback() {
                                                     @Override
                                                     public void onSuccess(String s) {
                                                         Log.d("Login","打开推送通道");
                                                     }

                                                     @Override
                                                     public void onFailed(String s, String s1) {

                                                     }
                                                 });
                                                 // The alias joins the bare host and user id with a
                                                 // hyphen, which makes it distinct per server and
                                                 // user. Example: host "host" and user "42" give
                                                 // "host-42".
                                                 String alias = ipHostFinal+"-"+userId;
                                                 // The new alias is only added inside the removal's
                                                 // success callback, so clearing the old alias always
                                                 // comes first; if removal fails, no alias is added.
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

                                                     }
                                                 });

                                             }else {

                                                 // A new, empty or changed key is stored, with null
                                                 // saved as "".
                                                 SharedPreferencesUtils.setParam(LoginActivity.this, "appKey", appKey==null?"":appKey);
                                                 SharedPreferencesUtils.setParam(LoginActivity.this, "appSecret", appSecret==null?"":appSecret);
                                                 // With no earlier key, MyApplication's handler is
                                                 // sent message 1; with a changed earlier key, a long
                                                 // toast appears instead, and only when the new key
                                                 // is non-empty.
                                                 if (TextUtils.isEmpty(lastAppkey) && MyApplication.getHandler() != null) {
                                                     Message msg = new Message();
                                                     msg.what = 1;
                                                     MyApplication.getHandler().sendMessage(msg);
                                                 }else {
                                                     if (!TextUtils.isEmpty(appKey)){
                                                         Toast.makeText(LoginActivity.this,R.string.pushTip,Toast.LENGTH_LONG).show();
                                                     }
                                                 }

                                             }

                                         }else {
                                                // Without push settings from the server, the stored
                                                // keys are cleared, then all aliases are removed and
                                                // the channel is turned off.
                                                SharedPreferencesUtils.remove(LoginActivity.this,"appKey");
                                                SharedPreferencesUtils.remove(LoginActivity.this,"appSecret");
                                                CloudPushService pushService = PushServiceFactory.getCloudPushService();
                                                // Passing null removes the device's aliases; the
                                                // callbacks only log, so failures are silent.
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
                                            //页面跳转
                                         Intent in = new Intent(LoginActivity.this, LauncherActivity.class);
                                         // finish() removes the login screen from the back stack,
                                         // so Back from LauncherActivity does not return here.
                                         startActivity(in);
                                         finish();



                                     } catch (JSONException e) {
                                         // A reply that is not valid JSON gets a tip with the
                                         // "JSONException" code.
                                         CodeUtil.showCodeTip(
                                                 LoginActivity.this,
                                                 "JSONException",
                                                 "");
                                         e.printStackTrace();
                                     }catch (Exception e) {
                                         // Any other error, such as a missing field, gets the
                                         // generic login-failed toast.
                                         toast(getResources().getString(R.string.login_call_fail));
                                         e.printStackTrace();
                                     }
                                 }
                             }
                    );


        } catch (Exception e) {
            // This catch handles failures before the request is sent, such as the split error
            // above, and shows the "no match" tip.
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(getResources().getString(R.string.nomatch_tip))
                    .create();
            if (!isFinishing()) {
                tipDialog.show();
            }
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500L);

        }


    }

    /**
     * Exiting needs two Back presses within 2 s. The first shows a hint and sets the static flag;
     * a Timer clears the flag 2000 ms later.
     */
    @Override
    public void onBackPressed() {

        // The flag is static, so its state is shared by every LoginActivity instance and outlives
        // this one until the timer clears it.
        if (!mBackKeyPressed) {
            //"再按一次退出程序"
            Toast.makeText(this, R.string.close_app, Toast.LENGTH_SHORT).show();
            mBackKeyPressed = true;
            // The reset runs on the Timer's own background thread, not on the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mBackKeyPressed = false;
                }
            }, 2000);//延时两秒，如果超出则擦错第一次按键记录
        } else {//退出程序
            // A second press within the window calls exitApp() instead of the default Back
            // handling.
            exitApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so it does not outlive the activity it is attached to.
        if (popup != null){
            popup.dismiss();
        }
    }
}
