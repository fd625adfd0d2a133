/*
 * Decides where the app goes at launch: until the user has accepted the agreement dialog once, it
 * shows that dialog. After that, and after a two-second pause, it sends the user to server address
 * entry, to a login screen or to the main screen. Before opening the main screen it fetches the
 * app's basic configuration with the stored token. It saves the returned push keys, version URLs,
 * menu and web version into shared preferences. On a network failure it falls back to a root-menu
 * request and then to an https retry. Push details read from the launching intent travel as extras
 * on the main-screen intent, and the routed flag stops a path that already opened another screen
 * from also opening the main screen.
 */
package com.norralin.acrelapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norralin.acrelapplication.activity.CommonWebviewActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DataCleanUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mContext from BaseActivity, which one toast in the root-menu callback uses.
 */
public class LauncherActivity extends BaseActivity {

    /**
     * One-shot guard shared by getSuccessResponse and the root-menu callback. A branch that has
     * already opened another screen, or that must not open one for codes 401, 600 and 4001, sets
     * it to true so the finally blocks skip the main screen. It starts false and is never reset.
     */
    private boolean routed = false;
    /**
     * Filled from the extraPopMap push payload in onCreate and copied onto the main-screen intent.
     * Both stay null when that payload is absent or when routing starts from the agreement dialog.
     */
    private String pushType, jumpViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty stored permission value means the agreement was never accepted. The dialog's
        // agree button later saves "yes" and calls showLauncher itself, so a first launch skips
        // push parsing entirely.
        String canUse = (String) SharedPreferencesUtils.getParam(this, "permission", "");
        if (TextUtils.isEmpty(canUse)) {
            showLongMessageDialog();
        } else {
            Intent in = getIntent();
            String extraMap = in.getStringExtra("extraPopMap");
            String extraMap2 = in.getStringExtra("extraMap");

            // An intent carrying extraMap only closes this activity without routing anywhere. This
            // check wins even when extraPopMap is also present.
            if (!TextUtils.isEmpty(extraMap2)) {
                finish();
                return;
            }

            // Maps the payload's pushType to the id field the main screen needs. For example
            // {"pushType":"alarm","fAlarmeventlogid":"42"} yields jumpViewId "42", and
            // "communication" reads the same field as "alarm". optString returns an empty string
            // for a missing key, so equals never meets null, while an unknown pushType leaves
            // jumpViewId null.
            if (!TextUtils.isEmpty(extraMap)) {
                try {
                    JSONObject object = new JSONObject(extraMap);
                    pushType = object.optString("pushType");
                    if (pushType.equals("work")) {
                        jumpViewId = object.optString("fTaskid");
                    } else if (pushType.equals("alarm") || pushType.equals("communication")) {
                        jumpViewId = object.optString("fAlarmeventlogid");
                    } else if (pushType.equals("workorder")) {
                        jumpViewId = object.optString("fWorkOrderId");
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged. Whatever was assigned before the failure
                    // stays, and launching continues normally.
                    e.printStackTrace();
                }
            }

            // Push data is parsed before this call because the delayed runnable copies pushType
            // and jumpViewId onto the main-screen intent.
            showLauncher();
        }
    }

    /**
     * Last language chosen through setChinese or setEnglish. showLauncher asks MultiLanguageUtil
     * for the language rather than reading this field.
     */
    private int selectedLanguage;
    /**
     * Waits two seconds, then routes on stored login state. It is entered from onCreate once the
     * agreement is accepted, or from the dialog's agree button.
     */
    private void showLauncher() {
        // The no-argument Handler posts to the looper of the calling thread, here the main thread,
        // so the runnable can start activities and show toasts directly.
        new Handler().postDelayed(new Runnable() {
            public void run() {


                // These six values are read once before routing and captured by the nested
                // callbacks. Later writes by getSuccessResponse do not change what those callbacks
                // see, including the rootMenuStr they use to decide between login and main screen.
                String token = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "accessToken", "");
                String userId = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "userId", "");
                String baseUrl = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "baseUrl", "");
                String ipAddress = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "BaseIpAddress", "");
                String userName = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "userName", "");
                String rootMenuStr = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "rootMenu", "");

                String isEnglish;
                String languagefinal;
                // isEnglish goes out as the english query parameter ("1" or "0") and languagefinal
                // as both language headers. Every request below therefore carries the current UI
                // language.
                if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
                    isEnglish = "1";
                    languagefinal = "english";
                } else {
                    isEnglish = "0";
                    languagefinal = "chinese";
                }

                // Cache clearing runs on every launch that reaches routing, before the destination
                // is chosen. A failure is only logged and does not block routing.
                try {
                    DataCleanUtil.clearAllCache(LauncherActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Routing order matters: without a server address the user must enter one first,
                // and the login check runs only once an address exists.
                if (TextUtils.isEmpty(ipAddress)) {
                    Intent in = new Intent(LauncherActivity.this, IpAddressActivity.class);
                    startActivity(in);
                    finish();
                } else if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(baseUrl)
                        || TextUtils.isEmpty(userName)) {
                    // A session counts as complete only when token, user id, base URL and user
                    // name are all present. If any one is missing the user goes to login: the
                    // phone login screen when loginType was saved as "message", the regular one
                    // otherwise.
                    String loginType = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "loginType", "");
                    Intent in;
                    if (loginType != null && loginType.equals("message")) {
                        in = new Intent(LauncherActivity.this, LoginPhoneActivity.class);
                    } else {
                        in = new Intent(LauncherActivity.this, LoginNewActivity.class);
                    }
                    startActivity(in);
                    finish();
                } else {
                    // This intent is built once and reused by every success and fallback path
                    // below, so they all deliver the same flags and push extras.
                    Intent in = new Intent(LauncherActivity.this, MainActivity.class);
                    // With NEW_TASK and CLEAR_TOP, any screens above an existing MainActivity in
                    // its task are closed when it is reopened.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The values may be null, for example after the agreement dialog; they are
                    // attached anyway.
                    in.putExtra("pushType", pushType);
                    in.putExtra("jumpViewId", jumpViewId);

                    // First request: the basic app configuration from the stored base URL, with
                    // the stored token as Authorization and the project type from Consts.
                    RequestCall ipTokenCall = OkHttpUtils
                            .get()
                            .url(baseUrl + "/getAppBasicConfig")
                            .addHeader("Authorization", token)
                            .addHeader("response-lang", languagefinal)
                            .addHeader("Response-Msg", languagefinal)
                            .addParams("english", isEnglish)
                            .addParams("projectType", String.valueOf(Consts.projectType))
                            .build();

                    // Success goes straight to getSuccessResponse. An IOException starts the
                    // fallback chain. Any other error shows call_fail and opens the main screen
                    // with whatever is already cached.
                    StringCallback ipTokenCallback = new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (e instanceof IOException) {
                                // Fallback one asks the same host for the root menu only, so the
                                // cached menu can still be refreshed when the full configuration
                                // could not be loaded.
                                OkHttpUtils.get()
                                        .url(baseUrl + "/getRootMenu")
                                        .addHeader("Authorization", token)
                                        .addHeader("response-lang", languagefinal)
                                        .addHeader("Response-Msg", languagefinal)
                                        .addParams("english", isEnglish)
                                        .addParams("projectType", String.valueOf(Consts.projectType))
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                // 将baseUrl换成https的地址
                                                String httpsUrl = "https://" + baseUrl.split("://")[1];
                                                // Equality means the base URL already used https, so
                                                // no retry is left. The user goes to login when no
                                                // menu was cached, otherwise to the main screen with
                                                // the cached menu.
                                                if (baseUrl.equals(httpsUrl)) {
                                                    // 说明已经是https了且出异常了，直接判断为失败
                                                    if (TextUtils.isEmpty(rootMenuStr)) {
                                                        Toast.makeText(LauncherActivity.this, R.string.noMenuSetting, Toast.LENGTH_SHORT).show();
                                                        String loginType = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "loginType", "");
                                                        Intent in;
                                                        if (loginType != null && loginType.equals("message")) {
                                                            in = new Intent(LauncherActivity.this, LoginPhoneActivity.class);
                                                        } else {
                                                            in = new Intent(LauncherActivity.this, LoginNewActivity.class);
                                                        }
                                                        startActivity(in);
                                                        finish();
                                                    } else {
                                                        // A cached menu lets the main screen open even
                                                        // though the server could not be reached.
                                                        Toast.makeText(LauncherActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                                        startActivity(in);
                                                        finish();
                                                    }
                                                } else {
                                                    // 继续尝试调https下面的
                                                    OkHttpUtils.get()
                                                            .url(httpsUrl + "/getAppBasicConfig")
                                                            .addHeader("Authorization", token)
                                                            .addHeader("response-lang", languagefinal)
                                                            .addHeader("Response-Msg", languagefinal)
                                                            .addParams("english", isEnglish)
                                                            .addParams("projectType", String.valueOf(Consts.projectType))
                                                            .build()
                                                            .execute(new StringCallback() {
                                                                // The https attempt failed too; the outcome mirrors
                                                                // the already-https branch above.
                                                                @Override
                                                                public void onError(Call call, Exception e, int id) {
                                                                    if (TextUtils.isEmpty(rootMenuStr)) {
                                                                        Toast.makeText(LauncherActivity.this, R.string.noMenuSetting, Toast.LENGTH_SHORT).show();
                                                                        String loginType = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "loginType", "");
                                                                        Intent in;
                                                                        if (loginType != null && loginType.equals("message")) {
                                                                            in = new Intent(LauncherActivity.this, LoginPhoneActivity.class);
                                                                        } else {
                                                                            in = new Intent(LauncherActivity.this, LoginNewActivity.class);
                                                                        }
                                                                        startActivity(in);
                                                                        finish();
                                                                    } else {
                                                                        Toast.makeText(LauncherActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                                                        startActivity(in);
                                                                        finish();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onResponse(String response, int id) {
                                                                    // 成功之后，更新SharedPreference里面的baseUrl和BaseIpAddress
                                                                    SharedPreferencesUtils.setParam(LauncherActivity.this, "baseUrl", httpsUrl);
                                                                    // BaseIpAddress must be rewritten before
                                                                    // getSuccessResponse runs, because that method
                                                                    // rebuilds baseUrl from the stored BaseIpAddress and
                                                                    // would otherwise go back to the http address.
                                                                    SharedPreferencesUtils.setParam(LauncherActivity.this, "BaseIpAddress", "https://" + ipAddress.split("://")[1]);
                                                                    getSuccessResponse(response, rootMenuStr, in);
                                                                }
                                                            });
                                                }
                                            }

                                            // Handles the root-menu answer. Unlike
                                            // getSuccessResponse it saves only the menu and icon,
                                            // and it opens the regular login screen without
                                            // checking loginType.
                                            @Override
                                            public void onResponse(String response, int id) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);

                                                    String code = jsonObject.optString("code");

                                                    // With code 200, a menu that is empty, the text
                                                    // "null" or "[]" counts as no menu configured and
                                                    // sends the user to login. Any other menu string is
                                                    // stored, and finally then opens the main screen.
                                                    if (code.equals("200")) {
                                                        // data获取的是个JSONObject
                                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                                        String rootMenu = dataObj.optString("rootMenu");
                                                        if (TextUtils.isEmpty(rootMenu) || rootMenu.equals("null") || rootMenu.equals("[]")) {
                                                            Toast.makeText(LauncherActivity.this, R.string.noMenuSetting, Toast.LENGTH_SHORT).show();
                                                            Intent in = new Intent(LauncherActivity.this, LoginNewActivity.class);
                                                            startActivity(in);
                                                            finish();
                                                            routed = true;
                                                        } else {
                                                            // 菜单部分的处理
                                                            SharedPreferencesUtils.setParam(LauncherActivity.this, "rootMenu", rootMenu);
                                                            // icon部分的处理
                                                            String iconUrl = dataObj.optString("iconUrl");
                                                            // 将icon保存起来
                                                            SharedPreferencesUtils.setParam(LauncherActivity.this, "iconUrl", iconUrl);
                                                        }
                                                    } else if (code.equals("5000")) {
                                                        // Code 5000 shows the server's stackTrace text when
                                                        // a data object is present.
                                                        String errorStr = jsonObject.optJSONObject("data") == null ? "" : jsonObject.optJSONObject("data").optString("stackTrace");
                                                        CodeUtil.showCodeTip(LauncherActivity.this, code, errorStr);

                                                        // Login is chosen only when no menu was cached
                                                        // before this launch. Otherwise finally opens the
                                                        // main screen.
                                                        if (TextUtils.isEmpty(rootMenuStr)) {
                                                            Intent in = new Intent(LauncherActivity.this, LoginNewActivity.class);
                                                            startActivity(in);
                                                            finish();
                                                            routed = true;
                                                        }
                                                    } else {
                                                        // getString throws JSONException when msg is
                                                        // missing, which lands in the catch below and shows
                                                        // the JSONException tip. A present message is shown
                                                        // as is, and an empty one falls back to the generic
                                                        // tip for the code.
                                                        String msg = jsonObject.getString("msg");
                                                        if (msg != null && !msg.isEmpty()) {
                                                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            CodeUtil.showCodeTip(LauncherActivity.this, code, "");
                                                        }

                                                        // For 401, 600 and 4001, setting routed keeps
                                                        // finally from opening the main screen, and this
                                                        // callback then neither starts nor finishes
                                                        // anything. Every other code still proceeds to the
                                                        // main screen.
                                                        if (code.equals("401")) {
                                                            routed = true;
                                                        } else if (code.equals("600")) {
                                                            routed = true;
                                                        } else if (code.equals("4001")) {
                                                            routed = true;
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    // A parse failure still reaches finally, so the main
                                                    // screen opens after the tip.
                                                    CodeUtil.showCodeTip(LauncherActivity.this, "JSONException", "");

                                                    e.printStackTrace();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // 尚未跳转时进入主页
                                                    if (!routed) {
                                                        // The only place in this callback that opens the
                                                        // main screen. Because it sits in finally, it runs
                                                        // after every branch, including exceptions.
                                                        startActivity(in);
                                                        finish();
                                                        routed = true;
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // Errors other than IOException get no fallback requests.
                                Toast.makeText(LauncherActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                startActivity(in);
                                finish();
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The full-configuration path; routing is left to getSuccessResponse.
                            getSuccessResponse(response, rootMenuStr, in);
                        }

                    };

                    // execute is asynchronous. It returns at once, and the callback methods above
                    // decide the destination later.
                    ipTokenCall.execute(ipTokenCallback);
                }
            }
        }, 2000);
    }

    /**
     * Applies a getAppBasicConfig response. Unless a branch sets routed first, the finally block
     * opens `in`, which callers pass as the main-screen intent.
     */
    public void getSuccessResponse(String response, String rootMenuStr, Intent in) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            // Only code 200 stores configuration.
            if (code.equals("200")) {
                JSONObject dataObj = null;
                try {
                    dataObj = jsonObject.optJSONObject("data");
                    // Returning here skips every save, yet finally still opens the main screen
                    // unless routed is already set.
                    if (dataObj == null) {
                        return;
                    }
                    // 推送部分的处理
                    JSONObject messPushConfig = dataObj.getJSONObject("messPushConfig");
                    // 轨迹追踪设置
                    String trajectoryConfig = dataObj.optString("trajectoryConfig");
                    // optString gives an empty string for a missing field, so all four version
                    // URLs are saved even when absent, replacing earlier values with empty ones.
                    String versionURL = dataObj.optString("versionURL");
                    String versionURL2 = dataObj.optString("versionURL2");
                    String versionURL3 = dataObj.optString("versionURL3");
                    String versionURL4 = dataObj.optString("versionURL4");
                    // 新的token
                    String newToken = dataObj.optString("newToken");
                    // webAPIInfo and messPushConfig use getJSONObject, so if either is missing a
                    // JSONException jumps to the inner catch. Both are read before the first write
                    // below, so nothing is stored in that case.
                    JSONObject webAPIInfo = dataObj.getJSONObject("webAPIInfo");
                    // 获取H5版本号
                    String fVersion = webAPIInfo.optString("fVersion");

                    String finalFIp = (String) SharedPreferencesUtils.getParam(LauncherActivity.this, "BaseIpAddress", "");
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "baseUrl", finalFIp + "/SubstationWEBV2/" + fVersion);
                    // 保存版本号
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "H5_version", fVersion);

                    // 推送部分
                    String appKey = messPushConfig.optString("messageAndroidKey");
                    String appSecret = messPushConfig.optString("messageAndroidSecret");

                    // 保存推送配置
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "appKey", appKey);
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "appSecret", appSecret);

                    // 更新轨迹追踪设置
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "trackOption", trajectoryConfig);

                    SharedPreferencesUtils.setParam(LauncherActivity.this, "versionURL", versionURL);

                    SharedPreferencesUtils.setParam(LauncherActivity.this, "versionURL2", versionURL2);

                    SharedPreferencesUtils.setParam(LauncherActivity.this, "versionURL3", versionURL3);

                    SharedPreferencesUtils.setParam(LauncherActivity.this, "versionURL4", versionURL4);

                    // newToken and iconUrl replace stored values only when non-empty, so an older
                    // token or icon survives an answer that leaves them out.
                    if (!TextUtils.isEmpty(newToken)) {
                        SharedPreferencesUtils.setParam(LauncherActivity.this, "accessToken", newToken);
                    }

                    String rootMenu = dataObj.optString("rootMenu");
                    String iconUrl = dataObj.optString("iconUrl");

                    if (!TextUtils.isEmpty(iconUrl)) {
                        SharedPreferencesUtils.setParam(LauncherActivity.this, "iconUrl", iconUrl);
                    }

                    // Everything above is already stored when this check sends the user to login
                    // for an empty, "null" or "[]" menu.
                    if (TextUtils.isEmpty(rootMenu) || rootMenu.equals("null") || rootMenu.equals("[]")) {
                        Toast.makeText(LauncherActivity.this, R.string.noMenuSetting, Toast.LENGTH_SHORT).show();
                        Intent loginIn = new Intent(LauncherActivity.this, LoginNewActivity.class);
                        startActivity(loginIn);
                        finish();
                        routed = true;
                        // routed is set before returning, because finally runs even on return and
                        // would otherwise open the main screen as well.
                        return;
                    } else {
                        SharedPreferencesUtils.setParam(LauncherActivity.this, "rootMenu", rootMenu);
                    }

                } catch (JSONException e) {
                    // After this tip, control leaves the 200 branch and finally opens the main
                    // screen.
                    CodeUtil.showCodeTip(LauncherActivity.this, "JSONException", "");
                    e.printStackTrace();

                }
            } else if (code.equals("5000")) {
                // The tip appears only when data exists, but the login fallback below does not
                // depend on it.
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    String errorStr = dataObject.optString("stackTrace");
                    CodeUtil.showCodeTip(LauncherActivity.this, code, errorStr);
                }

                // Login is chosen only when no menu was cached before this launch. With a cached
                // menu, finally opens the main screen.
                if (TextUtils.isEmpty(rootMenuStr)) {
                    Intent loginIn = new Intent(LauncherActivity.this, LoginNewActivity.class);
                    startActivity(loginIn);
                    finish();
                    routed = true;
                    return;
                }
            } else {
                CodeUtil.showCodeTip(LauncherActivity.this, code, "");

                // This method itself starts no screen for these three codes.
                if (code.equals("401")) {
                    routed = true;
                } else if (code.equals("600")) {
                    routed = true;
                } else if (code.equals("4001")) {
                    routed = true;
                }
                // The return does not skip finally. Only the codes that set routed above stop it
                // from opening the main screen.
                return;
            }
        } catch (JSONException e) {
            // A response that is not valid JSON shows the JSONException tip and then reaches
            // finally, so the main screen still opens.
            CodeUtil.showCodeTip(LauncherActivity.this, "JSONException", "");
            e.printStackTrace();
        } catch (Exception e) {
            // Other runtime failures are only logged before the same finally.
            e.printStackTrace();
        } finally {
            // routed is set after startActivity so a later call on this instance cannot open the
            // main screen a second time.
            if (!routed) {
                startActivity(in);
                finish();
                routed = true;
            }
        }

    }

    /**
     * Both setters record the choice and apply it through MultiLanguageUtil. showLauncher later
     * queries MultiLanguageUtil to pick the request language.
     */
    public void setChinese() {
        selectedLanguage = MultiLanguageUtil.LANGUAGE_CHINESE;
        MultiLanguageUtil.getInstance().updateLanguage(selectedLanguage);
    }

    public void setEnglish() {
        selectedLanguage = MultiLanguageUtil.LANGUAGE_EN;
        MultiLanguageUtil.getInstance().updateLanguage(selectedLanguage);
    }

    /**
     * 隐私政策提示对话框
     */
    private void showLongMessageDialog() {
        // The agreement text depends on Consts. customizedType 1 selects one Chinese text and
        // leaves the app language unchanged. Otherwise languageType 1 switches the app to English
        // with the English text, and any other value switches it to Chinese.
        String personStr = "";
        if (Consts.customizedType == 1) {
            personStr = "样本系统公司(以下简称：样本系统)" +
                    "研发的本软件尊重并保护所有使用服务用户的个人隐私权。" +
                    "为了给您提供更准确的服务，本软件会按照本隐私权政策的" +
                    "规定使用和披露您的个人信息。但本软件将以高度的勤勉、" +
                    "审慎义务对待这些信息。除本隐私权政策另有规定外，在未" +
                    "征得您事先许可的情况下，本软件不会将这些信息对外披露" +
                    "或向第三方提供。本软件会不时更新本隐私权政策。您在同" +
                    "意本软件服务使用协议之时，即视为您已经同意本隐私权政" +
                    "策全部内容。本隐私权政策属于本软件服务使用协议不可分" +
                    "割的一部分。\n" +
                    "\n" +
                    "1.适用范围\n" +
                    "a)在您使用本软件网络服务，本软件自动接收并记录的您的" +
                    "手机上的信息，包括但不限于您的使用的语言、访问日期和" +
                    "时间、软硬件特征信息及您需求的网页记录等数据；\n" +
                    "\n" +
                    "2.信息披露\n" +
                    "a)样本系统不会将您的信息披露给不受信任的第三方。\n" +
                    "b)根据法律的有关规定，或者行政或司法机构的要求，向第" +
                    "三方或者行政、司法机构披露；\n" +
                    "c)如您出现违反中国有关法律、法规或者相关规则的情况，" +
                    "需要向第三方披露；\n" +
                    "\n" +
                    "3.信息存储和交换\n" +
                    "a)样本系统收集的有关您的信息和资料将保存在本软件及（" +
                    "或）其关联公司的服务器上，这些信息和资料可能传送至您" +
                    "所在国家、地区或本软件收集信息和资料所在地的境外并在" +
                    "境外被访问、存储和展示。\n" +
                    "\n" +
                    "4.信息安全\n" +
                    "a)请您妥善保护自己的个人信息，仅在必要的情形下向他人" +
                    "提供。如您发现自己的个人信息泄密，请您立即联络样本系统" +
                    "客服，以便本软件采取相应措施。";
        } else {
            // The language is applied here, while the dialog is built, so it is already set before
            // showLauncher reads it after agreement.
            if (Consts.languageType == 1) {
                setEnglish();
                personStr = "Example Tech Inc. (hereinafter referred to as: Example Tech) respects and protects the personal privacy rights of all users using its services. In order to provide you with more accurate services, this software will use and disclose your personal information according to the provisions of this Privacy Policy. However, this software will treat this information with a high degree of diligence and prudence. Except as otherwise provided in this Privacy Policy, without your prior permission, this software will not disclose this information to the public or provide it to third parties. This software will update this Privacy Policy from time to time. When you agree to the Service Usage Agreement of this software, you are deemed to have agreed to all the contents of this Privacy Policy. This Privacy Policy is an integral part of the Software Service Usage Agreement.\n" +
                        "\n" +
                        "1. Scope of Application\n" +
                        "a) While you are using this software's network service, this software automatically receives and records information on your phone, including but not limited to the language you use, date and time of access, hardware and software characteristic information, and web page records requested by you, etc.;\n" +
                        "\n" +
                        "2. Information Disclosure\n" +
                        "a) Example Tech will not disclose your information to untrusted third parties.\n" +
                        "b) According to relevant laws and regulations, or the requirements of administrative or judicial institutions, disclosure to third parties or administrative and judicial institutions;\n" +
                        "c) If you violate Chinese laws, regulations, or relevant rules, disclosure to third parties is required;\n" +
                        "\n" +
                        "3. Information Storage and Exchange\n" +
                        "a) The information and data collected by Example Tech about you will be stored on the servers of this software and (or) its affiliated companies. This information and data may be transmitted to jurisdictions outside your country or region or the location where this software collects information and data and may be accessed, stored, and displayed overseas.\n" +
                        "\n" +
                        "4. Information Security\n" +
                        "a) Please protect your personal information properly and only provide it to others when necessary. If you discover that your personal information has been leaked, please contact Example Tech customer service immediately so that this software can take appropriate measures.";
            } else {
                // The same Chinese layout as the customized text, with a different company name.
                setChinese();
                // 中文语言
                personStr = "示例科技公司(以下简称：示例科技)" +
                        "研发的本软件尊重并保护所有使用服务用户的个人隐私权。" +
                        "为了给您提供更准确的服务，本软件会按照本隐私权政策的" +
                        "规定使用和披露您的个人信息。但本软件将以高度的勤勉、" +
                        "审慎义务对待这些信息。除本隐私权政策另有规定外，在未" +
                        "征得您事先许可的情况下，本软件不会将这些信息对外披露" +
                        "或向第三方提供。本软件会不时更新本隐私权政策。您在同" +
                        "意本软件服务使用协议之时，即视为您已经同意本隐私权政" +
                        "策全部内容。本隐私权政策属于本软件服务使用协议不可分" +
                        "割的一部分。\n" +
                        "\n" +
                        "1.适用范围\n" +
                        "a)在您使用本软件网络服务，本软件自动接收并记录的您的" +
                        "手机上的信息，包括但不限于您的使用的语言、访问日期和" +
                        "时间、软硬件特征信息及您需求的网页记录等数据；\n" +
                        "\n" +
                        "2.信息披露\n" +
                        "a)示例科技不会将您的信息披露给不受信任的第三方。\n" +
                        "b)根据法律的有关规定，或者行政或司法机构的要求，向第" +
                        "三方或者行政、司法机构披露；\n" +
                        "c)如您出现违反中国有关法律、法规或者相关规则的情况，" +
                        "需要向第三方披露；\n" +
                        "\n" +
                        "3.信息存储和交换\n" +
                        "a)示例科技收集的有关您的信息和资料将保存在本软件及（" +
                        "或）其关联公司的服务器上，这些信息和资料可能传送至您" +
                        "所在国家、地区或本软件收集信息和资料所在地的境外并在" +
                        "境外被访问、存储和展示。\n" +
                        "\n" +
                        "4.信息安全\n" +
                        "a)请您妥善保护自己的个人信息，仅在必要的情形下向他人" +
                        "提供。如您发现自己的个人信息泄密，请您立即联络示例科技" +
                        "客服，以便本软件采取相应措施。";
            }
        }

        // Dialog labels follow the same languageType test: 1 uses fixed English strings, other
        // values use string resources.
        if (Consts.languageType == 1) {
            MessageDialog.show("User Agreement", personStr, "Agree", "Cancel", "Privacy Policy").setOkButton(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Saving "yes" makes later launches skip this dialog in onCreate.
                    SharedPreferencesUtils.setParam(LauncherActivity.this, "permission", "yes");
                    Message message = new Message();
                    message.what = 2;
                    MyApplication.getHandler().sendMessage(message);
                    // showLauncher is called directly because onCreate skipped it. Push extras
                    // were not parsed on this path, so the main screen gets none.
                    showLauncher();
                    // In DialogX, returning false lets the dialog close after the click. The
                    // cancel and policy buttons return true and keep it open.
                    return false;
                }
            }).setCancelButton(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // Refusing closes the launcher without saving permission, so the dialog comes
                    // back on the next launch.
                    Toast.makeText(LauncherActivity.this, "Please agree to the user agreement", Toast.LENGTH_SHORT).show();
                    finish();
                    // The dialog stays open while the activity finishes, so it disappears together
                    // with the activity.
                    return true;
                }
            }).
                    setOtherButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The policy page is picked by project type, then by customization and
                            // language. For example projectType 4, customizedType 0 and
                            // languageType 1 load policyPersonal4EN.html, and a project type other
                            // than 1, 3 or 4 loads policyPersonal.html.
                            Intent in = new Intent(LauncherActivity.this, CommonWebviewActivity.class);
                            Bundle bundle = new Bundle();
                            if (Consts.projectType == 1) {
                                bundle.putString("loadUrl", "policyPersonal2.html");
                            } else if (Consts.projectType == 4) {
                                if (Consts.customizedType == 1) {
                                    bundle.putString("loadUrl", "policyPersonalTQ.html");
                                } else {
                                    if (Consts.languageType == 1) {
                                        bundle.putString("loadUrl", "policyPersonal4EN.html");
                                    } else {
                                        bundle.putString("loadUrl", "policyPersonal4.html");
                                    }
                                }
                            } else if (Consts.projectType == 3) {
                                bundle.putString("loadUrl", "policyPersonal5.html");
                            } else {
                                bundle.putString("loadUrl", "policyPersonal.html");
                            }
                            // topbarInt passes the title as a string resource id rather than as
                            // text.
                            bundle.putInt("topbarInt", R.string.policyperson_topbar);
                            in.putExtras(bundle);
                            startActivity(in);
                            // Returning true keeps the agreement dialog behind the policy page, so
                            // the user comes back to it.
                            return true;
                        }
                    })
                    .setCancelable(true);
        } else {
            // The same three buttons as the English branch, with labels taken from string
            // resources.
            MessageDialog.show(
                            getString(R.string.user_policy),
                            personStr,
                            getString(R.string.agree),
                            getString(R.string.cancel),
                            getString(R.string.policyperson_topbar))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            SharedPreferencesUtils.setParam(LauncherActivity.this, "permission", "yes");
                            Message message = new Message();
                            message.what = 2;
                            MyApplication.getHandler().sendMessage(message);
                            showLauncher();
                            // Mirrors the English agree button: permission is saved, the
                            // application handler gets message 2, then routing starts and the
                            // dialog closes.
                            return false;
                        }
                    }).setCancelButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // The same refusal as in the English branch, with a localized toast.
                            Toast.makeText(LauncherActivity.this, getString(R.string.please_agree), Toast.LENGTH_SHORT).show();
                            finish();
                            return true;
                        }
                    }).

                    setOtherButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // This page choice repeats the English branch, so a new policy file
                            // has to be added in both places.
                            Intent in = new Intent(LauncherActivity.this, CommonWebviewActivity.class);
                            Bundle bundle = new Bundle();
                            if (Consts.projectType == 1) {
                                bundle.putString("loadUrl", "policyPersonal2.html");
                            } else if (Consts.projectType == 4) {
                                if (Consts.customizedType == 1) {
                                    bundle.putString("loadUrl", "policyPersonalTQ.html");
                                } else {
                                    if (Consts.languageType == 1) {
                                        bundle.putString("loadUrl", "policyPersonal4EN.html");
                                    } else {
                                        bundle.putString("loadUrl", "policyPersonal4.html");
                                    }
                                }
                            } else if (Consts.projectType == 3) {
                                bundle.putString("loadUrl", "policyPersonal5.html");
                            } else {
                                bundle.putString("loadUrl", "policyPersonal.html");
                            }
                            bundle.putInt("topbarInt", R.string.policyperson_topbar);
                            in.putExtras(bundle);
                            startActivity(in);
                            return true;
                        }
                    })
                    .setCancelable(true);
        }


    }
}
