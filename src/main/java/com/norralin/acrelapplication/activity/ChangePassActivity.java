/*
 * Lets the signed-in user change a password: the top bar's confirm button reads the old, new and
 * confirmation fields, checks them on the device, then posts them to the server whose address is
 * stored in preferences. The account name, access token, base URL and encryption flag all come
 * from SharedPreferencesUtils. The launching intent supplies the title and a pushType extra that
 * picks the endpoint. Passwords leave the device either AES-encrypted or MD5-hashed, and replies
 * are parsed with fastjson. Success on the secondary-password path just closes the screen, while
 * success on the main path forces a logout through a dialog.
 */
package com.norralin.acrelapplication.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.AESCBCUtil;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.Base64Util;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.Md5Tool;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class ChangePassActivity extends BaseActivity {

    /**
     * ButterKnife injects these views in onCreate, so they are null until bind runs; account only
     * displays the stored user name and is never sent.
     */
    @BindView(R.id.topbar_changePass)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.last_pass)
    EditText oldPass;
    @BindView(R.id.new_pass)
    EditText newPass;
    @BindView(R.id.confirm_pass)
    EditText confirmPass;
    @BindView(R.id.account)
    TextView account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout, and before initView, which touches mTopBar and account.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    public void initView() {
        // The user name is stored Base64-encoded under "userName" and is decoded only for display.
        String username = Base64Util.decode((String) SharedPreferencesUtils.getParam(this, "userName", ""));
        account.setText(username);
        // The caller chooses the title through the "titleName" extra.
        mTopBar.setTitle(getIntent().getStringExtra("titleName"));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.addRightTextButton(R.string.confirm, QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.valueOf turns each Editable into its text without trimming, so
                        // leading or trailing spaces count as password characters.
                        String _lastPass = String.valueOf(oldPass.getText());
                        String _newPass = String.valueOf(newPass.getText());
                        String _confirmPass = String.valueOf(confirmPass.getText());
                        // pushType is read from the launching intent on every tap and decides
                        // below which endpoint receives the change.
                        String pushType = getIntent().getStringExtra("pushType");

                        // All three fields must be non-empty before any other check runs;
                        // otherwise a not_null toast is shown and nothing is sent.
                        if (TextUtils.isEmpty(_lastPass) || TextUtils.isEmpty(_newPass) || TextUtils.isEmpty(_confirmPass)) {
                            toast(getString(R.string.not_null));

                        } else {
                            // Each lookahead rejects a string that lacks one character kind: the
                            // first rejects no symbol, the second no uppercase letter, the third
                            // no digit, the fourth no lowercase letter. The body allows only
                            // letters, digits and non-word characters, at least 8 of them. For
                            // example "Abcdef1!" passes, while "abcdef1!" fails for lack of an
                            // uppercase letter and "Abcdefg!" fails for lack of a digit.
                            String PW_PATTERN = "^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9\\W]{8,}$";
                            //校验新密码与旧密码是否相同，相同不能修改
                            if (_lastPass.equals(_newPass)) {
                                toast(getString(R.string.old_not_new));
                            } else if (!_newPass.equals(_confirmPass)) {
                                //校验新密码和确认密码是否一致
                                toast(getString(R.string.old_not_confirm));
                            } else if(!_newPass.matches(PW_PATTERN)){
                                toast("密码必须是8-16位英文字母、数字、字符组合（不能是纯数字）");
                            }else {
                                //加密
                                final String token = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "accessToken", "");
                                final String baseUrl = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "baseUrl", "");
                                String postNewPass, postLastPass;
                                // Only the exact string "true" under "indexencryptAll" selects AES
                                // for both passwords; any other stored value falls back to Md5Tool
                                // hashing, so old and new always go through the same transform.
                                boolean aesFlag = ("true").equals(SharedPreferencesUtils.getParam(getApplicationContext(), "indexencryptAll", ""));
                                if (aesFlag) {
                                    postNewPass = AESCBCUtil.encrypt(_newPass);
                                    postLastPass = AESCBCUtil.encrypt(_lastPass);
                                } else {
                                    postNewPass = Md5Tool.hashKey(_newPass);
                                    postLastPass = Md5Tool.hashKey(_lastPass);
                                }
                                // The language sent in both headers follows the app setting:
                                // "english" only when MultiLanguageUtil reports LANGUAGE_EN,
                                // "chinese" for every other language type.
                                String languageStr = "";
                                if ( MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN){
                                    languageStr = "english";
                                }else {
                                    languageStr = "chinese";
                                }

                                // A pushType of "changeSecPwd" sends the change to
                                // /modifyUserSePwd; any other non-null value goes to
                                // /modifyUserPwd. Both requests carry the same headers and the
                                // same oldPwd and newPwd parameters.
                                if (pushType.equals("changeSecPwd")) {
                                    OkHttpUtils
                                            .post().url(baseUrl + "/modifyUserSePwd")
                                            .addHeader("Authorization", token)
                                            .addHeader("response-lang", languageStr) //接口国际化
                                            .addHeader("Response-Msg", languageStr)
                                            .addParams("oldPwd", postLastPass)//老密码
                                            .addParams("newPwd", postNewPass)//新密码
                                            .build()
                                            .execute(new DialogStringCallback(ChangePassActivity.this) {
                                                // Both handlers call the DialogStringCallback super
                                                // method first. On a transport failure only a
                                                // call_fail toast follows, and the typed fields stay
                                                // as they are.
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    //修改失败
                                                    super.onError(call, e, id);
                                                    Toast.makeText(ChangePassActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    //获取返回参数信息
                                                    super.onResponse(response, id);
                                                    try {
                                                        // The code is read as a string, so a numeric 200 in
                                                        // the JSON still compares equal to "200".
                                                        JSONObject jsonObject = JSON.parseObject(response);
                                                        String code = jsonObject.getString("code");
                                                        if (code.equals("200")) {
                                                            // On this path success only closes the screen; the
                                                            // session is kept.
                                                            finish();
                                                        } else if(code.equals("5000")){
                                                            // For code 5000 the server's data.stackTrace text is
                                                            // passed to CodeUtil as the detail of the tip.
                                                            String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                                            CodeUtil.showCodeTip(ChangePassActivity.this, code, errorStr);
                                                        }else {
                                                            // Any other code shows CodeUtil's tip for that code
                                                            // without detail.
                                                            CodeUtil.showCodeTip(ChangePassActivity.this, code, "");
                                                        }
                                                    } catch (JSONException jsonException) {
                                                        // A reply that is not valid JSON shows the tip under
                                                        // the key "JSONException".
                                                        CodeUtil.showCodeTip(ChangePassActivity.this, "JSONException", "");
                                                        jsonException.printStackTrace();
                                                    } catch (NullPointerException nullPointerException) {
                                                        // A reply without "code", or a 5000 reply without
                                                        // "data", ends up here; the stack trace is only
                                                        // printed and the user sees no message.
                                                        nullPointerException.printStackTrace();
                                                    }
                                                }
                                            });
                                } else {
                                    // Main-password path: same request shape as above, but a
                                    // successful change ends the session.
                                    OkHttpUtils
                                            .post().url(baseUrl + "/modifyUserPwd")
                                            .addHeader("Authorization", token)
                                            .addHeader("response-lang", languageStr) //接口国际化
                                            .addHeader("Response-Msg", languageStr)
                                            .addParams("oldPwd", postLastPass)//老密码
                                            .addParams("newPwd", postNewPass)//新密码
                                            .build()
                                            .execute(new DialogStringCallback(ChangePassActivity.this) {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    //修改失败
                                                    super.onError(call, e, id);
                                                    // A transport failure shows call_fail and leaves the
                                                    // screen open for another try.
                                                    Toast.makeText(ChangePassActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    //获取返回参数信息
                                                    super.onResponse(response, id);
                                                    try {
                                                        JSONObject jsonObject = JSON.parseObject(response);
                                                        String code = jsonObject.getString("code");
                                                        if (code.equals("200")) {
                                                            // On success the user is told to sign in again, and
                                                            // the dialog's OK button performs the logout.
                                                            MessageDialog dialog = MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.change_success_login), getString(R.string.confirm))
                                                                    .setOkButton(new OnDialogButtonClickListener() {
                                                                        @Override
                                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                                            // getLocationStr runs before logout with type 2 and
                                                                            // the token captured at submit time, then logout
                                                                            // ends the session.
                                                                            UploadTraceUtil.getLocationStr(ChangePassActivity.this, 2, token);
                                                                            UploadTraceUtil.logout(ChangePassActivity.this);
                                                                            return false;
                                                                        }
                                                                    });
                                                            // With cancelling disabled, back or an outside tap
                                                            // cannot dismiss the dialog, so the OK button is the
                                                            // only way out of it.
                                                            dialog.setCancelable(false);
                                                        } else if(code.equals("5000")){
                                                            String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                                            // As on the secondary path, code 5000 passes
                                                            // data.stackTrace as the tip's detail.
                                                            CodeUtil.showCodeTip(ChangePassActivity.this, code, errorStr);
                                                        }else {
                                                            // The server's own "msg" is preferred when it is
                                                            // present and non-empty; otherwise CodeUtil shows
                                                            // its tip for the code.
                                                            String msg = jsonObject.getString("msg");
                                                            if (msg != null && !msg.isEmpty()) {
                                                                Toast.makeText(ChangePassActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                CodeUtil.showCodeTip(ChangePassActivity.this, code, "");
                                                            }
                                                        }
                                                    } catch (JSONException jsonException) {
                                                        // A body that is not valid JSON is reported under
                                                        // the key "JSONException".
                                                        CodeUtil.showCodeTip(ChangePassActivity.this, "JSONException", "");
                                                        jsonException.printStackTrace();
                                                    } catch (NullPointerException nullPointerException) {
                                                        // A missing "code" or "data" lands here; it is only
                                                        // printed and no message reaches the user.
                                                        nullPointerException.printStackTrace();
                                                    }

                                                }
                                            });
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
