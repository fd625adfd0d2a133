/*
 * Builds the home screen's grid of feature tiles from a menu list held in the fragment's
 * arguments, and sends each tap to a screen chosen by the tile's code string. onCreateView
 * inflates one of two layouts, binds the views and registers with EventBus. initView then reads
 * the arguments, loads an optional header image with Glide and fills the RecyclerView through
 * HomeGridAdapter. updateRootMenu fetches the root menu over HTTP, writes the home part back into
 * the same arguments bundle and calls initView again, so that bundle is the state both paths
 * share. A few taps need a network reply or a scanner result before a screen opens, and a nested
 * class exposes stored settings to JavaScript.
 */
package com.norralin.acrelapplication.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.AlarmCleanRecordActivity;
import com.norralin.acrelapplication.activity.DefectManagementActivity;
import com.norralin.acrelapplication.activity.EnergyForEMSActivity;
import com.norralin.acrelapplication.activity.EnergySystemActivity;
import com.norralin.acrelapplication.activity.FileManageActivity;
import com.norralin.acrelapplication.activity.H5Activity;
import com.norralin.acrelapplication.activity.H5MixActivity;
import com.norralin.acrelapplication.activity.H5PrepayActivity;
import com.norralin.acrelapplication.activity.H5RotateActivity;
import com.norralin.acrelapplication.activity.MeterManageActivity;
import com.norralin.acrelapplication.activity.PVStationActivity;
import com.norralin.acrelapplication.activity.PatrolRecordActivity;
import com.norralin.acrelapplication.activity.RushBillActivity;
import com.norralin.acrelapplication.activity.RushRepairActivity;
import com.norralin.acrelapplication.activity.ToDoListActivity;
import com.norralin.acrelapplication.activity.UserReportActivity;
import com.norralin.acrelapplication.activity.ViewPagerActivity;
import com.norralin.acrelapplication.activity.WatchingActivity;
import com.norralin.acrelapplication.adapter.HomeGridAdapter;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.entity.HomeItem;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.entity.RootMenu;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lechange.demo.zxing.activity.CaptureActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that holds the home tile grid. Create it through newInstance: built any other way it
 * has no arguments, so initView shows an empty grid and no header image. onCreateView and
 * onDestroyView must stay paired, because they register and unregister this instance with both
 * EventBus and ButterKnife.
 */
public class NewHomeFragment extends Fragment {

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView, so both views may only
     * be touched between those two calls. initView, and every network callback that ends in
     * initView, depends on them being bound.
     */
    @BindView(R.id.newHome_rec)
    RecyclerView newHome_rec;
    @BindView(R.id.top_image)
    ImageView topImage;

    /**
     * Tiles in display order, rebuilt from scratch on each initView call. The adapter receives
     * this list, and the EventBus handler uses its size as the range to refresh.
     */
    private List<HomeItem> homeItems;
    /**
     * Set only by updateRootMenu, holding every entry parsed from the root menu reply, including
     * the homePage entry.
     */
    private List<RootMenu> tabItems;
    /**
     * Filled only by updateRootMenu, with one fragment for each recognised entry that is not the
     * home page. Each call replaces the list with a new one.
     */
    private List<Fragment> mList;
    private HomeGridAdapter adapter;

    private Unbinder unbinder;
    /**
     * The tile tapped for code 373, kept across the scanner round trip because onActivityResult
     * needs its URL and menu id after CaptureActivity returns.
     */
    private HomeItem QRcodeHomeItem;

    /**
     * Inflates the second layout when Consts.projectType is 1 and the first layout for any other
     * value. Binding must follow inflation. The layout manager must be set before initView
     * attaches the adapter, because a RecyclerView with an adapter but no layout manager lays out
     * nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (Consts.projectType==1){
            view = inflater.inflate(R.layout.fragment_newhome2, container, false);
        }
        else{
             view = inflater.inflate(R.layout.fragment_newhome, container, false);
        }
        unbinder = ButterKnife.bind(this, view);
        // Undone in onDestroyView. EventBus throws if the same subscriber registers twice while
        // already registered, so this call must not be repeated without the matching unregister.
        EventBus.getDefault().register(this);

        // Four columns, so tiles wrap row by row: ten tiles, for example, give rows of 4, 4 and 2.
        GridLayoutManager gridManager = new GridLayoutManager(MyApplication.getMyApplication(), 4);
        newHome_rec.setLayoutManager(gridManager);
        // 默认RecycleView高度是wrap_content，在ScrollView滑动时需要设置其不可滚动
        newHome_rec.setNestedScrollingEnabled(false);

        initView();
        return view;
    }
    /**
     * Receives every EventBusCarrier posted in the app. Only the "homeNum" and "orderNum" types
     * act here, and both rebind every tile from position 0 to the end so the cells redraw with
     * current values. Any other type is ignored, including the "clearHomeNum" and "clearOrderNum"
     * events this fragment posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void handleEvent2(EventBusCarrier message) {
        if (message.getEventType().equals("homeNum")){
            adapter.notifyItemRangeChanged(0, homeItems.size());
        }
        else if(message.getEventType().equals("orderNum")){
            adapter.notifyItemRangeChanged(0, homeItems.size());
        }

    }
    /**
     * Rebuilds the whole grid: it reads the menu list and header icon from the arguments, maps
     * each menu code to a tile with a local icon, then creates a fresh adapter with a fresh click
     * listener and attaches it. It is public and updateRootMenu runs it again, so it must stay
     * repeatable: homeItems and the adapter are replaced, never appended to.
     */
    public void initView(){
        homeItems = new ArrayList<>();
        //获取传入参数
        Bundle extras = getArguments();
        List<MenuItem> menus;
        if (extras != null) {
            // The cast is unchecked. A list stored under "homeMenus" by newInstance or
            // updateRootMenu must hold MenuItem objects, otherwise the loop below throws
            // ClassCastException when it reads an element.
            menus = (List<MenuItem>) extras.getSerializable("homeMenus");
            // The stored ipAddress is preferred; BaseIpAddress is read only when ipAddress is
            // unset or empty.
            String ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "ipAddress", "");
            if (TextUtils.isEmpty(ipAddress)) {
                // The fallback key is read only for the header image URL. The WebView bridge's
                // getIpAddress below has no such fallback.
                ipAddress = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "BaseIpAddress", "");
            }
            // The image URL joins three parts with slashes: an ipAddress "A", an iconUrl "B" and a
            // homeIcon "c.png" give "A/B/c.png". An empty stored part still adds its slash, so an
            // empty iconUrl gives "A//c.png".
            String iconUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "iconUrl", "");
            String iconStr=extras.getString("homeIcon","");
            // 最大高度为屏幕高度的一半
            topImage.setMaxHeight(QMUIDisplayHelper.getScreenHeight(MyApplication.getMyApplication())/2);
            // With no icon name the image view keeps whatever the inflated layout gives it.
            // Otherwise a white placeholder shows while the image loads, and a failed load falls
            // back to the top drawable that matches the layout projectType chose.
            if (!TextUtils.isEmpty(iconStr)){
                // The two branches differ only in the error drawable, so a change to the URL or
                // the cache strategy has to be made in both.
                if (Consts.projectType==1){
                    Glide.with(this).load(ipAddress+"/"+iconUrl+"/"+iconStr)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.white_placeholder)
                            .error(R.drawable.home_top2)
                            .into(topImage);
                }else{
                    Glide.with(this).load(ipAddress+"/"+iconUrl+"/"+iconStr)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.white_placeholder)
                            .error(R.drawable.home_top)
                            .into(topImage);
                }
            }
        } else {
            menus = null;
        }
        // A null or empty list leaves homeItems empty. The adapter is still created and attached,
        // and the grid shows no tiles.
        if (menus != null && menus.size() > 0) {
            for (MenuItem m : menus) {
                // Each recognised code adds one tile carrying the server's menu id, code, name,
                // action URL, function field and icon URL, plus a local icon resource. Tiles keep
                // the server's order. Codes with no case here, such as 374, 376 or any unknown
                // value, fall to the default branch and are dropped. Some codes share an icon:
                // 361, 365 and 367 use graph; 364 and 366 use pvstation; 360 and 373 use
                // workorder; 362 and 375 use user_transformer.
                switch (m.getfCode()) {
                    case "345":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(), m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(), R.mipmap.watching));
                        break;
                    case "346":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.meter_manage));
                        break;
                    case "347":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.todolist));
                        break;
                    case "348":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.patrolrecord));
                        break;
                    case "349":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(), m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(), R.mipmap.defectrecord));break;
                    case "350":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.filemanage));
                        break;
                    case "351":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(), R.mipmap.user_report));
                        break;
                    case "352":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.device_control));
                        break;
                    case "353":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(), m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.alarm_clean_record));
                        break;
                    case "354":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.task_post));
                        break;
                    case "355":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(), m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(), R.mipmap.repairrecord));
                        break;
                    case "356":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(), R.mipmap.energy_system));
                        break;
                    case "357":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.rush_bill));
                        break;
                    case "358":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(), m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(),m.getfIconurl(),R.mipmap.user_location));
                        break;
                    case "359":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.platformreport));
                        break;
                    case "360":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.workorder));
                        break;
                    case "361":
                        homeItems.add(new HomeItem(m.getfMenuid(),m.getfCode(),m.getfMenuname(),m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.graph));
                        break;
                    case "362":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.user_transformer));
                        break;
                    case "363":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.pvoverview));
                        break;
                    case "364":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.pvstation));
                        break;
                    case "365":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.graph));
                        break;
                    case "366":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.pvstation));
                        break;
                    case "367":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.graph));
                        break;
                    case "368":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl21));
                        break;
                    case "369":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl22));
                        break;
                    case "370":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl23));
                        break;
                    case "371":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl25));
                        break;
                    case "372":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl24));
                        break;
                    case "373":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.workorder));
                        break;
                    case "375":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.user_transformer));
                        break;
                    case "377":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbg26));
                        break;
                    case "378":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl30));
                        break;
                    case "379":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl31));
                        break;
                    case "380":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbg27));
                        break;
                    case "381":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl28));
                        break;
                    case "382":
                        homeItems.add(new HomeItem(m.getfMenuid(), m.getfCode(),m.getfMenuname(), m.getfActionurl(),m.getfFunctionfield(), m.getfIconurl(),R.mipmap.dsbgl29));
                        break;
                    default:
                        break;
                }
            }
        }
        // Taps are routed by code in the listener below. Every code added above has a case there,
        // so the throwing default is reached only if a code is added to one switch and not to the
        // other.
        adapter = new HomeGridAdapter(MyApplication.getMyApplication(), homeItems);
        adapter.setOnItemClickListener(new HomeGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HomeItem item) {
                // Most cases start an activity with "actionUrl" set to the tile URL and "menuId"
                // set to the menu id as a String. Several codes share a destination: 351, 352,
                // 354, 369, 371 and 372 all open UserReportActivity, and every code from 377 to
                // 382 opens H5MixActivity.
                switch (item.getfCode()) {
                    case "345": {
                        // Codes 345 and 368 pass the menu id under "clickId" without turning it
                        // into a String, unlike the "menuId" extra used elsewhere, so the
                        // receiving screen must read it with the id's own type.
                        Intent in = new Intent(getActivity(), WatchingActivity.class);
                        in.putExtra("clickId", item.getMenuId());
                        startActivity(in);
                        break;
                    }
                    case "346": {
                        // Codes 346 through 349 pass only the action URL; no menu id goes with
                        // them.
                        Intent in = new Intent(getActivity(), MeterManageActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        startActivity(in);
                        break;
                    }
                    case "347": {
                        Intent in = new Intent(getActivity(), ToDoListActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        // Opening this screen clears the pending work count. The shared counter is
                        // zeroed and a "clearHomeNum" event posted only when the count was above
                        // zero, so later taps post nothing more. The screen opens in either case.
                        if ( Consts.showWorkNum>0){
                            Consts.showWorkNum=0;
                            EventBusCarrier event=new EventBusCarrier();
                            event.setEventType("clearHomeNum");
                            EventBus.getDefault().post(event);
                            }
                        startActivity(in);
                        break;
                    }
                    case "348": {
                        Intent in = new Intent(getActivity(), PatrolRecordActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        startActivity(in);
                        break;
                    }
                    case "349": {
                        Intent in = new Intent(getActivity(), DefectManagementActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        startActivity(in);
                        break;
                    }
                    case "350":
                    {
                        Intent in = new Intent(getActivity(), FileManageActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        // From code 350 on, most cases also send the menu id as a String under
                        // "menuId".
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "351":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "352":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "353":
                    {
                        Intent in = new Intent(getActivity(), AlarmCleanRecordActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "354":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "355":
                    {
                        Intent in = new Intent(getActivity(), RushRepairActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "356":
                    {
                        UpdateUtils.getVersionName(getActivity());
                        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                        // The route depends on the running application's package name. Under the
                        // package named here, the tile needs a stored "energyLogin" value and
                        // shows a toast without one. Under any other package, EnergyForEMSActivity
                        // opens with no such check.
                        if (getActivity().getPackageName().equals("com.norralin.acrelapplication")) {
                            String energyLoginStr = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "energyLogin", "");
                            if (!TextUtils.isEmpty(energyLoginStr)) {
                                Intent in = new Intent(getActivity(), EnergySystemActivity.class);
                                in.putExtra("actionUrl", item.getUrl());
                                in.putExtra("menuId", String.valueOf(item.getMenuId()));
                                startActivity(in);
                            } else {
                                Toast.makeText(MyApplication.getMyApplication(), "无法访问，未配置该功能的用户登录信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Intent in = new Intent(getActivity(), EnergyForEMSActivity.class);
                            in.putExtra("actionUrl", item.getUrl());
                            in.putExtra("menuId", String.valueOf(item.getMenuId()));
                            startActivity(in);
                        }
                        break;
                    }
                    case "357":
                    {
                        // Codes 357, 358, 360 and 367 all open RushBillActivity with the same two
                        // extras; 360 also clears a pending count.
                        Intent in = new Intent(getActivity(), RushBillActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "358":
                    {
                        Intent in = new Intent(getActivity(), RushBillActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }

                    case "360":
                    {
                        Intent in = new Intent(getActivity(), RushBillActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        // Same pattern as code 347, but with Consts.showOrderNum and the
                        // "clearOrderNum" event. The counter is reset before the event is posted,
                        // and the screen opens whether or not a count was pending.
                        if (Consts.showOrderNum>0){
                            Consts.showOrderNum=0;
                            EventBusCarrier event=new EventBusCarrier();
                            event.setEventType("clearOrderNum");
                            EventBus.getDefault().post(event);
                        }
                        startActivity(in);
                        break;
                    }
                    case "361":
                    {
                        // Codes 361 and 362 open H5Activity with identical extras; only the tile's
                        // URL and menu id differ.
                        Intent in = new Intent(getActivity(), H5Activity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "362":
                    {
                        Intent in = new Intent(getActivity(), H5Activity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "363":
                    {
                        // Codes 363 and 364 both open PVStationActivity.
                        Intent in = new Intent(getActivity(), PVStationActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "364":
                    {
                        Intent in = new Intent(getActivity(), PVStationActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "365":
                    {
                        // Code 365 differs from 361 and 362 only in its destination,
                        // H5RotateActivity.
                        Intent in = new Intent(getActivity(), H5RotateActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "366":
                    {
                        Intent inPay = new Intent(Intent.ACTION_VIEW);
                        // Starts an activity in another package through an explicit component and
                        // passes nothing from the tile. startActivity throws
                        // ActivityNotFoundException when that component is not present on the
                        // device.
                        ComponentName com = new ComponentName("com.iot.aar","com.iot.aar.Controller");
                        inPay.setComponent(com);
                        startActivity(inPay);
                        break;
                    }
                    case "367":
                    {
                        Intent in = new Intent(getActivity(), RushBillActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "368":
                    {
                        Intent in = new Intent(getActivity(), WatchingActivity.class);
                        in.putExtra("clickId", item.getMenuId());
                        startActivity(in);
                        break;
                    }
                    case "369":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "370":
                    {

                        // The prepay flow checks two stored settings in order. A missing domain
                        // shows one toast and a missing account shows another, so with both
                        // missing only the domain message appears. The access token is not checked
                        // and is sent as stored, even when empty.
                        String prepayDNS = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "prepayDNS", "");
                        String prepayAccount= (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "prepayAccount","");
                        String emstoken=(String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(),"accessToken","");
                        if (prepayDNS==null|| prepayDNS.isEmpty()){
                            Toast.makeText(MyApplication.getMyApplication(), "无法访问，缺少预付费域名配置", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            if (prepayAccount==null|| prepayAccount.isEmpty()){
                                Toast.makeText(MyApplication.getMyApplication(), "无法访问，缺少预付费账号配置", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // Posts the token and the account to a login path under the stored
                                // domain, with DialogStringCallback given the current activity.
                                // Only a reply whose "success" field equals "1" opens
                                // H5PrepayActivity with the tile's URL and menu id.
                                OkHttpUtils.post().url(prepayDNS+"/basic/prepayment/auth_user/ems_login").addParams("token", emstoken).addParams("account", prepayAccount).build()
                                        .execute(new DialogStringCallback(getActivity()) {
                                            // A failed request shows only the generic failure
                                            // toast, and the tile can simply be tapped again.
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                try {
                                                    // fastjson's getString returns null for a missing
                                                    // key. A reply without "success" therefore throws
                                                    // NullPointerException at the comparison, which is
                                                    // caught below, and nothing opens. A reply that is
                                                    // not JSON is caught the same way as a
                                                    // JSONException.
                                                    JSONObject jsonObject = JSON.parseObject(response);
                                                   String succ= jsonObject.getString("success");
                                                   if (succ.equals("1")){
                                                       Intent in = new Intent(getActivity(), H5PrepayActivity.class);
                                                       in.putExtra("actionUrl", item.getUrl());
                                                       in.putExtra("menuId", String.valueOf(item.getMenuId()));
                                                       startActivity(in);
                                                   }
                                                   else{
                                                       // A failed login shows the server's "errorMsg" when
                                                       // it has one. An empty or missing message falls back
                                                       // to the same missing-account toast used before the
                                                       // request.
                                                       String error=jsonObject.getString("errorMsg");
                                                       if (error==null||error.isEmpty()){
                                                           Toast.makeText(MyApplication.getMyApplication(), "无法访问，缺少预付费账号配置", Toast.LENGTH_SHORT).show();
                                                       }
                                                       else{
                                                           Toast.makeText(MyApplication.getMyApplication(), error, Toast.LENGTH_SHORT).show();
                                                       }
                                                   }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (NullPointerException npe) {
                                                    npe.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        }
                        break;
                    }
                    case "371":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "372":
                    {
                        Intent in = new Intent(getActivity(), UserReportActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "373":
                    {
                        // 扫码，结果在onActivityResult中处理
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        QRcodeHomeItem = item;
                        // Request code 999 must match the check in onActivityResult. The tile is
                        // stored just before this call so the result can be tied back to it.
                        startActivityForResult(intent, 999);
                        break;
                    }
                    case "375":
                    {
                        // Code 375 always opens EnergyForEMSActivity, the path code 356 takes
                        // outside the package it checks.
                        Intent in = new Intent(getActivity(), EnergyForEMSActivity.class);
                        in.putExtra("actionUrl", item.getUrl());
                        in.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(in);
                        break;
                    }
                    case "377":
                    {
                        // Codes 377, 378, 379, 380, 381 and 382 share this body; they differ only
                        // in the tile's URL and menu id.
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "380":
                    {
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "378":
                    {
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "379":
                    {
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "381":
                    {
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "382":
                    {
                        Intent inPay = new Intent(getActivity(),H5MixActivity.class);
                        inPay.putExtra("actionUrl",item.getUrl());
                        inPay.putExtra("menuId", String.valueOf(item.getMenuId()));
                        startActivity(inPay);
                        break;
                    }
                    case "359":
                    {
                        // 获取该菜单的子菜单
                        String baseUrl = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
                        String accessToken = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");
                        // The same language word goes into both language headers: "english" when
                        // the app language is LANGUAGE_EN and "chinese" for every other setting.
                        int typeLanguage = MultiLanguageUtil.getInstance().getLanguageType();
                        String languageStr;
                        if (typeLanguage == MultiLanguageUtil.LANGUAGE_EN) {
                            languageStr = "english";
                        }
                        else{
                            languageStr = "chinese";
                        }
                        // Sends the stored access token as the Authorization header and the tapped
                        // tile's menu id as fMenuid.
                        OkHttpUtils.get().url(baseUrl + "/getSelectMenuChildren")
                                .addHeader("Authorization", accessToken)
                                .addHeader("response-lang",languageStr)
                                .addHeader("Response-Msg",languageStr)
                                .addParams("fMenuid",String.valueOf(item.getMenuId()))
                                .build()
                                .execute(new DialogStringCallback(getActivity()) {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Nothing opens once the home screen has been left.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = JSON.parseObject(response);
                                            String code = jsonObject.getString("code");
                                            // A "200" reply opens ViewPagerActivity titled with
                                            // the tile name, passing the parsed child list and its
                                            // first element as "baseMenu". Three children, for
                                            // example, send all three plus the first one. An empty
                                            // list sends a new blank MenuItem as "baseMenu". A
                                            // missing "code" makes the comparison throw
                                            // NullPointerException, which is caught below.
                                            if (code.equals("200")) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                Intent in = new Intent(MyApplication.getMyApplication(), ViewPagerActivity.class);
                                                in.putExtra("topbarGet", item.getName());
                                                String menuStr = data.getString("menus");
                                                List<MenuItem> menuItems = JSON.parseArray(menuStr, MenuItem.class);
                                                MenuItem baseMenu=new MenuItem();
                                                if (menuItems.size()>0){
                                                    baseMenu=menuItems.get(0);
                                                }

                                                in.putExtra("baseMenu", baseMenu);
                                                // The child list goes into the intent whole; the
                                                // cast needs the runtime list to be Serializable.
                                                in.putExtra("baseMenus", (Serializable) menuItems);
                                                startActivity(in);
                                            } else if (code.equals("5000")) {
                                                // A "5000" reply passes the text under data's
                                                // "stackTrace" to CodeUtil. Any code other than
                                                // "200" or "5000" does nothing.
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                String errorMessage = data.getString("stackTrace");
                                                CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorMessage);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException npe) {
                                            npe.printStackTrace();
                                        }
                                    }
                                });
                        break;
                    }
                    default:
                        // Unlike the building switch above, which skips unknown codes, this one
                        // throws, so an unmapped tile crashes on tap instead of doing nothing.
                        throw new IllegalStateException("Unexpected value: " + item.getfCode());
                }
            }
        });
        // The adapter is attached last, after its click listener is set, so each rebuilt adapter
        // has its listener from the first bind.
        newHome_rec.setAdapter(adapter);
    }


    public class WebAppInterface {
        /**
         * Used for every preference read. In getAppId and getServiceId it is also cast, through
         * its application context, to MyApplication, so it must belong to that application or the
         * cast throws.
         */
        private Context mContext;

        //构造
        public WebAppInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public String getBaseUrl() {
            String baseUrl = (String) SharedPreferencesUtils.getParam(mContext, "baseUrl", "");
            return baseUrl;
        }

        @JavascriptInterface
        public String getBaiduAK() {
            String baiduAK = (String) SharedPreferencesUtils.getParam(mContext, "baidu_ak", "");
            return baiduAK;
        }

        @JavascriptInterface
        public String getToken() {
            String token = (String) SharedPreferencesUtils.getParam(mContext, "accessToken", "");
            return token;
        }

        @JavascriptInterface
        public String getAppId() {
            String appId = ((MyApplication) (mContext.getApplicationContext())).appId;
            return appId;
        }

        @JavascriptInterface
        public String getServiceId() {
            // String.valueOf turns lbsServiceId, whatever its type, into text for the page.
            String serviceId = String.valueOf(((MyApplication) (mContext.getApplicationContext())).lbsServiceId);
            return serviceId;
        }

        @JavascriptInterface
        public String getIpAddress() {
            // Unlike initView, this does not fall back to BaseIpAddress: an unset ipAddress
            // returns an empty string.
            String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
            return ipAddress;
        }

        @JavascriptInterface
        public String getShowLastData() {
            return (String) SharedPreferencesUtils.getParam(mContext, "showLastData", "");
        }

        @JavascriptInterface
        public String getUserid() {
            return (String) SharedPreferencesUtils.getParam(mContext, "userId", "");
        }

        @JavascriptInterface
        public String postLanguage() {
            // Same language test as the child-menu request, but as a two-letter code: "en" for
            // LANGUAGE_EN and "zh" for anything else.
            String languageLocal;
            int typeLanguage = MultiLanguageUtil.getInstance().getLanguageType();
            if (typeLanguage == MultiLanguageUtil.LANGUAGE_EN) {
                languageLocal = "en";
            } else {
                languageLocal = "zh";
            }
            return languageLocal;
        }
    }


    /**
     * Copies a file byte for byte through a 1024-byte buffer. For a 2500-byte source the loop
     * writes 1024, 1024 and 452 bytes, then read returns -1 and the loop ends. Any exception is
     * printed and not rethrown, so the method returns normally in every case. A target opened
     * before an error keeps whatever was written to it.
     */
    public static void copy(File source,  File target) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buff = new byte[1024];
            int len;
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Each stream is closed only if its constructor succeeded, so a missing source
                // leaves out null and skips its close.
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Fetches the root menu again and applies it. It sends the token, an "english" flag ("1" for
     * LANGUAGE_EN, "0" otherwise) and the project type, stores the raw rootMenu JSON under
     * "rootMenu", then walks the entries. The homePage entry's nodes and icon overwrite this
     * fragment's arguments, and initView rebuilds the grid. It reads preferences through
     * getActivity, so call it only while the fragment is attached.
     */
    public void updateRootMenu(){
        String token = (String) SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "accessToken", "");
        String baseUrl = (String) SharedPreferencesUtils.getParam(getActivity().getApplicationContext(), "baseUrl", "");
        String isEnglish;
        int typeLanguage = MultiLanguageUtil.getInstance().getLanguageType();
        if (typeLanguage == MultiLanguageUtil.LANGUAGE_EN) {  //英文传1
            isEnglish = "1";
        }
        else{
            isEnglish = "0";
        }
        OkHttpUtils.get().url(baseUrl + "/getRootMenu").addHeader("Authorization", token).addParams("english",isEnglish).addParams("projectType", String.valueOf(Consts.projectType)).build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Parses with org.json here rather than fastjson. optJSONObject
                            // returns null when "data" is missing; the next line then throws
                            // NullPointerException, which is caught below, so initView is not
                            // called and the grid stays as it was.
                            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                            org.json.JSONObject data=jsonObject.optJSONObject("data");
                            String rootMenu=data.optString("rootMenu");
                            // The raw string is saved before it is parsed, so it is kept even if
                            // parsing below fails. A missing "rootMenu" saves an empty string,
                            // because optString returns that.
                            SharedPreferencesUtils.setParam(getActivity(), "rootMenu", rootMenu);
                            tabItems = JSON.parseArray(rootMenu, RootMenu.class);
                            mList = new ArrayList<>();
                            if (tabItems != null && tabItems.size() > 0) {
                                for (RootMenu i : tabItems) {
                                    // Pairs of codes share a fragment type: PVoverview and
                                    // PVstation build PVStationFragment, homeEMS and dataHome
                                    // build HomeEMSFragment, and alarmPage and commonPage build
                                    // AlarmFragment. userPage passes its child nodes and icon to
                                    // MineFragment. Unknown codes are skipped.
                                    switch (i.getfCode()) {
                                        case "homePage":
                                            // The refreshed home menus go into this fragment's
                                            // arguments, where initView reads them.
                                            Bundle extras = getArguments();
                                            // Needs the arguments to exist, as newInstance sets
                                            // them. The node list is stored as given, and if a
                                            // second homePage entry arrived it would overwrite the
                                            // first.
                                            extras.putSerializable("homeMenus", (Serializable) i.getNodes());
                                            extras.putString("homeIcon",i.getfIconurl());
                                            break;
                                        case "PVoverview":
                                            mList.add(PVStationFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "PVstation":
                                            mList.add(PVStationFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "homeEMS":
                                            mList.add(HomeEMSFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "dataHome":
                                            mList.add(HomeEMSFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "alarmPage":
                                            mList.add(AlarmFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "commonPage":
                                            mList.add(AlarmFragment.newInstance(i.getfMenuid(), i.getfMenuname(), i.getfActionurl()));
                                            break;
                                        case "userPage":
                                            mList.add(MineFragment.newInstance(i.getNodes(), i.getfIconurl()));
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            }
                            // Runs even when no homePage entry came back; the old arguments are
                            // then reused and the same grid is rebuilt with a fresh adapter.
                            initView();
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Acts only on a successful scan for request 999 that returns a non-null intent. It then opens
     * UserReportActivity with the URL and menu id of the tile stored in QRcodeHomeItem when the
     * scan started. A cancelled scan does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            //获取结果字符串
            if (data != null) {
                String resultStr = data.getStringExtra("result");
                Intent in = new Intent(getActivity(), UserReportActivity.class);
                in.putExtra("actionUrl", QRcodeHomeItem.getUrl());
                in.putExtra("menuId", String.valueOf(QRcodeHomeItem.getMenuId()));
                startActivity(in);
            }
        }
    }

    /**
     * Undoes both registrations made in onCreateView; after unbind, the ButterKnife-bound view
     * fields are null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Stores the menu list and header icon under the keys initView reads. The list is cast to
     * Serializable, so it must be a serializable implementation such as ArrayList, otherwise the
     * cast throws ClassCastException.
     */
    public static NewHomeFragment newInstance(List<MenuItem> list, String iconStr) {
        Bundle extras = new Bundle();
        extras.putSerializable("homeMenus", (Serializable) list);
        extras.putString("homeIcon",iconStr);
        NewHomeFragment fragment = new NewHomeFragment();
        fragment.setArguments(extras);
        return fragment;
    }

}
