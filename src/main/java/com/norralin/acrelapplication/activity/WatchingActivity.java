/*
 * Shows one station's page: a three-column grid of SubInfo items, a vertical list of RootMenu
 * functions, and the station name and address, all loaded from the /getSubinfoVoNew endpoint for
 * the station id in fSubid. When the static Consts.fSubid is empty, initFirstData first fetches
 * the user's station list, stores the first entry as the current station and then calls initData.
 * Both requests pass their results to runnableUI through handler, which refreshes the header and
 * notifies both adapters. The tf flag, shared by onCreate, onActivityResult, onRefresh and the
 * callbacks, tells whether a finished load must also close the pull-to-refresh indicator; a choice
 * made in SearchActivity replaces the station through onActivityResult.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.norralin.acrelapplication.entity.SubAndAddress;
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

/**
 * Of the three pull callbacks only onRefresh does work; the two move callbacks are left empty.
 */
public class WatchingActivity extends BaseActivity implements QMUIPullRefreshLayout.OnPullListener {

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
    @BindView(R.id.addr)
    TextView addr;

    /**
     * Recreated at the start of each load and used only to post runnableUI.
     */
    private Handler handler;
    private GridRecAdapter gridAdapter;
    private MyRecyclerViewAdapter recAdapter;
    /**
     * Handed to gridAdapter in onCreate; initData clears and refills this same instance rather
     * than assigning a new list, then runnableUI notifies gridAdapter.
     */
    private List<SubInfo> gridItems = new ArrayList<>();
    /**
     * Follows the same in-place rule as gridItems, for recAdapter and the function menus.
     */
    private List<RootMenu> listItems = new ArrayList<>();
    /**
     * Sent as the pid query parameter of every /getSubinfoVoNew call; 0 when the starting intent
     * has no clickId extra.
     */
    private int clickId;
    /**
     * Station id for the next initData call, taken from Consts.fSubid at start, from
     * initFirstData's first station, or from the search result.
     */
    private String fSubid;
    /**
     * true for loads started by onCreate or by a station choice, false once onRefresh starts a
     * pull; when false, the end of the load calls finishRefresh.
     */
    private Boolean tf;
    /**
     * null until the first successful /getSubinfoVoNew answer; runnableUI and onViewClick2 skip
     * their station-specific work while it is null.
     */
    private BaseInfo baseInfo;
    /**
     * Holds the parsed answer of /getSubstationListByUser; only its first element is used.
     */
    private List<SubAndAddress> subList;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watching);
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
                        Intent in = new Intent(WatchingActivity.this, SearchActivity.class);
                        // onActivityResult reloads only for request code 1 together with result
                        // code 2, reading the chosen id from the fSubid extra.
                        startActivityForResult(in, 1);
                    }
                });

        //构造表格布局管理器
        GridLayoutManager gridManager = new GridLayoutManager(this, 3);
        gridRec.setLayoutManager(gridManager);
        // The decoration gets the same span count of 3 as the layout manager.
        gridRec.addItemDecoration(new GridSpacingItemDecoration(3, 15, false));
        // Nested scrolling is off for both lists so that the surrounding NestedScrollView scrolls
        // the page as a whole.
        gridRec.setNestedScrollingEnabled(false);
        gridAdapter = new GridRecAdapter(this, gridItems);
        gridRec.setAdapter(gridAdapter);

        //构造线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(WatchingActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recAdapter = new MyRecyclerViewAdapter(this, listItems);
        recyclerView.setAdapter(recAdapter);

        // A first load is not a pull, so its end must not call finishRefresh.
        tf = true;
        //没有已选站点时先加载用户的站点列表
        fSubid = Consts.fSubid;
        // Consts.fSubid is static and outlives this activity; an empty value, null or "", goes
        // through initFirstData, which picks a station before initData runs, since initData sends
        // fSubid as a parameter.
        if (TextUtils.isEmpty(fSubid)) {
            initFirstData();
        } else {
            initData();
        }
        refreshLayout.setOnPullListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 2, such as leaving the search without a choice, keeps the current
        // page unless no station has been chosen globally, in which case the page closes.
        if (resultCode == 2) {
            if (requestCode == 1) {
                // Only this activity's fSubid changes here; Consts.fSubid keeps its earlier value.
                fSubid = data.getStringExtra("fSubid");
                tf = true;
                // Jumps back to the top so the new station's page starts from its header.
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
     * Applies the latest loaded state to the views; posted by initFirstData and by a successful
     * initData answer. While baseInfo is still null, only the two adapters are notified.
     */
    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            if (baseInfo != null) {
                topBar.setTitle(baseInfo.getfSubname());
                addr.setText(baseInfo.getfAddress());
            }
            gridAdapter.notifyDataSetChanged();
            recAdapter.notifyDataSetChanged();
            // For a pull-started load this closes the indicator; onAfter also calls it for the
            // same load.
            if (!tf) {
                refreshLayout.finishRefresh();
            }
        }
    };


    /**
     * Fetches the user's stations, makes the first one the current station in Consts and
     * preferences, then chains into initData; an empty or absent list ends here with nothing
     * loaded.
     */
    private void initFirstData() {

        handler = new Handler();
        subList = new ArrayList<>();
        // Both values come from SharedPreferences and default to empty strings when never saved.
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");

        String languageStr = "chinese";

        // Any language other than English requests Chinese messages; the same string goes into
        // both language headers.
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        }
        OkHttpUtils.get().url(baseUrl + "/getSubstationListByUser")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .build()
                .execute(new DialogStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast; no station is chosen, so the page
                        // stays empty.
                        Toast.makeText(WatchingActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override

                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            // A response without code gives null here, and the equals call below
                            // then throws the NullPointerException caught at the end, so nothing
                            // is shown.
                            String code = jsonObject.getString("code");
                            //code:200 成功
                            if (code.equals("200")) {
                                JSONObject json = jsonObject.getJSONObject("data");

                                String listString = json.getString("list");

                                try {
                                    // Failures while parsing or using the list are caught by the
                                    // inner handler and only logged.
                                    subList = JSON.parseArray(listString, SubAndAddress.class);

                                    if (subList != null && subList.size() > 0) {
                                        // The first station becomes the global choice, so from
                                        // then on onActivityResult no longer closes the page after
                                        // a search ends without a choice.
                                        Consts.fSubid = subList.get(0).getfSubid();
                                        Consts.fSubname = subList.get(0).getfSubname();
                                        fSubid = Consts.fSubid;
                                        // Persisted under the key fsubid.
                                        SharedPreferencesUtils.setParam(WatchingActivity.this, "fsubid", Consts.fSubid);
                                        // This post runs before initData's answer arrives, so
                                        // unless baseInfo was set earlier it only notifies the
                                        // adapters.
                                        handler.post(runnableUI);
                                        initData();
                                    }

                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            } else if (code.equals("5000")) {
                                // Code 5000 carries a stack trace in data.stackTrace, which is
                                // passed to CodeUtil for display.
                                String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(WatchingActivity.this, code, errorStr);
                            } else {
                                // Other codes show the server's msg when present, or else a tip
                                // built from the code alone.
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(WatchingActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            // An unparseable body shows a generic tip labelled JSONException.
                            CodeUtil.showCodeTip(WatchingActivity.this, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // Missing keys, such as an absent data object, end here and are only
                            // logged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the station named by fSubid with the current clickId and language, then replaces
     * baseInfo and both item lists and posts runnableUI; called from onCreate, onActivityResult,
     * onRefresh and initFirstData.
     */
    private void initData() {
        if (tf) {
        }
        handler = new Handler();
        String baseUrl = (String) SharedPreferencesUtils.getParam(this, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "accessToken", "");
        // english=1 and the English headers go together, since one language check decides both.
        String isEnglish = "0";
        String languageStr = "chinese";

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
                        Toast.makeText(WatchingActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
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
                                // versionURL is saved to preferences on each successful load.
                                String versionURL = json.getString("versionURL");
                                SharedPreferencesUtils.setParam(WatchingActivity.this, "versionURL", versionURL);
                                String baseInfoString = json.getString("baseInfo");
                                String subString = json.getString("arrayMap");
                                String funString = json.getString("functions");
                                // baseInfo is replaced before the lists, so one runnableUI pass
                                // shows the new header and lists together.
                                baseInfo = JSON.parseObject(baseInfoString, BaseInfo.class);
                                gridItems.clear();
                                // If arrayMap is absent, parseArray yields null and addAll throws;
                                // the NullPointerException catch then leaves gridItems empty and
                                // runnableUI unposted.
                                gridItems.addAll(JSON.parseArray(subString, SubInfo.class));
                                listItems.clear();
                                listItems.addAll(JSON.parseArray(funString, RootMenu.class));
                                handler.post(runnableUI);

                            } else if (code.equals("5000")) {
                                String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(WatchingActivity.this, code, errorStr);
                            } else {
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(WatchingActivity.this, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body shows the same JSONException tip as the
                            // station-list request.
                            CodeUtil.showCodeTip(WatchingActivity.this, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Opens the map navigation choice for the loaded station; does nothing before the first
     * successful load or when FastClickUtil flags the tap as a fast click.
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

        GoMapUtil.showMapGoOption(this, baseInfo.getfLatitude(),baseInfo.getfLongitude(),baseInfo.getfAddress());
    }

    /**
     * Pull movement needs no handling here.
     */
    @Override
    public void onMoveTarget(int offset) {

    }

    @Override
    public void onMoveRefreshView(int offset) {
    }

    /**
     * tf is set before loading so the load ends the pull indicator, whatever its answer.
     */
    @Override
    public void onRefresh() {
        tf = false;
        initData();
    }
}
