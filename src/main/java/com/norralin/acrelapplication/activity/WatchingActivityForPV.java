/*
 * Shows one station's page in a PV layout: a three-column SubInfo grid, a RootMenu function list,
 * the station name and a power text, loaded from /getSubinfoVoNew for the id in fSubid. With no
 * station in the static Consts.fSubid, it opens SearchActivity at once and loads only after a
 * choice returns through onActivityResult; leaving the search without a choice closes the page. A
 * successful load fills baseInfo and the two lists, then posts runnableUI, which updates the
 * header, keeps the contact phone for callNumEvent and notifies both adapters. The tf flag marks
 * pull-started loads so that their end closes the refresh indicator.
 */
package com.norralin.acrelapplication.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.adapter.GridRecAdapter;
import com.norralin.acrelapplication.adapter.MyRecyclerViewAdapter;
import com.norralin.acrelapplication.entity.BaseInfo;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.GridSpacingItemDecoration;
import com.norralin.acrelapplication.entity.RootMenu;
import com.norralin.acrelapplication.entity.SubInfo;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.GoMapUtil;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class WatchingActivityForPV extends BaseActivity implements QMUIPullRefreshLayout.OnPullListener {

    @BindView(R.id.topbar_home)
    QMUITopBarLayout topBar;
    @BindView(R.id.grid)
    RecyclerView gridRec;
    @BindView(R.id.rec)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    QMUIPullRefreshLayout refreshLayout;
    @BindView(R.id.scroller)
    NestedScrollView scrollView;
    @BindView(R.id.realTimePower)
    TextView realTimePower;
    @BindView(R.id.callNum)
    TextView callNum;
    /**
     * Created anew by each initData call and used only to post runnableUI.
     */
    private Handler handler;
    private GridRecAdapter gridAdapter;
    private MyRecyclerViewAdapter recAdapter;
    /**
     * Cleared and refilled in place by initData, never reassigned, before gridAdapter is notified.
     */
    private List<SubInfo> gridItems = new ArrayList<>();
    /**
     * Kept in place the same way as gridItems, for recAdapter.
     */
    private List<RootMenu> listItems = new ArrayList<>();
    /**
     * Sent as pid on each load; 0 when the intent carries no clickId extra.
     */
    private int clickId;
    /**
     * Station id for the next load: Consts.fSubid at start, or the fSubid extra from a search
     * result.
     */
    private String fSubid;
    /**
     * false only after onRefresh; reset to true when a searched station is loaded.
     */
    private Boolean tf;
    /**
     * null until a load succeeds; onViewClick2 does nothing and runnableUI skips the header while
     * it is null.
     */
    private BaseInfo baseInfo;
    /**
     * Contact phone copied from baseInfo by runnableUI; while it is null or empty, callNumEvent
     * shows its dialog instead of dialing.
     */
    private String iphoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchingforpv);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        clickId = getIntent().getIntExtra("clickId", 0);
        topBar.setTitle("").setTextColor(Color.WHITE);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_blue));
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.addRightImageButton(R.mipmap.select, R.id.topbar_right_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 避免快速点击-重复点击闪退
                        if (FastClickUtil.isFastClick(v, 500)) {
                            return;
                        }
                        Intent in = new Intent(WatchingActivityForPV.this, SearchActivity.class);
                        // Request code 1 with result code 2 is the only combination that triggers
                        // a reload.
                        startActivityForResult(in, 1);
                    }
                });

        //构造表格布局管理器
        GridLayoutManager gridManager = new GridLayoutManager(this, 3);
        gridRec.setLayoutManager(gridManager);
        // Span count 3 here matches the grid manager's.
        gridRec.addItemDecoration(new GridSpacingItemDecoration(3, 15, false));
        gridRec.setNestedScrollingEnabled(false);
        gridAdapter = new GridRecAdapter(this, gridItems);
        gridRec.setAdapter(gridAdapter);

        //构造线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(WatchingActivityForPV.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recAdapter = new MyRecyclerViewAdapter(this, listItems);
        recyclerView.setAdapter(recAdapter);

        // The first load is not a pull, so its end must not touch the refresh indicator.
        tf = true;
        //没有已选站点时先打开站点搜索
        fSubid = Consts.fSubid;
        // With no global station nothing is loaded here; the first initData call waits for the
        // search result.
        if (TextUtils.isEmpty(fSubid)) {
            Intent in = new Intent(this, SearchActivity.class);
            startActivityForResult(in, 1);
        } else {
            initData();
        }
        refreshLayout.setOnPullListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than 2 closes the page only while no station is chosen globally, which
        // covers leaving the initial search.
        if (resultCode == 2) {
            if (requestCode == 1) {
                // Only the local id changes; Consts.fSubid stays as it was, so if it was empty at
                // start, a later search that ends without a choice still closes the page.
                fSubid = data.getStringExtra("fSubid");
                tf = true;
                // Resets the scroll so the newly chosen station shows from the top.
                scrollView.fullScroll(View.FOCUS_UP);
                initData();
            }
        } else {
            //未选择站点时关闭页面
            if (TextUtils.isEmpty(Consts.fSubid)) {
                finish();
            }
        }
    }

    /**
     * Applies the loaded state to the views; the header part runs only once baseInfo exists.
     */
    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            if (baseInfo != null) {
                topBar.setTitle(baseInfo.getfSubname());
                // Stored for callNumEvent, and may be null or empty when the station has no
                // contact phone.
                iphoneNum = baseInfo.getfContactsPhone();
                realTimePower.setText(""+50);

            }
            gridAdapter.notifyDataSetChanged();
            recAdapter.notifyDataSetChanged();
            // Closes the pull indicator; onAfter does the same at every end of a pull-started
            // load.
            if (!tf) {
                refreshLayout.finishRefresh();
            }
        }
    };




    /**
     * Requests the page for fSubid with clickId as pid and the language flag, replaces baseInfo
     * and both lists on success, and posts runnableUI.
     */
    private void initData() {
        if (tf) {
        }
        handler = new Handler();
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
        String isEnglish = "0";
        String languageStr = "chinese";

        // English selects english=1 and English headers; every other language sends 0 and chinese.
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            isEnglish = "1";
            languageStr = "english";
        }
        OkHttpUtils.get().url(baseUrl + "/getSubinfoVoNew")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .addParams("fSubid", fSubid)
                .addParams("pid", String.valueOf(clickId))
                .addParams("english", isEnglish)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast; onAfter still closes a pull.
                        Toast.makeText(WatchingActivityForPV.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // A pull ends whatever the answer, not only when runnableUI runs.
                        if (!tf) {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            //code:200 成功
                            if (code.equals("200")) {
                                JSONObject json = jsonObject.getJSONObject("data");
                                String versionURL = json.getString("versionURL");
                                // versionURL is saved to preferences on each successful load.
                                SharedPreferencesUtils.setParam(WatchingActivityForPV.this, "versionURL", versionURL);
                                String baseInfoString = json.getString("baseInfo");
                                String subString = json.getString("arrayMap");
                                String funString = json.getString("functions");
                                // The header data is replaced before the lists, so one runnableUI
                                // pass shows them together.
                                baseInfo = JSON.parseObject(baseInfoString, BaseInfo.class);
                                gridItems.clear();
                                // An absent arrayMap makes parseArray yield null, and addAll then
                                // throws into the NullPointerException catch with gridItems
                                // already cleared.
                                gridItems.addAll(JSON.parseArray(subString, SubInfo.class));
                                listItems.clear();
                                listItems.addAll(JSON.parseArray(funString, RootMenu.class));
                                handler.post(runnableUI);

                            } else if (code.equals("5000")) {
                                // Code 5000 shows the stack trace from data.stackTrace through
                                // CodeUtil.
                                String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(WatchingActivityForPV.this, code, errorStr);
                            } else {
                                // Other codes show msg when the server sends one, or else a
                                // code-only tip.
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(WatchingActivityForPV.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            CodeUtil.showCodeTip(WatchingActivityForPV.this, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // Absent keys, including a missing code, end here and are only logged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the dialer with the number prefilled as a tel: URI when a phone is known; otherwise it
     * shows a dialog whose confirm and cancel handlers do nothing beyond closing it.
     */
    public void callNumEvent(View v){
        if (iphoneNum != null && iphoneNum.length() > 0) {
            Intent intent =new Intent("android.intent.action.DIAL", Uri.parse("tel:" + iphoneNum));
            startActivity(intent);
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("未获取到用户手机号");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            builder.show();
        }
    }

    /**
     * The address view bound by its ViewBinding as R.id.toLocal; ButterKnife.bind needs a view
     * with this id in activity_watchingforpv.
     */
    @OnClick(R.id.toLocal)
    public void onViewClick2(View v) {
        // 避免快速点击-重复点击闪退
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        // 站点信息尚未加载
        if (baseInfo == null) {
            return;
        }

        // Hands the loaded station's latitude, longitude and address to GoMapUtil for its map
        // navigation choice.
        GoMapUtil.showMapGoOption(this, baseInfo.getfLatitude(),baseInfo.getfLongitude(),baseInfo.getfAddress());
    }

    /**
     * Pull movement needs no handling here; only onRefresh starts work.
     */
    @Override
    public void onMoveTarget(int offset) {

    }

    @Override
    public void onMoveRefreshView(int offset) {
    }

    /**
     * Marks this load as pull-started so its end stops the refresh indicator, whatever the answer.
     */
    @Override
    public void onRefresh() {
        tf = false;
        initData();
    }
}
