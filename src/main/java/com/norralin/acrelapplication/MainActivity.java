/*
 * Hosts the app's main tabbed screen and routes push notifications, badges, update checks and
 * first-run prompts from it. onCreate builds the tabs and their fragments from the menu JSON
 * cached under "rootMenu", then acts on any pushType and jumpViewId extras through pushJump.
 * EventBus events and onResume refresh the tab badges, using either server counts or the static
 * Consts.showWorkNum and Consts.showOrderNum counters. checkApp probes the update server, may
 * switch Consts.norralinIpAddress to http, and only then runs the XUpdate check. On the first
 * onResume only, the notification and permission prompts run, and granted permissions lead to the
 * location upload.
 */
package com.norralin.acrelapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.activity.AlarmWebViewActivity;
import com.norralin.acrelapplication.activity.AlarmWebViewActivityIn;
import com.norralin.acrelapplication.activity.RushBillActivityIn;
import com.norralin.acrelapplication.activity.ToDoListActivity;
import com.norralin.acrelapplication.activity.ToDoListActivityIn;
import com.norralin.acrelapplication.activity.VideoPlayActivity;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.entity.RootMenu;
import com.norralin.acrelapplication.fragment.AlarmFragment;
import com.norralin.acrelapplication.fragment.HomeEMSFragment;
import com.norralin.acrelapplication.fragment.MineFragment;
import com.norralin.acrelapplication.fragment.NewHomeFragment;
import com.norralin.acrelapplication.fragment.PVStationFragment;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.MyPagerAdpter;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.UploadTraceUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Main screen that also receives show and hide requests for the bottom tab bar from
 * PVStationFragment. tab1, alarmTab and the pushType/jumpViewId/isOrder fields are shared between
 * the EventBus handler, pushJump and the badge code, so a push event changes them before pushJump
 * reads them.
 */
public class MainActivity extends BaseActivity implements PVStationFragment.BottomNavigationListener {

    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.pager)
    QMUIViewPager viewPager;

    /**
     * Tabs are kept as fields so badges can be updated after initTabs. Only tab1 and alarmTab are
     * read again, by handleEvent, pushJump and getBadgeNum, and either stays null when the menu
     * has no matching entry.
     */
    private QMUITabSegment.Tab tab1;
    private QMUITabSegment.Tab commonTab;
    private QMUITabSegment.Tab hometab;
    private QMUITabSegment.Tab alarmTab;
    private QMUITabSegment.Tab alarmhometab;
    private QMUITabSegment.Tab pvoverview;
    private QMUITabSegment.Tab pvstation;
    private QMUITabSegment.Tab datatab;
    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * the toast.
     */
    private long exitTime = 0;
    /**
     * Fragments in the same order as the tabs added to tabSegment, so tab index N shows page N of
     * the pager.
     */
    private List<Fragment> mList;
    private List<RootMenu> tabItems;
    /**
     * Push routing state. It is set from the launch Intent in onCreate or from a "pushJump" event,
     * and read by pushJump.
     */
    private String pushType;
    private String jumpViewId;
    /**
     * Set only by a "pushJump" event, so a push that arrives through the launch Intent keeps the
     * default false.
     */
    private boolean isOrder;
    /**
     * Makes the notification and permission checks in onResume run once, after onCreate, rather
     * than on every resume.
     */
    private boolean firstLoad;
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Checked as a group in onResume on Android 6.0 and above; the location trace starts only
     * after all of them are granted.
     */
    protected String[] needPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };
    /**
     * Cleared after the user denies a permission. Because onResume checks only while firstLoad is
     * true, this matters only within the same first check.
     */
    private boolean isNeedCheck = true;




    /**
     * Order matters here. The tabs must exist before pushJump, because an alarm or communication
     * push with no id selects tab index 1. firstLoad is set after pushJump so the next onResume
     * runs the one-time checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);

        initTabs();
        Intent in = getIntent();
        pushType = in.getStringExtra("pushType");
        jumpViewId = in.getStringExtra("jumpViewId");
        pushJump();
        checkApp();
        firstLoad = true;
        // The location client runs only when the stored value is exactly "true". The default "" or
        // any other string stops it, and a null value falls into the start branch.
        String showMsg = (String)SharedPreferencesUtils.getParam(mContext, "alwaysUploadPosition", "");
        if(showMsg!=null&&!showMsg.equals("true")){
            MyLocationClient.getInstance(getApplicationContext()).stop();
        }else{
            MyLocationClient.getInstance(getApplicationContext()).start();
        }

    }

    /**
     * 更新多语言
     * */
    public void updateRootMenu(){
        // Fetches the root menu for the current language and stores its "rootMenu" string. It does
        // not rebuild the tabs; initTabs reads the stored value the next time it runs. isEnglish
        // is "1" and the language headers say "english" only for LANGUAGE_EN; every other language
        // sends "0" and "chinese".
        String token = (String)SharedPreferencesUtils.getParam(getApplicationContext(), "accessToken", "");
        String baseUrl = (String)SharedPreferencesUtils.getParam(getApplicationContext(), "baseUrl", "");
        String isEnglish="0",languageStr= "chinese";
        if(MultiLanguageUtil.getInstance().getLanguageType()==MultiLanguageUtil.LANGUAGE_EN){
            isEnglish="1";
            languageStr= "english";
        }
        OkHttpUtils.get()
                .url(baseUrl + "/getRootMenu")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .addParams("english", isEnglish)
                .addParams("projectType", String.valueOf(Consts.projectType))
                .build()
                .execute(new DialogStringCallback(MainActivity.this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without a "data" object makes dataObj null, and the
                            // NullPointerException from optString is caught, so the stored menu is
                            // left as it was.
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String rootMenu = dataObj.optString("rootMenu");
                            SharedPreferencesUtils.setParam(MainActivity.this, "rootMenu", rootMenu);
                        } catch (JSONException e) {
                            Toast.makeText(MainActivity.this, R.string.cloud_fail, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Each recognised menu code adds exactly one tab and one fragment, keeping tab and page
     * indexes aligned. Unknown codes add neither. With no cached menu, or an empty one, no tab is
     * added and the pager gets an empty list.
     */
    public void initTabs(){
        String menuStr = (String)SharedPreferencesUtils.getParam(this,"rootMenu","");
        tabItems= JSON.parseArray(menuStr, RootMenu.class);
        mList= new ArrayList<>();
        tabSegment.setDefaultNormalColor(getResources().getColor(R.color.qmui_config_color_gray_6));
        tabSegment.setDefaultSelectedColor(getResources().getColor(R.color.app_color_blue2));
        if(tabItems!=null&&tabItems.size()>0){
            for(RootMenu i:tabItems){
                String menuName = i.getfMenuname();

                // Switching on a String dereferences it, so every menu item needs a non-null code.
                switch (i.getfCode()){
                    case "homePage":
                        tab1 = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.home),
                                ContextCompat.getDrawable(this, R.mipmap.home2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(tab1);
                        tab1.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        // The home badge always shows the sum of pending work and order counts.
                        // For example, 2 work items plus 1 order shows 3, and 0 plus 0 hides the
                        // badge through showSign.
                        showSign(tab1, Consts.showWorkNum+Consts.showOrderNum);
                        mList.add(NewHomeFragment.newInstance(i.getNodes(),i.getfIconurl()));
                        break;
                    case "alarmPage":
                        // Customised build type 2 uses the alarm-home icons; every other type uses
                        // the plain alarm icons.
                        if(Consts.customizedType==2){
                            alarmTab = new QMUITabSegment.Tab(
                                    ContextCompat.getDrawable(this, R.mipmap.alarmhome),
                                    ContextCompat.getDrawable(this, R.mipmap.alarmhome2),
                                    menuName,
                                    false
                            );
                        }else{
                            alarmTab = new QMUITabSegment.Tab(
                                    ContextCompat.getDrawable(this, R.mipmap.alarm),
                                    ContextCompat.getDrawable(this, R.mipmap.alarm2),
                                    menuName,
                                    false
                            );
                        }

                        tabSegment.addTab(alarmTab);
                        // Several cases write "alarmMenuid", so when a menu has more than one of
                        // these items, the last one in menu order is what stays stored.
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        alarmTab.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(alarmTab, 0);
                        mList.add(AlarmFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "commonPage":
                        commonTab = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.home),
                                ContextCompat.getDrawable(this, R.mipmap.home2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(commonTab);
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        commonTab.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(commonTab, 0);
                        mList.add(AlarmFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "PVoverview":
                        pvoverview = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.home),
                                ContextCompat.getDrawable(this, R.mipmap.home2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(pvoverview);
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        pvoverview.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(pvoverview, 0);
                        mList.add(PVStationFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "PVstation":
                        pvstation = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.alarm),
                                ContextCompat.getDrawable(this, R.mipmap.alarm2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(pvstation);
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        pvstation.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(pvstation, 0);
                        mList.add(PVStationFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "homeEMS":
                        hometab = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.homeems),
                                ContextCompat.getDrawable(this, R.mipmap.homeems2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(hometab);
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        hometab.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(hometab, 0);
                        mList.add(HomeEMSFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "dataHome":
                        datatab = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.datahome),
                                ContextCompat.getDrawable(this, R.mipmap.datahome2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(datatab);
                        SharedPreferencesUtils.setParam(this,"alarmMenuid",String.valueOf(i.getfMenuid()));
                        datatab.setSignCountMargin(QMUIDisplayHelper.dp2px(this, -5), QMUIDisplayHelper.dp2px(this, -2));
                        showSign(datatab, 0);
                        mList.add(HomeEMSFragment.newInstance(i.getfMenuid(),i.getfMenuname(),i.getfActionurl()));
                        break;
                    case "userPageHome":
                        // The user tab is not kept in a field because no badge is ever shown on
                        // it.
                        QMUITabSegment.Tab tab4 = new QMUITabSegment.Tab(
                                ContextCompat.getDrawable(this, R.mipmap.personhome),
                                ContextCompat.getDrawable(this, R.mipmap.personhome2),
                                menuName,
                                false
                        );
                        tabSegment.addTab(tab4);
                        mList.add(MineFragment.newInstance(i.getNodes(),i.getfIconurl()));
                        break;
                    case "userPage":
                        QMUITabSegment.Tab tab3;
                        if(Consts.customizedType==2){
                            tab3 = new QMUITabSegment.Tab(
                                    ContextCompat.getDrawable(this, R.mipmap.personhome),
                                    ContextCompat.getDrawable(this, R.mipmap.personhome2),
                                    menuName,
                                    false
                            );
                        }else{
                            tab3 = new QMUITabSegment.Tab(
                                    ContextCompat.getDrawable(this, R.mipmap.mine),
                                    ContextCompat.getDrawable(this, R.mipmap.mine2),
                                    menuName,
                                    false
                            );
                        }

                        tabSegment.addTab(tab3);
                        mList.add(MineFragment.newInstance(i.getNodes(),i.getfIconurl()));
                        break;
                    default:
                        break;
                }
            }
        }

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, so off-screen fragments stay started but not resumed.
        viewPager.setAdapter(new MyPagerAdpter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mList));
        tabSegment.notifyDataChanged();
        // Passing false keeps the titles and icons given to the tabs above instead of taking
        // titles from the adapter; notifyDataChanged first makes the segment lay out the tabs just
        // added.
        tabSegment.setupWithViewPager(viewPager, false);
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread. It makes the tab
     * bar, its parent container and every child view visible, then forces a relayout so a bar
     * hidden with GONE takes its space back.
     */
    @Override
    public void showBottomNavigation() {
        // 使用 runOnUiThread 确保在主线程执行 UI 更新
        runOnUiThread(() -> {
            if (tabSegment != null) {
                // 如果 TabSegment 被包装在一个容器中，确保容器也可见
                ViewParent parent = tabSegment.getParent();
                // The visibility check avoids a needless layout pass when the parent is already
                // shown.
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    if (parentView.getVisibility() != View.VISIBLE) {
                        parentView.setVisibility(View.VISIBLE);
                    }
                }

                // 显式设置 TabSegment 本身可见
                tabSegment.setVisibility(View.VISIBLE);

                tabSegment.requestLayout();
                tabSegment.invalidate();
                tabSegment.notifyDataChanged();

                // 遍历所有子视图并显式设置可见性
                for (int i = 0; i < tabSegment.getChildCount(); i++) {
                    View child = tabSegment.getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Unlike showBottomNavigation, this runs on the caller's thread. GONE removes the bar from
     * layout so the pager can use its height.
     */
    @Override
    public void hideBottomNavigation() {
        if(tabSegment != null) {
                tabSegment.setVisibility(View.GONE);
        }
    }

    /**
     * Delivered on the main thread, so the badge and navigation calls below can touch views
     * directly. The event type is compared against each known value in turn, and unknown types do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventBusCarrier carrier) {
        if (carrier.getEventType().equals("showBadge")) {
            // For "showBadge" the payload must be an Integer; any other type throws
            // ClassCastException here.
            int content = (int) carrier.getObject();
            showSign(alarmTab, content);
        }
        // The home badge events all recompute from the shared Consts counters rather than from the
        // payload, so callers must update those counters before posting.
        if (carrier.getEventType().equals("homeNum")) {
            showSign(tab1, Consts.showWorkNum+Consts.showOrderNum);
        }
        if (carrier.getEventType().equals("clearHomeNum")) {
            showSign(tab1, Consts.showWorkNum+Consts.showOrderNum);
        }
        if (carrier.getEventType().equals("orderNum")||
                carrier.getEventType().equals("clearOrderNum")) {
            showSign(tab1, Consts.showWorkNum+Consts.showOrderNum);
        }

        if (carrier.getEventType().equals("pushJump")) {
            // For "pushJump" the payload is a JSON string. The id field read depends on the type,
            // for example fTaskid for "work". Types other than the four listed keep the previous
            // jumpViewId, and parse errors or a missing pushType are caught and only printed.
            String extraMap = (String) carrier.getObject();
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(extraMap);
                pushType = jsonObject.getString("pushType");
                int orderInt = jsonObject.getIntValue("isOrder");
                isOrder = orderInt==1;
                if(pushType.equals("work")){
                    jumpViewId = jsonObject.getString("fTaskid");
                }else if(pushType.equals("alarm")||pushType.equals("communication")){
                    jumpViewId = jsonObject.getString("fAlarmeventlogid");
                }else if(pushType.equals("workorder")){
                    jumpViewId = jsonObject.getString("fWorkOrderId");
                }
                pushJump();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Both refresh events re-query the server for the alarm badge count.
        if (carrier.getEventType().equals("refreshAlarm")) {
            getBadgeNum();
        }
        if (carrier.getEventType().equals("refreshBadge")) {
            getBadgeNum();
        }
    }

    /**
     * A null tab is ignored, which covers menus that lack a home or alarm entry. Showing and then
     * hiding on 0 means a count of zero leaves no badge visible.
     */
    public void showSign(QMUITabSegment.Tab tab, int num){
        if(tab==null){
            return;
        }
        tab.showSignCountView(this,num);
        if(num==0){
            tab.hideSignCountView();
        }
    }

    /**
     * Acts on pushType and jumpViewId as they are at the time of the call. An empty pushType does
     * nothing, and unknown types are ignored.
     */
    private void pushJump(){
        if(!TextUtils.isEmpty(pushType)) {
            if (pushType.equals("alarm")) {
                if(TextUtils.isEmpty(jumpViewId)){
                    // With no event id, this selects tab index 1, the second tab in menu order,
                    // instead of opening a detail page.
                    tabSegment.selectTab(1);
                }else{
                    Intent in2 = new Intent(this, AlarmWebViewActivityIn.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("loadUrl", "alarmDetailView.html?jumpId="+jumpViewId);
                    in2.putExtras(bundle);
                    startActivity(in2);
                }

            }else if(pushType.equals("communication")){
                if(TextUtils.isEmpty(jumpViewId)){
                    tabSegment.selectTab(1);
                }else{
                    Intent in2 = new Intent(this, AlarmWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("loadUrl", "alarmsDetailNew.html?jumpId="+jumpViewId);
                    in2.putExtras(bundle);
                    startActivity(in2);
                }
            } else if(pushType.equals("workorder")){
                Intent in3 = new Intent(this, RushBillActivityIn.class);
                in3.putExtra("actionUrl","RobNotificDetail.html?jumpId="+jumpViewId);
                // The check keeps the order counter from going below zero. The posted "orderNum"
                // event makes handleEvent redraw the home badge from the new sum.
                if(Consts.showOrderNum>0){
                    Consts.showOrderNum--;
                    EventBusCarrier eventBusCarrier = new EventBusCarrier();
                    eventBusCarrier.setEventType("orderNum");
                    EventBus.getDefault().post(eventBusCarrier);
                }
                startActivity(in3);
            }else if(pushType.equals("work")){
                if(TextUtils.isEmpty(jumpViewId)){
                    // With no task id, the full to-do list opens and all pending work counts as
                    // seen. The badge is redrawn directly here instead of through an event.
                    Intent in2 = new Intent(this, ToDoListActivity.class);
                    in2.putExtra("actionUrl","todoItems.html");
                    Consts.showWorkNum=0;
                    startActivity(in2);
                    showSign(tab1, Consts.showWorkNum+Consts.showOrderNum);
                }else{
                    // Order tasks open the location page and leave the work counter alone;
                    // ordinary tasks open the task detail and decrement the work counter by one,
                    // posting "homeNum" to refresh the badge.
                    if(isOrder){
                        Intent in2 = new Intent(this, RushBillActivityIn.class);
                        in2.putExtra("actionUrl","RobBillLocation.html?jumpId="+jumpViewId);
                        startActivity(in2);
                    }else{
                        Intent in2 = new Intent(this, ToDoListActivityIn.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("loadUrl", "missionDetail.html?jumpId="+jumpViewId);
                        in2.putExtras(bundle);
                        startActivity(in2);
                        if(Consts.showWorkNum>0){
                            Consts.showWorkNum--;
                            EventBusCarrier eventBusCarrier = new EventBusCarrier();
                            eventBusCarrier.setEventType("homeNum");
                            EventBus.getDefault().post(eventBusCarrier);
                        }
                    }
                }
            }
        }

    }
    /**
     * Only logs the language change; the tabs are not rebuilt here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(MultiLanguageUtil.OnChangeLanguageEvent event){
        Log.d("onchange","ChangeLanguage");
    }

    /**
     * Turns the update server's JSON into an XUpdate UpdateEntity. Because isAsyncParser returns
     * false, XUpdate calls the synchronous parseJson, and the callback variant is left empty.
     */
    public class CustomUpdateParser implements IUpdateParser {

        @Override
        public UpdateEntity parseJson(String json) throws Exception {
            com.alibaba.fastjson.JSONObject updateJson = JSON.parseObject(json);
            // Defaults to true, so the "see what's new" dialog is offered until the user first
            // dismisses it.
            boolean needShowUpdateLog = (boolean) SharedPreferencesUtils.getParam(MainActivity.this, "needShowUpdateLog", true);
            if (updateJson != null) {
                // Only the exact string "Yes" means an update is available; any other value takes
                // the no-update path.
                if (updateJson.getString("update").equals("Yes")) {
                    String fVersion = updateJson.getString("fVersion");
                    String fAppurl = updateJson.getString("fAppurl");
                    String fUpdatelog = updateJson.getString("fUpdatelog");
                    String fTargetsize = updateJson.getString("fTargetsize");
                    String fConstraints = updateJson.getString("fConstraints");
                    // The version code is the first character of the version name, so "3.2.1"
                    // gives 3. Only single-digit major versions are represented: "10.0" would give
                    // 1.
                    int fVersionCode = Integer.parseInt(fVersion.substring(0, 1));
                    // The size text is read as megabytes before "M" and multiplied by 1024, then
                    // truncated. For example, "25.6M" gives 1024 × 25.6 = 26214.4, stored as
                    // 26214.
                    int apkSize = (int) (1024 * Double.valueOf(fTargetsize.split("M")[0]));
                    // The update is forced unless fConstraints is exactly "false".
                    return new UpdateEntity()
                            .setHasUpdate(true)
                            .setForce(!fConstraints.equals("false"))
                            .setVersionName(fVersion)
                            .setVersionCode(fVersionCode)
                            .setUpdateContent(fUpdatelog)
                            .setDownloadUrl(fAppurl)
                            .setSize(apkSize);
                } else {
                    // When no update is available, the current version's notes are offered once.
                    // Confirming opens VideoPlayActivity, and dismissing the dialog in any way
                    // stores false, so it is not shown again.
                    if(needShowUpdateLog){
                        String version = UpdateUtils.getVersionName(MainActivity.this);
                        MessageDialog.show(MainActivity.this.getString(R.string.new_update)+"v."+version, MainActivity.this.getString(R.string.see_update),
                                MainActivity.this.getString(R.string.confirm), MainActivity.this.getString(R.string.cancel))
                                .setOkButton(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        Intent in = new Intent(MainActivity.this, VideoPlayActivity.class);
                                        startActivity(in);
                                        return false;
                                    }
                                }).setDialogLifecycleCallback(new DialogLifecycleCallback<MessageDialog>() {
                            @Override
                            public void onDismiss(MessageDialog dialog) {
                                SharedPreferencesUtils.setParam(MainActivity.this, "needShowUpdateLog", false);
                            }
                        });
                    }
                    return new UpdateEntity().setHasUpdate(false);
                }
            }
            // Reached only when the JSON text parses to null.
            return null;
        }

        @Override
        public void parseJson(String json, IUpdateParseCallback callback) throws Exception {

        }

        @Override
        public boolean isAsyncParser() {
            return false;
        }
    }

    /**
     * Probes the update server first so the right scheme is known before updateApp builds its URL.
     * No converter is added, so the reply is a raw ResponseBody. updateApp runs only on a
     * successful response; failures and non-2xx replies skip the update check entirely.
     */
    public void checkApp() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.norralinIpAddress)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        String projectId = "YOUR_PROJECT_ID";
        retrofit2.Call<ResponseBody> call = apiService.getAppUpdate("1.0.0", projectId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // 处理成功请求的响应
                if (response.isSuccessful()) {
                    // 获取最终使用的URL
                    String finalUrl = response.raw().request().url().toString();
                    // 如果最终使用的URL不是https://, 则改用http://
                    if(!finalUrl.contains("https://")) {
                        Consts.norralinIpAddress = "http://" + Consts.norralinIpAddress.split("://")[1];
                    }
                    updateApp();
                }
            }
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                // 处理请求失败的情况
                if (t instanceof SSLHandshakeException) {
                    t.printStackTrace();
                }
            }
        });
    }


    public void updateApp(){
        // Built from Consts.norralinIpAddress at call time, so it uses the scheme checkApp may
        // have just changed.
        String Url = Consts.norralinIpAddress + "/SubstationWEBV2/sys/getAndroidVersion";
        XUpdate.newBuild(this).updateUrl(Url).supportBackgroundUpdate(true).updateParser(new CustomUpdateParser()).update();
    }

    /**
     * The location client is stopped whenever this screen is destroyed, whatever the stored
     * "alwaysUploadPosition" setting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLocationClient.getInstance(getApplicationContext()).stop();
    }
    /**
     * Exiting needs two back presses within 5000 ms. A press at 0 s shows the toast; a second
     * press at 3 s exits. A second press at 6 s instead shows the toast again and restarts the
     * window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 5000) {
                Toast.makeText(getApplicationContext(), R.string.close_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Badges refresh on every resume; the notification prompt and permission check run only on the
     * first resume after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(firstLoad){
            initNotify(this);
            firstLoad = false;
            /**
             * 高于6.0版本检测必要的权限
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (isNeedCheck) {
                    checkPermissions(needPermissions);
                }
            } else {
                UploadTraceUtil.getLocationStr(this, 1);
            }
        }
        getBadgeNum();
    }

    /**
     * Fills the alarm badge from the server. The primary endpoint is tried first; only when that
     * request fails does the older endpoint, with its different response shape, supply the count.
     * A reply whose code is not "200" leaves the badge unchanged.
     */
    private void getBadgeNum() {
        String baseUrl = (String)SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String)SharedPreferencesUtils.getParam(this, "accessToken", "");
        String H5_version = (String)SharedPreferencesUtils.getParam(this, "H5_version", "");
        OkHttpUtils.get().url(baseUrl + "/getUnConfirmedEventsNum")
                .addHeader("Authorization",token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // In the fallback reply, "data" is an array whose "count" values are all summed;
                // for example, counts 2 and 5 show 7.
                OkHttpUtils.get().url(baseUrl + "/getUnreadWarningMessage")
                        .addHeader("Authorization",token)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject =JSON.parseObject(response);
                            if(jsonObject.getString("code").equals("200")){
                                JSONArray unConfirmObj = jsonObject.getJSONArray("data");
                                int num = 0;
                                for(int i = 0; i< unConfirmObj.size(); i++){
                                    num += unConfirmObj.getJSONObject(i).getInteger("count");
                                }
                                showSign(alarmTab,num);
                            }
                        } catch (Exception e ) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject =JSON.parseObject(response);
                    if(jsonObject.getString("code").equals("200")){
                        com.alibaba.fastjson.JSONObject jsonData =jsonObject.getJSONObject("data");
                        JSONArray unConfirmObj = jsonData.getJSONArray("unConfirmedEventsNum");
                        int num = 0;
                        for(int i = 0; i< unConfirmObj.size(); i++){
                            com.alibaba.fastjson.JSONObject obj = unConfirmObj.getJSONObject(i);
                            // Entries of message type 1 are left out of the badge. For example,
                            // types 1, 2 and 3 with 5, 3 and 4 unconfirmed give 3 + 4 = 7. A
                            // missing number fails to unbox, and the exception is caught without
                            // changing the badge.
                            if(obj.getInteger("fMessinfotypeid")!= 1) {
                                num += obj.getInteger("unConfirmNum");
                            }
                        }
                        showSign(alarmTab,num);
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests only the permissions still missing, through reflection on requestPermissions. The
     * answer arrives in onRequestPermissionsResult. When nothing is missing, the location trace
     * starts at once, and any failure while requesting is swallowed.
     */
    private void checkPermissions(String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                List<String> needRequestPermissonList = findDeniedPermissions(permissions);
                if (null != needRequestPermissonList
                        && needRequestPermissonList.size() > 0) {
                    String[] array = needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]);
                    Method method = getClass().getMethod("requestPermissions", new Class[]{String[].class, int.class});

                    method.invoke(this, array, PERMISSON_REQUESTCODE);
                } else {
                   UploadTraceUtil.getLocationStr(this, 1);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is listed if it is not granted or if the system says a rationale should be
        // shown. If reflection fails partway, the permissions collected so far are returned.
        List<String> needRequestPermissonList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permissions) {
                    Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(this, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first denied result. An empty array, which Android delivers when
        // the request is interrupted, counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any single denial shows the settings dialog and stops further checks; only a full grant
        // starts the location trace.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;

            } else {
                UploadTraceUtil.getLocationStr(this, 1);
            }
        }
    }
    /**
     * 显示提示信息
     *
     */
    private void showMissingPermissionDialog() {
        // Cancel only closes the dialog; the settings button opens this app's details page so
        // permissions can be granted by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // Not cancelable, so the user has to pick one of the two buttons.
        builder.setCancelable(false);
        // Skipped while finishing, because showing a dialog on a finishing activity can fail.
        if (!isFinishing())
            builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Chooses one of three prompts from two facts: whether notifications are enabled for the app
     * at all, and whether both channels "1" and "trace" are enabled. Everything enabled shows
     * nothing. On Android 8.0 and above, a missing channel makes getImportance throw; that
     * exception is caught, so a missing channel counts as enabled.
     */
    private void initNotify(Context context) {
        boolean isChannelEnable = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel1 = notificationManager.getNotificationChannel("1");
            NotificationChannel channel2 = notificationManager.getNotificationChannel("trace");
            try {
                if (channel1.getImportance() == NotificationManager.IMPORTANCE_NONE || channel2.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    isChannelEnable = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //1.未开启通知，渠道均开启
        if ((!NotificationManagerCompat.from(context).areNotificationsEnabled() &&  isChannelEnable)) {
            MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.notifyTip), getString(R.string.setting), getString(R.string.cancel))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            startNotificationSetting(context);
                            return false;
                        }
                    });
        }
        //未开启通知，且有渠道关闭
        else if (!NotificationManagerCompat.from(context).areNotificationsEnabled() && !isChannelEnable) {
            MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.notifyTip2), getString(R.string.setting), getString(R.string.cancel))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            startNotificationSetting(context);
                            return false;
                        }
                    });
        }
        //开启了通知，但某一个渠道关闭了
        else if (NotificationManagerCompat.from(context).areNotificationsEnabled() && !isChannelEnable) {
            MessageDialog.show(getString(R.string.notifyTitle), getString(R.string.notifyTip3), getString(R.string.setting), getString(R.string.cancel))
                    .setOkButton(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            startNotificationSetting(context);
                            return false;
                        }
                    });
        }
    }
    /**
     * Opens the app's notification settings, passing the package under both the provider extra key
     * and the "app_package"/"app_uid" keys. If that screen cannot be started, it falls back to the
     * app details page, and a second failure is only printed.
     */
    public static void startNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
