/*
 * Lets the user pick the app's display language from a list, marks the chosen row with a check
 * image, and on save applies the choice and reloads the root menu from the server before
 * restarting the main screen. onCreate reads the stored language type into selectedLanguage.
 * initView builds the rows and marks the one that matches. Each row tap runs followSys, setChinese
 * or setEnglish, which move the check mark and overwrite selectedLanguage. Only the save button's
 * updateRootMenu passes the choice to MultiLanguageUtil, so leaving through the back button keeps
 * the old language.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MainActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.topbar_setLanguage)
    QMUITopBarLayout topBarLayout;
    @BindView(R.id.lanListView)
    QMUIGroupListView mGroupListView;
    /**
     * Language type that is checked in the list. It starts as the stored type and changes on every
     * row tap, but it takes effect only when save is pressed.
     */
    private int selectedLanguage;

    /**
     * Each option row carries its MultiLanguageUtil constant as its view tag, and both initView
     * and onClick compare that tag with selectedLanguage.
     */
    private QMUICommonListItemView auto;
    private QMUICommonListItemView chinese;
    private QMUICommonListItemView english;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setlanguage);
        // Binding has to run before initView, because initView uses topBarLayout and
        // mGroupListView straight away.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        // Read before initView, so the row whose tag equals this stored type gets the check mark
        // on first display.
        selectedLanguage = MultiLanguageUtil.getInstance().getLanguageType();
        initView();
    }

    public void initView(){
        topBarLayout.setTitle(R.string.settting_language);
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The save button has no layout id, so it gets a freshly generated view id.
        topBarLayout.addRightTextButton(R.string.save, QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateRootMenu();
                    }
                });

        // 语言类型：0 跟随系统，1 英语，2 简体中文
        auto = mGroupListView.createItemView(getResources().getString(R.string.setting_language_auto));
        // The tags are read back with an (int) cast, so they must stay Integer values.
        auto.setTag(MultiLanguageUtil.LANGUAGE_FOLLOW_SYSTEM);
        chinese = mGroupListView.createItemView(getResources().getString(R.string.setting_simplified_chinese));
        chinese.setTag(MultiLanguageUtil.LANGUAGE_CHINESE);
        english = mGroupListView.createItemView(getResources().getString(R.string.setting_language_english));
        english.setTag(MultiLanguageUtil.LANGUAGE_EN);

        // Each row added here gets this activity as its click listener, so a tap reaches onClick
        // with the row as v.
        QMUIGroupListView.newSection(this)
                .setUseTitleViewForSectionSpace(false)
                .addItemView(chinese,this)
                .addItemView(english,this)
                .addTo(mGroupListView);

        // Marks the row whose tag equals the stored type. If no tag matches, no row is marked and
        // selectedLanguage keeps the stored value.
        if((int)auto.getTag() == selectedLanguage){
            followSys();
        }else if((int)chinese.getTag() == selectedLanguage){
            setChinese();
        }else if((int)english.getTag() == selectedLanguage){
            setEnglish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only list rows are handled. The row's tag picks the method that moves the mark, and any
        // other tag falls to default and changes nothing.
        if (v instanceof QMUICommonListItemView) {
            switch ((int) v.getTag()) {
                case MultiLanguageUtil.LANGUAGE_FOLLOW_SYSTEM:
                    followSys();
                    break;
                case MultiLanguageUtil.LANGUAGE_CHINESE:
                    setChinese();
                    break;
                case MultiLanguageUtil.LANGUAGE_EN:
                    setEnglish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 跟随系统
     */
    public void followSys(){
        // ACCESSORY_TYPE_CUSTOM shows the check image added next, and the other rows are set to
        // ACCESSORY_TYPE_NONE to drop their mark.
        auto.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        auto.addAccessoryCustomView(getCheckedView());
        chinese.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        english.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        selectedLanguage = MultiLanguageUtil.LANGUAGE_FOLLOW_SYSTEM;
    }

    /**
     * 简体中文
     */
    public void setChinese(){
        // Puts a fresh check image on this row and clears the english row's accessory before
        // recording the choice.
        chinese.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        chinese.addAccessoryCustomView(getCheckedView());
        english.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        selectedLanguage = MultiLanguageUtil.LANGUAGE_CHINESE;
    }

    /**
     * 英语
     */
    public void setEnglish(){
        // Mirror of setChinese: english gets the check image and chinese is cleared.
        english.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        english.addAccessoryCustomView(getCheckedView());
        chinese.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        selectedLanguage = MultiLanguageUtil.LANGUAGE_EN;
    }

    public void updateRootMenu(){
        // The language is applied before the request, so the restarted MainActivity comes up in it
        // whatever the server call returns.
        MultiLanguageUtil.getInstance().updateLanguage(selectedLanguage);
        final Intent intent = new Intent(this, MainActivity.class);
        // The same intent is started on every outcome below: network error, success and parse
        // failure.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Both values come from preferences stored elsewhere. The token is sent unchanged as the
        // Authorization header.
        String accessToken = (String) SharedPreferencesUtils.getParam(getApplicationContext(),"accessToken","");
        String baseUrl = (String) SharedPreferencesUtils.getParam(getApplicationContext(),"baseUrl","");

        // The request defaults to Chinese, and only LANGUAGE_EN switches it. For example,
        // LANGUAGE_EN gives english "1" and the headers "english", while any other type,
        // follow-system included, gives "0" and "chinese".
        String english = "0";
        String rspLang = "chinese";
        if(selectedLanguage == MultiLanguageUtil.LANGUAGE_EN) {
            english = "1";
            rspLang = "english";
        }

        // The response-lang and Response-Msg headers carry the same language word.
        OkHttpUtils.get().url(baseUrl +"/getRootMenu")
                .addHeader("Authorization",accessToken)
                .addHeader("response-lang",rspLang)
                .addHeader("Response-Msg",rspLang)
                .addParams("english",english)
                .addParams("projectType",String.valueOf(Consts.projectType))
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On network failure a short toast shows and the main screen restarts, but
                        // the stored rootMenu stays as it was.
                        Toast.makeText(SetLanguageActivity.this,R.string.call_fail, Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //解析云端返回的信息
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // optJSONObject returns null when "data" is absent or not an object,
                            // and the next line then throws NullPointerException, which is caught
                            // below. A missing rootMenu becomes "" through optString.
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String rootMenu = dataObj.optString("rootMenu");

                            // rootMenu is saved before the restart so the next screen reads the
                            // menu in the new language.
                            SharedPreferencesUtils.setParam(SetLanguageActivity.this, "rootMenu", rootMenu);
                            startActivity(intent);
                        }catch (JSONException e) {
                            // Malformed JSON and a missing data object both show the cloud-failure
                            // toast, and the main screen still restarts.
                            Toast.makeText(SetLanguageActivity.this, R.string.cloud_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            startActivity(intent);
                        }catch (NullPointerException e) {
                            Toast.makeText(SetLanguageActivity.this, R.string.cloud_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * A new ImageView is built on each call because a view can have only one parent, so each
     * marked row needs its own instance.
     */
    public ImageView getCheckedView() {
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.mipmap.checked);
        return imageView;
    }
}
