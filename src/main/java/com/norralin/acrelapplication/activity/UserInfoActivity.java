/*
 * Shows the signed-in user's personal information as a grouped list of name, phone and email rows,
 * each of which opens an editor. Rows are chosen by the server: a menu request keyed by menuId
 * names which rows to add and may give each an icon path. The section is then attached and a
 * second request fills each row's detail text. A tapped row starts EditInfoActivity with its
 * current value, and the value it returns is written back to the same row. If the menu request
 * fails, all three rows are shown.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    /**
     * Comes from the "menuId" intent extra (0 when absent) and is sent as the "pid" parameter that
     * picks which rows the server lists.
     */
    private int menuId;
    /**
     * Shared by both menu callbacks: rows are added to it first and it is attached to
     * mGroupListView once with addTo.
     */
    private QMUIGroupListView.Section section;
    private QMUICommonListItemView usernameItem;
    private QMUICommonListItemView phoneItem;
    private QMUICommonListItemView emailItem;
    /**
     * Each value is used twice: as the tag on its row, read back in onClick, and as the request
     * code matched in onActivityResult. The "editCode" extra sent to the editor uses the same
     * numbers.
     */
    private final int NAMECODE=1;
    private final int PHONECODE=2;
    private final int EMAILCODE=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        menuId = getIntent().getIntExtra("menuId",0);
        initView();
    }

    public void initView() {
        topBar.setTitle(R.string.PersonalInfo).setTextColor(Color.WHITE);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_blue));
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        // Left icons are 20 dp wide and wrap their height, so icons loaded later from the server
        // keep the same width.
        int size = QMUIDisplayHelper.dp2px(this, 20);
        section = QMUIGroupListView.newSection(this)
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setUseTitleViewForSectionSpace(false);
        // The three rows are only built here; none is on screen until a menu callback adds it to
        // the section.
        usernameItem = mGroupListView.createItemView(ContextCompat.getDrawable(this,R.mipmap.user), getResources().getString(R.string.nickname), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        usernameItem.setTag(NAMECODE);
        phoneItem = mGroupListView.createItemView(ContextCompat.getDrawable(this,R.mipmap.feedback), getResources().getString(R.string.tel), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        phoneItem.setTag(PHONECODE);
        emailItem = mGroupListView.createItemView(ContextCompat.getDrawable(this,R.mipmap.email), getResources().getString(R.string.email), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        emailItem.setTag(EMAILCODE);
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(this,"accessToken","");
        // English sends "1" as the "english" parameter and "english" in both language headers; any
        // other language sends "0" and "chinese".
        String languateType,languageStr;
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languateType = "1";
            languageStr = "english";
        } else {
            languateType = "0";
            languageStr = "chinese";
        }
        OkHttpUtils.get().url(baseUrl+"/getSubinfoVoByPid")
                .addHeader("Authorization",token)
                .addHeader("response-lang",languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("english", languateType)
                .addParams("pid",String.valueOf(menuId))
                .build().execute(new DialogStringCallback(this){
            @Override
            public void onError (Call call, Exception e, int id){
                // On a failed request every row is added in a fixed order (name, phone, email), so
                // the screen still works without the server's menu.
                section.addItemView(usernameItem, UserInfoActivity.this::onClick);
                section.addItemView(phoneItem, UserInfoActivity.this::onClick);
                section.addItemView(emailItem, UserInfoActivity.this::onClick);
                section.addTo(mGroupListView);
                initUserData();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String code = jsonObject.getString("code");
                    // fastjson's getString returns null for a missing "code" key, so code.equals
                    // throws NullPointerException, which the last catch takes; no rows are
                    // attached then.
                    if(code.equals("200")){
                        String data = jsonObject.getJSONObject("data").getString("menuList");
                        List<MenuItem> menuItems=JSON.parseArray(data, MenuItem.class);

                        if(menuItems!=null && menuItems.size()>0){
                            // Rows are added in the order the server lists them, and unknown codes
                            // are skipped. For example, a menuList of personEmail then personName
                            // gives an email row above a name row and no phone row.
                            for(MenuItem m : menuItems){
                                switch (m.getfCode()){
                                    case "personName":
                                        if(!TextUtils.isEmpty(m.getfIconurl())){
                                            // The local icon is replaced later, when the download
                                            // finishes; an empty icon path keeps the local one.
                                            setUrlPic(usernameItem,m.getfIconurl());
                                        }
                                        section.addItemView(usernameItem, UserInfoActivity.this::onClick);
                                        break;
                                    case "personPhone":
                                        if(!TextUtils.isEmpty(m.getfIconurl())){
                                            setUrlPic(phoneItem,m.getfIconurl());
                                        }
                                        section.addItemView(phoneItem, UserInfoActivity.this::onClick);
                                        break;
                                    case "personEmail":
                                        if(!TextUtils.isEmpty(m.getfIconurl())){
                                            setUrlPic(emailItem,m.getfIconurl());
                                        }
                                        section.addItemView(emailItem, UserInfoActivity.this::onClick);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // initUserData only starts a request, so the detail texts arrive after
                        // addTo has run even though it is called first.
                        initUserData();
                        section.addTo(mGroupListView);
                    }else if(code.equals("5000")){
                        String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                        CodeUtil.showCodeTip(UserInfoActivity.this,code,errorStr);
                    }else {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            CodeUtil.showCodeTip(UserInfoActivity.this, code, "");
                        }
                    }
                } catch (JSONException e){
                    CodeUtil.showCodeTip(UserInfoActivity.this,"JSONException","");
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } );
    }
    private void setUrlPic(final QMUICommonListItemView itemView, String url) {
        // The stored "ipAddress" is used first, with "BaseIpAddress" as the fallback when it is
        // empty.
        String ipAddress = (String)SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "ipAddress", "");
        if (TextUtils.isEmpty(ipAddress)) {
                    ipAddress = (String)SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");
        }
        String iconUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "iconUrl", "");
        // The address is host, "/", the stored "iconUrl" folder, "/", then the path. For example,
        // host "H", folder "icons" and path "a.png" load "H/icons/a.png". Glide.with(this) ties
        // the load to this activity's lifecycle.
        Glide.with(this)
                .asDrawable()
                .load(ipAddress + "/"+iconUrl+"/" + url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        itemView.setImageDrawable(resource);
                    }
                });
    }
    /**
     * Fetches the stored user's record by "userId" and copies name, phone and email into the
     * detail text of the three rows. It runs even for rows the menu did not add.
     */
    public void initUserData(){
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String userId = (String) SharedPreferencesUtils.getParam(this, "userId", "");
        String token = (String) SharedPreferencesUtils.getParam(this,"accessToken","");
        String languageStr;
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        OkHttpUtils.get().url(baseUrl+"/getUserInfo")
                .addHeader("Authorization",token)
                .addHeader("response-lang",languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("fUserid", userId)
                .build().execute(new DialogStringCallback(this){
            @Override
            public void onError (Call call, Exception e, int id){
                Toast.makeText(UserInfoActivity.this,R.string.call_fail,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String code = jsonObject.getString("code");
                    if(code.equals("200")){
                        JSONObject userObject = jsonObject.getJSONObject("data").getJSONObject("userInfo");
                        String userName=userObject.getString("fUsername");
                        String userPhone=userObject.getString("fUserphone");
                        String fUseremail=userObject.getString("fUseremail");
                        usernameItem.setDetailText(userName);
                        phoneItem.setDetailText(userPhone);
                        emailItem.setDetailText(fUseremail);
                    }else if(code.equals("5000")){
                        String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                        CodeUtil.showCodeTip(UserInfoActivity.this,code,errorStr);
                    }else {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            CodeUtil.showCodeTip(UserInfoActivity.this, code, "");
                        }
                    }
                } catch (JSONException e){
                    CodeUtil.showCodeTip(UserInfoActivity.this,"JSONException","");
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    Toast.makeText(UserInfoActivity.this,R.string.call_fail,Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } );


    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtil flags within its 500 ms window are dropped, so a double tap
        // cannot open two editors.
        if(FastClickUtil.isFastClick(v,500L)){
            return;
        }
        String editValue;
        if (v instanceof QMUICommonListItemView) {
            Intent in = new Intent(UserInfoActivity.this, EditInfoActivity.class);
            // Only the three rows carry an Integer tag, and the tag decides which field is edited.
            switch ((Integer) v.getTag()) {
                case NAMECODE:
                    // The row's current detail text is passed to the editor as its starting value.
                    editValue = (String) ((QMUICommonListItemView) v).getDetailText();
                    in.putExtra("editValue", editValue);
                    in.putExtra("editCode", 1);
                    startActivityForResult(in,NAMECODE);
                    break;
                case PHONECODE:
                    editValue = (String) ((QMUICommonListItemView) v).getDetailText();
                    in.putExtra("editValue", editValue);
                    in.putExtra("editCode", 2);
                    startActivityForResult(in,PHONECODE);
                    break;
                case EMAILCODE:
                    editValue = (String) ((QMUICommonListItemView) v).getDetailText();
                    in.putExtra("editValue", editValue);
                    in.putExtra("editCode", 3);
                    startActivityForResult(in,EMAILCODE);
                    break;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result changes anything. The "newValue" extra replaces the row's detail
        // text locally, and user data is not fetched again.
        if (resultCode == RESULT_OK) {
            String newValue = data.getStringExtra("newValue");
            if(requestCode==NAMECODE){
                usernameItem.setDetailText(newValue);
            }else if(requestCode==PHONECODE){
                phoneItem.setDetailText(newValue);
            }else if(requestCode==EMAILCODE){
                emailItem.setDetailText(newValue);
            }
        }
    }
}
