/*
 * Edits one profile field, nickname, phone or email, chosen by the "editCode" extra (1, 2 or 3)
 * and prefilled from "editValue". The save button validates the trimmed text, builds a Retrofit
 * client on the stored base URL and sends the user id plus the one changed field through
 * APIService.editUserInfo. On a "200" reply it sets Consts.isChanged, returns the new value to the
 * caller as RESULT_OK with the "newValue" extra and closes. Other replies and failures show a tip
 * or toast and keep the screen open.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.APIService;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.UnsafeOkHttpClient;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditInfoActivity extends BaseActivity {

    private String editValue;
    /**
     * codeValue defaults to 0 when the extra is missing; 0 matches no branch in initView, so no
     * title is set.
     */
    private int codeValue;
    @BindView(R.id.topbar_editinfo)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.info_edit)
    EditText editText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        editValue = intent.getStringExtra("editValue");
        codeValue = intent.getIntExtra("editCode", 0);
        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    public void initView(){
        if (codeValue == 1){
            mTopBar.setTitle(R.string.nickname_topbar);
        }else if (codeValue == 2){
            mTopBar.setTitle(R.string.tel_topbar);
        }else if (codeValue == 3){
            mTopBar.setTitle(R.string.email_topbar);
        }

        editText.setText(editValue);

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.addRightTextButton(R.string.save, QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A tap that FastClickUtil reports as repeated within 500 ms is ignored,
                        // which keeps quick double taps from sending two requests.
                        if (FastClickUtil.isFastClick(v, 500)) {
                            return;
                        }
                        // The value is trimmed before the emptiness check, so input made only of
                        // spaces counts as empty and shows no_input_tip.
                        final String newValue = editText.getText().toString().trim();
                        if (!TextUtils.isEmpty(newValue)){
                            String key = "";
                            if (codeValue == 1){
                                key = "fUsername";
                            }else if (codeValue == 2){
                                key = "fUserphone";
                                // Phone numbers are checked before any request is built; a failing
                                // number shows not_mobile and nothing is sent.
                                if (!isMobile(newValue)){
                                    Toast.makeText(EditInfoActivity.this, R.string.not_mobile, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }else if (codeValue == 3){
                                key = "fUseremail";
                            }

                            // The trailing "/" is added because Retrofit requires its base URL to
                            // end with a slash.
                            String baseUrl = (String) SharedPreferencesUtils.getParam(EditInfoActivity.this, "baseUrl","") + "/";
                            String userId = (String) SharedPreferencesUtils.getParam(EditInfoActivity.this,"userId","");
                            String token = (String) SharedPreferencesUtils.getParam(EditInfoActivity.this,"accessToken","");

                            // The request carries the user id and exactly one field, keyed by
                            // codeValue.
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("fUserid",userId);
                            params.put(key, newValue);

                            // A new Retrofit instance is built on every save tap and is used for
                            // this one call.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(baseUrl)
                                    .client(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                                    .build();

                            APIService apiService = retrofit.create(APIService.class);
                            retrofit2.Call<ResponseBody> call = apiService.editUserInfo(token, params);

                            // enqueue runs the call off the main thread, and on Android Retrofit
                            // delivers these callbacks on the main thread, so the toasts and
                            // finish() run on the UI thread.
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Retrofit gives a null body for non-2xx replies; reading it
                                    // then throws NullPointerException, which is caught below as
                                    // save_fail.
                                    ResponseBody newResult = response.body();
                                    try {
                                        // string() reads the whole body; a read error surfaces as
                                        // the IOException branch.
                                        JSONObject jsonObject = new JSONObject(newResult.string());
                                        String code = jsonObject.optString("code");
                                        if (code.equals("200")){
                                            // Consts.isChanged is a shared static flag that other
                                            // screens can read after this one closes.
                                            Consts.isChanged = true;
                                            Intent in = new Intent();
                                            in.putExtra("newValue", newValue);
                                            setResult(RESULT_OK, in);
                                            finish();
                                        }else if (code.equals("5000")){
                                            // optJSONObject returns null when "data" is absent,
                                            // which turns into the NullPointerException branch and
                                            // a save_fail toast.
                                            String errorStr = jsonObject.optJSONObject("data").optString("stackTrace");
                                            CodeUtil.showCodeTip(EditInfoActivity.this, code, errorStr);
                                        }else {
                                            CodeUtil.showCodeTip(EditInfoActivity.this, code, "");
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        CodeUtil.showCodeTip(EditInfoActivity.this, "JSONException", "");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(EditInfoActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                                    } catch (NullPointerException nullPointerException) {
                                        Toast.makeText(EditInfoActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                                        nullPointerException.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    Toast.makeText(EditInfoActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }else {
                            Toast.makeText(EditInfoActivity.this, R.string.no_input_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Accepts exactly 11 characters: "1", one character from the bracket class, then nine digits.
     * For example "13812345678" matches, while "12812345678" and "1381234567" do not.
     */
    public static boolean isMobile(String mobile) {
        String REGEX_MOBILE_EXACT = "^[1][3,4,5,7,8][0-9]{9}$";
        Pattern pattern = Pattern.compile(REGEX_MOBILE_EXACT);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
}
