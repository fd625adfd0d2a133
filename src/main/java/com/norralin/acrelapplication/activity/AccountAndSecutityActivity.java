/*
 * Shows the account and security screen: one row with the signed-in user's name, followed by any
 * password-change rows the server lists for this menu. After building the name row, initView
 * requests the sub-menus of menuId and adds a chevron row for each item whose code is changePWD or
 * changeSecPwd. Tapping one of these rows opens ChangePassActivity with the item's name and a
 * matching pushType. The shared section is attached to the list only in onAfter, so the name row
 * appears whether the request succeeds or fails. Error codes in the reply are reported through
 * CodeUtil or a toast.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.util.Base64Util;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

//账户安全
public class AccountAndSecutityActivity extends BaseActivity {
    /**
     * Id of the menu this screen belongs to, sent to the server as pid; 0 when the starting intent
     * has no menuId extra.
     */
    private int menuId;
    @BindView(R.id.topbar_settingWeb)
    QMUITopBarLayout topBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    /**
     * Built in initView and filled both there and in the request callback; it must receive all its
     * rows before addTo attaches it.
     */
    private QMUIGroupListView.Section section;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        this.menuId = getIntent().getIntExtra("menuId",0);
        initView();
    }
    private void initView(){
        topBar.setTitle(R.string.account_security);
        //返回按钮
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 20 dp converted to pixels, used as the width of the section's left icons.
        final int size = QMUIDisplayHelper.dp2px(this, 20);
        // The user name is kept Base64-encoded in preferences and is decoded here for display; an
        // absent value is read as an empty string.
        String userNameStr = Base64Util.decode((String) SharedPreferencesUtils.getParam(this,"userName",""));
        section = QMUIGroupListView.newSection(this);
        section.setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setUseTitleViewForSectionSpace(false);
        // Read-only row: it has no accessory and, below, no click listener.
        QMUICommonListItemView accountItem = mGroupListView.createItemView(null,getString(R.string.account),userNameStr,QMUICommonListItemView.HORIZONTAL,QMUICommonListItemView.ACCESSORY_TYPE_NONE);
        section.addItemView(accountItem,null);
        //需要调用接口获取是否有修改密码功能
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String accessToken = (String)SharedPreferencesUtils.getParam(this, "accessToken", "");
        String userLanguage = "english";
        String userEnglish = "0";
        // English selects english=1 and the english language headers; every other language type
        // sends english=0 and chinese, so the values assigned above are always replaced.
        int languageType = MultiLanguageUtil.getInstance().getLanguageType();

        if(languageType == MultiLanguageUtil.LANGUAGE_EN) {
            userEnglish = "1";
            userLanguage = "english";
        } else {
            userEnglish = "0";
            userLanguage = "chinese";
        }
        // GET baseUrl/getSubinfoVoByPid with the raw stored token as Authorization; for example,
        // menuId 12 sends pid=12.
        OkHttpUtils.get()
                .url(baseUrl+"/getSubinfoVoByPid")
                .addHeader("Authorization",accessToken)
                .addHeader("response-lang",userLanguage)
                .addHeader("Response-Msg",userLanguage)
                .addParams("english",userEnglish)
                .addParams("pid", String.valueOf(menuId))
                .build()
                .execute(new DialogStringCallback(AccountAndSecutityActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // A network failure shows a toast; the section is still attached in
                        // onAfter.
                        Toast.makeText(AccountAndSecutityActivity.this,R.string.call_fail,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // The account row shows whatever the answer; the password rows join it on success.
                        section.addTo(mGroupListView);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The reply's code is compared as text, so both a numeric 200 and the
                            // string "200" count as success.
                            JSONObject res = JSON.parseObject(response);
                            // If the reply has no code, codeStr is null and the equals call throws
                            // a NullPointerException, which the last catch only prints.
                            String codeStr = res.getString("code");
                            if(codeStr.equals("200")){
                                List<MenuItem> list;
                                JSONObject data = res.getJSONObject("data");
                                // menuList is read as text and then parsed again into MenuItem
                                // objects.
                                String menuList = data.getString("menuList");
                                list = JSON.parseArray(menuList,MenuItem.class);
                                if(list != null && list.size()>0){
                                    for (final MenuItem m : list) {
                                        // Only the two password codes make rows, and they appear
                                        // in list order. A null fCode throws and ends the loop,
                                        // keeping the rows already added.
                                        if(m.getfCode().equals("changePWD")){
                                            QMUICommonListItemView pwdItem = mGroupListView.createItemView(null,m.getfMenuname(),null,QMUICommonListItemView.HORIZONTAL,QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                            section.addItemView(pwdItem, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Taps that FastClickUtil treats as too quick, with
                                                    // 500 as its interval argument, are dropped so the
                                                    // password screen is not opened twice.
                                                    if (FastClickUtil.isFastClick(v,500)) {
                                                        return;
                                                    }
                                                    Intent in = new Intent(AccountAndSecutityActivity.this,ChangePassActivity.class);
                                                    in.putExtra("titleName",m.getfMenuname());
                                                    // A changePWD item sends pushType changePwd; the
                                                    // changeSecPwd branch below sends changeSecPwd.
                                                    in.putExtra("pushType","changePwd");
                                                    startActivity(in);
                                                }
                                            });
                                        }else if(m.getfCode().equals("changeSecPwd")){
                                            QMUICommonListItemView pwdItem = mGroupListView.createItemView(null,m.getfMenuname(),null,QMUICommonListItemView.HORIZONTAL,QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                            section.addItemView(pwdItem, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (FastClickUtil.isFastClick(v,500)) {
                                                        return;
                                                    }
                                                    Intent in = new Intent(AccountAndSecutityActivity.this,ChangePassActivity.class);
                                                    in.putExtra("titleName",m.getfMenuname());
                                                    in.putExtra("pushType","changeSecPwd");
                                                    startActivity(in);
                                                }
                                            });
                                        }
                                    }
                                }
                            }else{
                                // Code 5000 carries a stack trace in data.stackTrace, which is
                                // shown through CodeUtil.
                                if (codeStr.equals("5000")) {
                                    JSONObject dataJson = res.getJSONObject("data");
                                    String errorStr = dataJson.getString("stackTrace");
                                    CodeUtil.showCodeTip(AccountAndSecutityActivity.this,codeStr,errorStr);
                                }else{
                                    // Any other code shows the server's msg if it has text,
                                    // otherwise a generic tip for that code.
                                    String msg = res.getString("msg");
                                    if(msg!=null&&!msg.isEmpty()){
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }else{
                                        CodeUtil.showCodeTip(AccountAndSecutityActivity.this,codeStr,"");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON shows a tip keyed JSONException instead of failing.
                            CodeUtil.showCodeTip(AccountAndSecutityActivity.this,"JSONException","");
                            e.printStackTrace();
                        } catch (NullPointerException e ){
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
