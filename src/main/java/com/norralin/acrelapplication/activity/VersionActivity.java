package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class VersionActivity extends BaseActivity{

    @BindView(R.id.topbar_version)
    QMUITopBarLayout topBar;
    @BindView(R.id.versionText)
    TextView textView;
    @BindView(R.id.copyRight)
    TextView copyRight;
    @BindView(R.id.groupListView)
    QMUIGroupListView groupListView;
    @BindView(R.id.linkSpan)
    TextView linkSpan;
    @BindView(R.id.linkSpan2)
    TextView linkSpan2;
    @BindView(R.id.linkIndexCase)
    TextView linkIndexCase;

    /**
     * Installed versionName read in initView and shown with a "v." prefix, for example "v.2.1.0".
     */
    private String versionStr;
    /**
     * Text of the record-number link, chosen in onCreate together with the layout; customizedType
     * 2 under projectType 4 sets it empty, so that link has no visible text.
     */
    private String indexCaseNo;
    /**
     * Parent id sent as the pid parameter in getAppMessage; it is 0 when the launching Intent has
     * no menuId extra.
     */
    private int menuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each project and customization pair gets its own layout, and indexCaseNo is set
        // alongside it. Any projectType other than 1, 3 or 4 falls through to the default layout.
        if(Consts.projectType==1){
            setContentView(R.layout.activity_version2);
            indexCaseNo = "沪ICP备05031232号-120A";
        }else if(Consts.projectType==4){
            if(Consts.customizedType==1){
                setContentView(R.layout.activity_versiontq);
                indexCaseNo = "浙ICP备2024064134号-5A";
            }else if(Consts.customizedType==2){
                setContentView(R.layout.activity_versionhome);
                indexCaseNo ="";
            }else {
                setContentView(R.layout.activity_version3);
                indexCaseNo = "沪ICP备05031232号-119A";
            }
        }else if(Consts.projectType==3) {
            setContentView(R.layout.activity_version4);
            indexCaseNo = "沪ICP备05031232号-122A";
        } else {
            setContentView(R.layout.activity_version);
            indexCaseNo = "沪ICP备05031232号-121A";
        }

        // Binding must come after setContentView, because the bound ids are looked up in the
        // chosen layout, and before initView, which uses every bound field.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        // menuId has to be read before initView, because initView calls getAppMessage, which sends
        // it as pid.
        menuId = getIntent().getIntExtra("menuId",0);
        initView();
    }

    public void initView(){
        topBar.setTitle(R.string.VersionInfo);
        // The left back button simply closes this screen.
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right button and the "update record" row both open VersionHistoryActivity.
        // FastClickUtil.isFastClick(v, 500) drops a repeated tap on the same view, as on the other
        // click handlers here.
        topBar.addRightImageButton(R.mipmap.version_history, R.id.topbar_right_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                Intent in = new Intent(VersionActivity.this, VersionHistoryActivity.class);
                startActivity(in);
            }
        });

        // Looks up this app's own package to read its versionName; the flags value 0 asks for no
        // extra package details.
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionStr = packInfo.versionName;
        textView.setText("v."+versionStr);

        // All rows go into one section, and section.addTo runs only after the last row has been
        // added.
        QMUIGroupListView.Section section = new QMUIGroupListView.Section(this);
        QMUICommonListItemView versionIntroductBtn = groupListView.createItemView(null, getString(R.string.VersionIntroduct), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // The introduction row is added only when customizedType is not 1 and languageType is not
        // 1; the update-record and version-update rows are added in every case.
        if(Consts.customizedType != 1 && Consts.languageType != 1){
            section.addItemView(versionIntroductBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FastClickUtil.isFastClick(v, 500)) {
                        return;
                    }
                    Intent in = new Intent(VersionActivity.this, VersionFunctionActivity.class);
                    startActivity(in);
                }
            });
        }

        QMUICommonListItemView updateRecordBtn = groupListView.createItemView(null, getString(R.string.UpdateRecord), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(updateRecordBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                Intent in = new Intent(VersionActivity.this, VersionHistoryActivity.class);
                startActivity(in);
            }
        });
        QMUICommonListItemView versionUpdateBtn = groupListView.createItemView(null, getString(R.string.VersionUpdate), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        section.addItemView(versionUpdateBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                // Starts the online version check through XUpdate, using CustomUpdateParser to
                // read the reply.
                checkApp();
            }
        });
        section.addTo(groupListView);
        getAppMessage();
        // Each link TextView needs LinkMovementMethod; without it, touches never reach
        // ClickableSpan.onClick.
        linkIndexCase.setText(getClickIndexCase(indexCaseNo));
        linkIndexCase.setClickable(true);
        linkIndexCase.setMovementMethod(LinkMovementMethod.getInstance());

        linkSpan.setText(getClickableSpan());
        linkSpan.setClickable(true);
        linkSpan.setMovementMethod(LinkMovementMethod.getInstance());

        linkSpan2.setText(getClickableSpan2());
        linkSpan2.setClickable(true);
        linkSpan2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole given string in one ClickableSpan that opens CommonWebHttpActivity with a
     * fixed loadUrl. updateDrawState keeps the link colour set by the superclass and only removes
     * the underline.
     */
    public SpannableString getClickIndexCase(String indexCaseNumber) {
        SpannableString spanString = new SpannableString(indexCaseNumber);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.isFastClick(view, 500)) {
                    return;
                }
                Intent in = new Intent(VersionActivity.this, CommonWebHttpActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("loadUrl","beian.miit.gov.cn");
                in.putExtras(bundle);
                startActivity(in);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Builds the privacy-policy link the same way, from the policy_topbar string. The English or
     * Chinese local page is chosen at click time, so a language change after the screen opens
     * still takes effect.
     */
    public SpannableString getClickableSpan() {
        SpannableString spanString = new SpannableString(getResources().getText(R.string.policy_topbar));
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.isFastClick(view, 500)) {
                    return;
                }
                Intent in = new Intent(VersionActivity.this, CommonWebviewActivity.class);
                Bundle bundle = new Bundle();
                if(MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN){
                    bundle.putString("loadUrl","policyEN.html");
                }else {
                    bundle.putString("loadUrl","policy.html");
                }
                // topbarInt passes the string resource id, not the text, so CommonWebviewActivity
                // can show the same title.
                bundle.putInt("topbarInt", R.string.policy_topbar);
                in.putExtras(bundle);
                startActivity(in);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Builds the personal-information policy link. The page is chosen from Consts.projectType;
     * projectType 4 is split further by customizedType and then by language, and any other
     * projectType uses policyPersonal.html.
     */
    public SpannableString getClickableSpan2() {
        SpannableString spanString = new SpannableString(getResources().getText(R.string.policyperson_topbar));
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (FastClickUtil.isFastClick(view, 500)) {
                    return;
                }
                Intent in = new Intent(VersionActivity.this, CommonWebviewActivity.class);
                Bundle bundle = new Bundle();
                //不同项目使用不同的个人信息保护政策页面
                if(Consts.projectType==1){
                    bundle.putString("loadUrl","policyPersonal2.html");
                }else if(Consts.projectType==3){
                    bundle.putString("loadUrl","policyPersonal5.html");
                }else if(Consts.projectType==4){
                    if(Consts.customizedType==1){
                        bundle.putString("loadUrl","policyPersonalTQ.html");
                    }else {
                        int selectedLanguage = MultiLanguageUtil.getInstance().getLanguageType();
                        if (selectedLanguage == MultiLanguageUtil.LANGUAGE_EN) {
                            bundle.putString("loadUrl", "policyPersonal4EN.html");
                        } else {
                            bundle.putString("loadUrl", "policyPersonal4.html");
                        }
                    }
                } else {
                    bundle.putString("loadUrl","policyPersonal.html");
                }
                bundle.putInt("topbarInt", R.string.policyperson_topbar);
                in.putExtras(bundle);
                startActivity(in);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public void getAppMessage(){
        String baseUrl = (String) SharedPreferencesUtils.getParam(VersionActivity.this,"baseUrl","");
        String token = (String) SharedPreferencesUtils.getParam(VersionActivity.this,"accessToken","");
        String isEnglish;
        String languageStr;
        // English maps to english = "1" and the header value "english"; any other language type
        // counts as Chinese, giving "0" and "chinese".
        if(MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN){
            isEnglish = "1";
            languageStr = "english";
        }else {
            isEnglish = "0";
            languageStr = "chinese";
        }
        OkHttpUtils
                .get()
                .url(baseUrl+"/getSubinfoVoByPid")
                .addHeader("Authorization",token)
                .addHeader("response-lang",languageStr)
                .addHeader("Response-Msg",languageStr)
                .addParams("english",isEnglish)//0中文 1英文
                .addParams("pid", String.valueOf(menuId))
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(VersionActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            // The code is compared as a string. "200" reads data.menuList; "5000"
                            // shows the server's stackTrace through CodeUtil; any other code shows
                            // msg, or a code tip when msg is empty.
                            if (code.equals("200")) {
                                List<MenuItem> menuItems = JSON.parseArray(jsonObject.getJSONObject("data")
                                        .getString("menuList"), MenuItem.class);
                                for(MenuItem m:menuItems){
                                    if(!m.getfCode().equals("appDescribe") && !m.getfCode().equals("appDescribeLower")){
                                        if(m.getfCode().equals("Copyright") || m.getfCode().equals("CopyrightLower"))
                                            copyRight.setText(m.getfExplain());
                                    }
                                }
                            }else if (code.equals("5000")) {
                                String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");//接口异常的原因
                                CodeUtil.showCodeTip(VersionActivity.this,code,errorStr);
                            } else {
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(VersionActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(VersionActivity.this,code,"");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(VersionActivity.this,"JSONException","");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Points XUpdate at the version endpoint under Consts.norralinIpAddress, enables background
     * updating and hands the reply to CustomUpdateParser.
     */
    public void checkApp(){
        XUpdate.newBuild(this)
                .updateUrl(Consts.norralinIpAddress + "/SubstationWEBV2/sys/getAndroidVersion")
                .supportBackgroundUpdate(true)
                .updateParser(new CustomUpdateParser()).update();
    }

    /**
     * 自定义升级解析
     */
    public class CustomUpdateParser implements IUpdateParser {

        /**
         * Turns the version reply into an UpdateEntity. "update" equal to "Yes" gives an entity
         * with hasUpdate true; any other value shows no_newVersion and returns hasUpdate false; an
         * unparseable null object returns null. Because isAsyncParser returns false, XUpdate uses
         * this synchronous overload, and the callback overload stays empty.
         */
        @Override
        public UpdateEntity parseJson(String json) throws Exception {
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null) {
                if (jsonObject.getString("update").equals("Yes")) {
                    String fVersion = jsonObject.getString("fVersion");//版本号
                    String fAppurl = jsonObject.getString("fAppurl");//APP下载地址
                    String fUpdatelog = jsonObject.getString("fUpdatelog");//APP更新内容
                    String fTargetsize = jsonObject.getString("fTargetsize");
                    String fConstraints = jsonObject.getString("fConstraints");//是否强制更新
                    // The version code is only the first character of fVersion: "3.2.1" gives 3,
                    // and that code is what XUpdate compares against the installed version.
                    int fVersionCode = Integer.parseInt(fVersion.substring(0, 1));//版本号
                    // The size is the number before "M", multiplied by 1024: "12.5M" gives 12.5 *
                    // 1024 = 12800.
                    int apkSize = (int) (Double.valueOf(fTargetsize.split("M")[0]) * 1024);//APP大小
                    // The update is forced unless fConstraints is exactly "false"; any other text,
                    // such as "true" or "no", makes it forced.
                    return new UpdateEntity()
                            .setHasUpdate(true)//是否更新
                            .setForce(!fConstraints.equals("false"))//是否强制更新
                            .setVersionName(fVersion)//版本号
                            .setVersionCode(fVersionCode)//版本号，用于两个相同版本之间进行比较，必要，且更新版本必须大于旧版本
                            .setUpdateContent(fUpdatelog)
                            .setDownloadUrl(fAppurl)
                            .setSize(apkSize);
                } else {
                    Toast.makeText(VersionActivity.this,R.string.no_newVersion, Toast.LENGTH_SHORT).show();
                    return new UpdateEntity().setHasUpdate(false);
                }
            }
            return null;
        }

        @Override
        public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        }

        /**
         * Returning false selects the synchronous parseJson(String) path above.
         */
        @Override
        public boolean isAsyncParser() {
            return false;
        }

    }


}
