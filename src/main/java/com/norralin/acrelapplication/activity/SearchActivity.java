/*
 * Shows the substations of one project type fetched from the server, lets the user narrow them by
 * typed text or jump by initial letter, and returns the chosen one to the caller. onCreate takes
 * the type from Consts.fprojectType (empty or null means "0") and calls initData, which issues the
 * GET request; on a "200" reply it stores the parsed list in subList and posts runnableUI, which
 * runs initViews to build, sort and attach the list. filterData and the sidebar listener both use
 * SourceDateList and adapter, so they only work once initViews has run. Picking a row writes the
 * substation id and name to Consts and shared preferences and returns the id with result code 2.
 */
package com.norralin.acrelapplication.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.SubAndAddress;
import com.norralin.acrelapplication.searchview.PinyinComparator;
import com.norralin.acrelapplication.searchview.SideBar;
import com.norralin.acrelapplication.searchview.SortAdapter;
import com.norralin.acrelapplication.searchview.SortModel;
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
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

//更改变电站选择。
public class SearchActivity extends BaseActivity {
    @BindView(R.id.sortlist)
    ListView sortListView;
    @BindView(R.id.sidebar)
    SideBar sideBar;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.search_edit)
    EditText mEditText;
    private SortAdapter adapter;
    /**
     * Every SubAndAddress wrapped with its sort letter, in PinyinComparator order; filterData
     * searches this list, and an empty query shows it unchanged.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    /**
     * Replaced with a new empty list on each initData call and filled only by a "200" reply.
     */
    private List<SubAndAddress> subList;

    /**
     * Created inside initData, so it posts to the thread initData runs on, which is the main
     * thread since initData is only called from onCreate and the type dialog.
     */
    private Handler handler;

    /**
     * The selected project type as a numeric string; it becomes the "type" request parameter and
     * the checked row of the type dialog.
     */
    private String fprojectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_itemlist);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        topbar.setTitle(R.string.select_sub).setTextColor(Color.WHITE);
        topbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_blue));
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final String[] ss;
        // The label order is the same in both languages, because a label's index in ss is the type
        // code sent to the server.
        if (Consts.languageType == 1) {
            ss = new String[]{"Substation", "Photovoltaic Power Station", "Water Supply Station", "Gas Supply Station",
                    "Chilled Water Plant", "Heating Station", "Energy Storage Station", "Wind Farm", "Biogas Power Plant", "Hot Water Station"};
        } else {
            ss = new String[]{"变配电站", "光伏电站", "供水站", "供气站", "供冷站", "供热站", "储能站", "风电站", "瓦斯发电站", "热水站"};
        }
        fprojectType = Consts.fprojectType;

        topbar.addRightImageButton(R.mipmap.selectsublike, R.id.topbar_right_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap on the button within 500 ms, so the dialog does not open
                // twice.
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                int fprojectTypeInt;
                // A missing type opens the dialog with the first label checked; a non-numeric
                // value would make parseInt throw.
                if (fprojectType == null || fprojectType.equals("")) {
                    fprojectTypeInt = 0;
                } else {
                    fprojectTypeInt = Integer.parseInt(fprojectType);
                }
                new QMUIDialog.CheckableDialogBuilder(SearchActivity.this)
                        .addItems(ss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped index becomes the new type, e.g. tapping the third
                                // label requests type "2"; it is saved both globally and in the
                                // field so later openings of this screen and of this dialog start
                                // from it.
                                initData(String.valueOf(which));
                                Consts.fprojectType = String.valueOf(which);
                                fprojectType = String.valueOf(which);
                                dialog.dismiss();
                            }
                        }).setCheckedIndex(fprojectTypeInt).create().show();
            }
        });
        if (fprojectType == null || fprojectType.equals("")) {
            // Falls back to type "0", the first label in ss.
            initData("0");
        } else {
            initData(Consts.fprojectType);
        }
    }

    /**
     * Requests the substation list for the given type and, on success, hands it to initViews
     * through the handler. The Authorization header carries the saved access token, and both
     * language headers carry "english" or "chinese".
     */
    private void initData(String projectType) {
        handler = new Handler();
        subList = new ArrayList<>();
        //请求子站数据。
        String baseUrl = (String) SharedPreferencesUtils.getParam(SearchActivity.this, "baseUrl", "");

        String token = (String) SharedPreferencesUtils.getParam(SearchActivity.this, "accessToken", "");

        String languageStr = MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN ? "english" : "chinese";
        OkHttpUtils.get().url(baseUrl + "/getSubstationListByUser")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .addParams("type", projectType).build().execute(new DialogStringCallback(SearchActivity.this) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(SearchActivity.this, R.string.call_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Reply codes are compared as strings; a reply without "code" makes
                    // code.equals throw, and the NullPointerException branch below only prints the
                    // trace.
                    JSONObject jsonObject = JSON.parseObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        // Only data.list is read; it is parsed straight into SubAndAddress
                        // objects.
                        String listString = jsonObject.getJSONObject("data").getString("list");
                        subList = JSON.parseArray(listString, SubAndAddress.class);
                        // initViews runs as a separate posted task rather than inline in this
                        // callback.
                        handler.post(runnableUI);
                    } else if (code.equals("5000")) {
                        // For this code the server's stackTrace field from data is shown through
                        // CodeUtil instead of msg.
                        String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                        CodeUtil.showCodeTip(SearchActivity.this, code, errorStr);
                    } else {
                        String msg = jsonObject.getString("msg");
                        // Any other code shows the server's msg if there is one, otherwise a
                        // generic tip keyed by the code.
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(SearchActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            CodeUtil.showCodeTip(SearchActivity.this, code, "");
                        }
                    }
                } catch (JSONException e) {
                    CodeUtil.showCodeTip(SearchActivity.this, "JSONException", "");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the sorted list, its adapter and all list, sidebar and search-box listeners from
     * subList, so it needs a completed request first. It runs again each time a new type loads
     * successfully.
     */
    private void initViews() {
        //实例化拼音比较器
        pinyinComparator = new PinyinComparator();

        // The sidebar shows the touched letter in this TextView.
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                if (FastClickUtil.isFastClick(view, 500)) {
                    return;
                }

                // The row is read through the adapter, so the position maps to the filtered list
                // on screen rather than to SourceDateList.
                Consts.fSubid = ((SortModel) adapter.getItem(position)).getSubAndAddress().getfSubid();
                String subidStr = ((SortModel) adapter.getItem(position)).getSubAndAddress().getfSubid();
                SharedPreferencesUtils.setParam(SearchActivity.this, "fsubid", subidStr);
                String subNameStr = ((SortModel) adapter.getItem(position)).getSubAndAddress().getfSubname();
                Consts.fSubname = ((SortModel) adapter.getItem(position)).getSubAndAddress().getfSubname();
                SharedPreferencesUtils.setParam(SearchActivity.this, "fsubName", subNameStr);
                Intent in = new Intent();
                in.putExtra("fSubid", ((SortModel) adapter.getItem(position)).getSubAndAddress().getfSubid());
                // The caller gets the id in the "fSubid" extra with result code 2, and the same id
                // and name stay available through Consts and the "fsubid" and "fsubName"
                // preferences.
                setResult(2, in);
                finish();
            }
        });

        SourceDateList = filledData(subList);

        // Sorting before the adapter is built means the list first appears in letter order.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当文本框内容改变时，动态更新列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<SubAndAddress> subAndAddressList) {
        // Gives each substation one sort letter: the name's own first letter when it is A to Z,
        // else the first letter of FirstWord, else "#". For example "Beta" gives "B", a name
        // starting with a Chinese character with FirstWord "BQ" gives "B", and "1 Station" without
        // FirstWord, or an empty name, gives "#". The output keeps the input order.
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < subAndAddressList.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setSubAndAddress(subAndAddressList.get(i));
            String sortString = "";
            //名称首字不是字母时，使用FirstWord的首字母
            String subName = subAndAddressList.get(i).getfSubname();
            if (!TextUtils.isEmpty(subName)) {
                if (subAndAddressList.get(i).getFirstWord() != null) {
                    // A name that already starts with a Latin letter ignores FirstWord, so
                    // case-mixed names still sort by their own letter.
                    if (subName.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                        sortString = subName.substring(0, 1).toUpperCase();
                    } else {
                        sortString = subAndAddressList.get(i).getFirstWord().substring(0, 1).toUpperCase();
                    }
                } else {
                    sortString = subName.substring(0, 1).toUpperCase();
                }
            }
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据名称、全拼或首字母缩写过滤列表
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Keeps rows whose name or AllWord contains the query ignoring case, or whose FirstWord
        // contains the upper-cased query; rows lacking FirstWord or AllWord are matched on the
        // name alone. For example "bq" becomes "BQ" and matches a FirstWord of "BQ", but a
        // lower-case FirstWord never matches. The result is re-sorted and pushed into the existing
        // adapter.
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty query reuses SourceDateList itself, so the sort below reorders that same
            // list in place.
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getSubAndAddress().getfSubname();
                String firstWord = sortModel.getSubAndAddress().getFirstWord();
                String allWord = sortModel.getSubAndAddress().getAllWord();
                //firstWord不为null，已经添加firstword和allword
                if (firstWord != null && allWord != null) {
                    if (name.toUpperCase().contains(filterStr.toUpperCase())
                            || allWord.toUpperCase().contains(filterStr.toUpperCase())
                            || firstWord.contains(filterStr.toUpperCase())) {
                        filterDateList.add(sortModel);
                    }
                }
                //没有firstword和allword时只按名称过滤
                else {
                    if (name.toUpperCase().contains(filterStr.toUpperCase())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with the activity, so the same task is reused by every successful request.
     */
    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            initViews();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 888:
                switch (requestCode) {
                    case 999:
                        Intent in = new Intent();
                        in.putExtra("fSubid", data.getStringExtra("fSubid"));
                        setResult(2, in);
                        finish();
                        break;
                    default:
                }
                break;
            default:
        }
    }
}
