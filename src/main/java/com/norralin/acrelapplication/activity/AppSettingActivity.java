/*
 * Builds a settings screen whose rows come from the server. onCreate reads the parent menu id from
 * the launching intent, and initView sets up the top bar and one empty list section. getData then
 * requests the child menus and turns each known entry code into a row that opens another screen,
 * shares the app, clears the cache or switches language. The section field is filled inside the
 * asynchronous response callback and attached to the list view only after the loop, so all rows
 * appear together. Row icons start as bundled drawables and are replaced through setUrlPic when an
 * entry carries an icon path, while sharing goes through showSimpleBottomSheetGrid.
 */
package com.norralin.acrelapplication.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.norralin.acrelapplication.util.DataCleanUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.GoToLocalAppUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

/**
 * Settings screen. Both bound views are injected by ButterKnife.bind in onCreate, so they are null
 * until that call has run.
 */
public class AppSettingActivity extends BaseActivity {
    /**
     * Receives the shared section only after a successful menu response has been processed; until
     * then it shows no rows.
     */
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;
    @BindView(R.id.topbar_settingWeb)
    QMUITopBarLayout topBar;

    /**
     * Parent menu id read from the launching intent, 0 when the extra is absent, and sent as the
     * pid query parameter.
     */
    private int menuId;
    /**
     * The one section shared by initView, which creates it, and the response callback, which fills
     * and attaches it. getData is called only from initView, which runs once per onCreate, so one
     * activity instance requests the menu once.
     */
    private QMUIGroupListView.Section section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);
        // Binding has to come before initView, because initView uses topBar and mGroupListView
        // right away.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        // menuId must be set before initView, since initView calls getData, which sends it as pid.
        menuId = getIntent().getIntExtra("menuId", 0);
        initView();
    }

    /**
     * 配置页面
     */
    private void initView() {
        // The back button only finishes this activity; there is no other way out of the screen
        // defined here.
        topBar.setTitle(R.string.setting);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Row icons are 20 dp wide converted to pixels for this display, with the height left to
        // wrap content.
        int size = QMUIDisplayHelper.dp2px(this, 20);
        section = QMUIGroupListView.newSection(this);
        section.setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setUseTitleViewForSectionSpace(false);
        // Loading is started last, so the section exists before the asynchronous callback adds
        // rows to it.
        getData();
    }

    /**
     * Fetches the child menus of menuId using the stored base URL and token, both of which default
     * to empty strings. With an empty baseUrl the request path is just /getSubinfoVoByPid.
     */
    private void getData() {
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
        String urlPath = baseUrl + "/getSubinfoVoByPid";
        String languageType = "english";
        String isEnglish = "1";
        // Any language other than English selects chinese headers and english=0. For example, an
        // English setting sends response-lang english and the param english=1.
        if (MultiLanguageUtil.getInstance().getLanguageType() != MultiLanguageUtil.LANGUAGE_EN) {
            languageType = "chinese";
            isEnglish = "0";
        }
        // The request is asynchronous, so getData returns at once and the handlers below run later
        // with this activity as the callback's context.
        OkHttpUtils.get()
                .url(urlPath)
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageType)
                .addHeader("Response-Msg", languageType)
                .addParams("english", isEnglish)
                .addParams("pid", String.valueOf(menuId))
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only shows a toast. The section is never attached,
                        // so the list stays empty.
                        Toast.makeText(AppSettingActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Every parse and lookup below sits inside one try, so a failure at
                            // any step abandons the whole response.
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            // code is compared as a string. If the response has no code field,
                            // getString returns null and equals throws NullPointerException, which
                            // the last catch only logs.
                            if (code.equals("200")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String menuListStr = data.getString("menuList");
                                // menuList arrives as a nested JSON string and is parsed into
                                // MenuItem objects. A null or empty result skips the loop and
                                // addTo, so nothing is attached.
                                List<MenuItem> menuItems = JSON.parseArray(menuListStr, MenuItem.class);
                                if (menuItems != null && menuItems.size() > 0) {
                                    for (MenuItem m : menuItems) {
                                        // Rows keep the server's order. A code not listed here
                                        // falls through the switch with no row, and a null fCode
                                        // makes the switch throw NullPointerException, which ends
                                        // the loop.
                                        switch (m.getfCode()) {
                                            case "EZAuth"://授权EZAccess
                                                // Every case follows the same pattern: create the
                                                // item with a bundled icon, the server's menu name
                                                // and a chevron, swap in the remote icon if one is
                                                // given, then register a click handler with the
                                                // section.
                                                QMUICommonListItemView authItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.ezauth),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    // The bundled icon stays visible until the remote
                                                    // image finishes loading, and it stays if the load
                                                    // fails.
                                                    setUrlPic(authItem, m.getfIconurl());
                                                }
                                                section.addItemView(authItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // A tap that isFastClick flags for this view within
                                                        // the 500 window is dropped, so a quick double tap
                                                        // starts the screen only once.
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, EZAccessActivity.class);
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "UploadPosition"://上传位置信息
                                                QMUICommonListItemView posiItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.userownpic),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(posiItem, m.getfIconurl());
                                                }
                                                section.addItemView(posiItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, SetUploadPosition.class);
                                                        // The entry's action URL goes to the next screen as
                                                        // the actionUrl extra.
                                                        in.putExtra("actionUrl", m.getfActionurl());
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "accountSecurity"://账号安全
                                                QMUICommonListItemView security = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.security),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(security, m.getfIconurl());
                                                }
                                                section.addItemView(security, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, AccountAndSecutityActivity.class);
                                                        // The child entry's own menu id is sent under the
                                                        // menuId key, the same key onCreate reads here.
                                                        in.putExtra("menuId", m.getfMenuid());
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "MsgNotificationLower"://通知
                                                QMUICommonListItemView msgItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.msgnotify),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(msgItem, m.getfIconurl());
                                                }
                                                section.addItemView(msgItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent in = new Intent(AppSettingActivity.this, SetMsgActivity.class);
                                                        // Passes the entry's action URL as the actionUrl
                                                        // extra, the same way the position entry does.
                                                        in.putExtra("actionUrl", m.getfActionurl());
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "versionInfoLower"://版本信息
                                                QMUICommonListItemView versionItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.version),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(versionItem, m.getfIconurl());
                                                }
                                                section.addItemView(versionItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (FastClickUtil.isFastClick(view, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, VersionActivity.class);
                                                        // The version entry also hands over its own menu id
                                                        // under the menuId key.
                                                        in.putExtra("menuId", m.getfMenuid());
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "feedbackLower"://意见和反馈
                                                QMUICommonListItemView feedbackItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.feedback),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(feedbackItem, m.getfIconurl());
                                                }
                                                section.addItemView(feedbackItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, FeedbackActivity.class);
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                            case "shareAppLower"://分享应用
                                                QMUICommonListItemView shareItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.share),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(shareItem, m.getfIconurl());
                                                }
                                                section.addItemView(shareItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        // Opens the share sheet instead of starting another
                                                        // screen.
                                                        showSimpleBottomSheetGrid();
                                                    }
                                                });
                                                break;
                                            case "clearCacheLower"://清除缓存
                                                QMUICommonListItemView cacheItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.cache),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(cacheItem, m.getfIconurl());
                                                }
                                                // The current cache size is shown as detail text. If
                                                // computing it throws, the error is only logged and
                                                // the row is still added without a size.
                                                try {
                                                    cacheItem.setDetailText(DataCleanUtil.getTotalCacheSize(AppSettingActivity.this));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                section.addItemView(cacheItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        // Clearing asks for confirmation first. Only the OK
                                                        // button gets a handler here, so cancel clears
                                                        // nothing.
                                                        MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.cachetip), getString(R.string.confirm), getString(R.string.cancel))
                                                                .setOkButton(new OnDialogButtonClickListener() {
                                                                    @Override
                                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                                        try {
                                                                            // The callback captures cacheItem, so the size shown
                                                                            // updates on the same row that was tapped.
                                                                            DataCleanUtil.clearAllCache(AppSettingActivity.this);
                                                                            // The size is measured again after clearing, so the
                                                                            // row shows what is actually left instead of
                                                                            // assuming zero.
                                                                            cacheItem.setDetailText(DataCleanUtil.getTotalCacheSize(AppSettingActivity.this));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        // Returning false lets DialogX close the dialog
                                                                        // after the click is handled.
                                                                        return false;
                                                                    }
                                                                });
                                                    }
                                                });
                                                break;
                                            case "switchLanguageLower"://切换语言
                                                QMUICommonListItemView languageItem = mGroupListView.createItemView(
                                                        ContextCompat.getDrawable(AppSettingActivity.this, R.mipmap.language),
                                                        m.getfMenuname(),
                                                        null,
                                                        QMUICommonListItemView.HORIZONTAL,
                                                        QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
                                                if (!TextUtils.isEmpty(m.getfIconurl())) {
                                                    setUrlPic(languageItem, m.getfIconurl());
                                                }
                                                section.addItemView(languageItem, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (FastClickUtil.isFastClick(v, 500)) {
                                                            return;
                                                        }
                                                        Intent in = new Intent(AppSettingActivity.this, SetLanguageActivity.class);
                                                        startActivity(in);
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                    // addTo lays out the rows added to the section so far, so it
                                    // has to come after the loop.
                                    section.addTo(mGroupListView);
                                }
                            } else if (code.equals("5000")) {
                                // Code 5000 carries its detail in data.stackTrace, which is passed
                                // to showCodeTip together with the code.
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String errorStr = dataJsonObject.getString("stackTrace");
                                CodeUtil.showCodeTip(AppSettingActivity.this, code, errorStr);
                            } else {
                                // Any other code shows the server's msg as a toast. A null or
                                // empty msg falls back to showCodeTip with the code and an empty
                                // detail.
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(AppSettingActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(AppSettingActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON shows a generic JSONException tip and
                            // is also logged.
                            CodeUtil.showCodeTip(AppSettingActivity.this, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // Null results from missing fields, such as absent data or code, are
                            // only logged, and the screen stays as it was.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads a remote icon into a row. The address is joined from two stored values and the entry's
     * path with slashes. For example, host "h", iconUrl "icons" and url "a.png" give
     * "h/icons/a.png". The settings are read through the application context, so they don't depend
     * on this activity.
     */
    private void setUrlPic(final QMUICommonListItemView itemView, final String url) {
        String ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
        String iconUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "iconUrl", "");
        // Glide.with(this) ties the load to this activity's lifecycle. The target only reacts to a
        // ready resource, so a failed load leaves the bundled icon in place.
        Glide.with(this)
                .asDrawable()
                .load(ipAddress + "/" + iconUrl + "/" + url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        itemView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * 分享
     */
    private void showSimpleBottomSheetGrid() {
        // Builds a grid bottom sheet of share actions. The third addItem argument is the tag that
        // the click handler switches on.
        GoToLocalAppUtil appUtil = new GoToLocalAppUtil(this);
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(this);
        // The first two entries appear only when checkMapAppsIsExist reports their package as
        // installed. The copy entry is always added, so the sheet is never empty.
        if (appUtil.checkMapAppsIsExist("com.tencent.mm")) {
            builder.addItem(R.mipmap.icon_more_operation_share_friend, getResources().getString(R.string.ShareWechatFriends), 0, 0);
        }
        if (appUtil.checkMapAppsIsExist("com.tencent.mobileqq")) {
            builder.addItem(R.mipmap.mobile_qq, getResources().getString(R.string.ShareQQFriends), 1, 0);
        }
        builder.addItem(R.mipmap.icon_clone, getResources().getString(R.string.Copylinks), 2, 0)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        // Repeated taps flagged by isFastClick are ignored before the sheet is
                        // dismissed, so one action runs per tap.
                        if (FastClickUtil.isFastClick(itemView, 500)) {
                            return;
                        }
                        dialog.dismiss();
                        // The tag is the value given to addItem, so it names the action no matter
                        // which entries are shown. For example, when neither app is present the
                        // only item has tag 2 and copies the link.
                        int tag = (int) itemView.getTag();
                        switch (tag) {
                            case 0:
                                shareWechatFriend(AppSettingActivity.this, "https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.acrelapplication");
                                break;
                            case 1:
                                shareQQ(AppSettingActivity.this, "https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.acrelapplication");
                                break;
                            case 2:
                                // Copy needs no other app: the link goes to the system clipboard
                                // and a toast confirms it.
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The link is stored as a raw URI clip under a fixed label.
                                ClipData mClipData = ClipData.newRawUri("Label", Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.norralin.acrelapplication"));
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(AppSettingActivity.this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * QQ分享
     */
    public void shareQQ(Context mContext, String content) {
        // Sends plain text with a share subject to one fixed component in the named package,
        // instead of through a chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));  // 分享的主题
        intent.putExtra(Intent.EXTRA_TEXT, content);  // 分享的内容
        // NEW_TASK lets startActivity work even when the passed Context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The explicit component makes this intent go only to that app's activity. The menu offers
        // it only after the package check has passed.
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        mContext.startActivity(intent);
    }


    /**
     * 分享文本给微信好友
     */
    public void shareWechatFriend(Context context, String content) {

        // Builds an explicit send intent with no MIME type. The text goes in EXTRA_TEXT and also
        // in the Kdescription extra, which gets an empty string when content is null or empty.
        Intent intent = new Intent();
        ComponentName cop = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(cop);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("Kdescription", TextUtils.isEmpty(content) ? "" : content);
        // Set for the same reason as in shareQQ, since the context comes in as a parameter.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
