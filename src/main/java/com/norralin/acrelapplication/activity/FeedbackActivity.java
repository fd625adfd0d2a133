/*
 * Shows a feedback form and sends its text to the app's server. initView sets up the top bar,
 * whose back button closes the screen. The submit handler, wired by the generated binding, checks
 * the text, builds a Retrofit client on the stored baseUrl and posts the message with the stored
 * accessToken. The code in the JSON reply decides between a success toast that closes the screen
 * and an error tip from CodeUtil.
 */
package com.norralin.acrelapplication.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.APIService;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.UnsafeOkHttpClient;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.topbar_feedback)
    QMUITopBarLayout topBar;
    @BindView(R.id.et_message)
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        initView();
    }

    public void initView() {
        topBar.setTitle(R.string.Feedback).setTextColor(Color.WHITE);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_blue));
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick(R.id.submit_feedback)
    public void feedbackSubmit(View view) {
        // A tap that FastClickUtil reports as too quick after the previous one (interval argument
        // 500 ms) is ignored, so one message is not posted twice.
        if (FastClickUtil.isFastClick(view, 500L)) {
            return;
        }
        // The text is trimmed, so whitespace-only input counts as empty and shows the
        // problemssuggestions prompt instead of being sent.
        String messageStr = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(messageStr)) {
            // Retrofit needs a base URL ending in a slash, hence the appended "/". An unset
            // baseUrl leaves just "/", which Retrofit.Builder rejects with an exception.
            String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "") + "/";
            String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .client(UnsafeOkHttpClient.getUnsafeOkHttpClient())
                    .build();
            APIService api = retrofit.create(APIService.class);
            Call<ResponseBody> call = api.sendFeedback(token, messageStr);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // body() is null for an unsuccessful HTTP status, so that case lands in
                        // the NullPointerException branch and shows save_fail.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String code = jsonObject.optString("code");
                        // For example, {"code":"200"} toasts success and closes the screen, and
                        // {"code":"5000","data":{"stackTrace":"s"}} passes s to CodeUtil. Any
                        // other code goes to CodeUtil with an empty detail. A 5000 without data
                        // raises a NullPointerException, caught below.
                        if (code.equals("200")) {
                            Toast.makeText(FeedbackActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (code.equals("5000")) {
                            String stackTrace = jsonObject.optJSONObject("data").optString("stackTrace");
                            CodeUtil.showCodeTip(FeedbackActivity.this, code, stackTrace);
                        } else {
                            CodeUtil.showCodeTip(FeedbackActivity.this, code, "");
                        }
                    } catch (JSONException e) {
                        CodeUtil.showCodeTip(FeedbackActivity.this, "JSONException", "");

                        e.printStackTrace();
                    } catch (IOException e) {
                        Toast.makeText(FeedbackActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Toast.makeText(FeedbackActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport-level failure, such as no connection: nothing is retried and the
                    // text stays in the field.
                    Toast.makeText(FeedbackActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            Toast.makeText(this, R.string.problemssuggestions, Toast.LENGTH_SHORT).show();

        }
    }
}
