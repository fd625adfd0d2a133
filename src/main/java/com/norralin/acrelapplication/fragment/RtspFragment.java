/*
 * Shows a vertical list of video entries for the current station. When the view is created, it
 * posts Consts.fSubid with the saved token to the server's getHKVideoList endpoint. A reply with
 * code 200 turns the data array into RtspItem objects and hands off to the main thread, where
 * initView either fills the RecyclerView or swaps in an empty-state view. Other codes show a tip
 * or the server's message. Each resume after the first runs initView again on the list already
 * loaded, without sending a new request.
 */
package com.norralin.acrelapplication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.adapter.ListRtspAdapter;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.RtspItem;
import com.norralin.acrelapplication.entity.SpacesItemDecoration;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RtspFragment extends Fragment {

    /**
     * True until the first onResume of each view, so that resume does not redraw before the
     * request has answered.
     */
    private boolean isFirstLoading;
    /**
     * Created in initData on the main thread; it moves the list display out of the response
     * callback.
     */
    private Handler handler;
    private ListRtspAdapter adapter;
    private List<RtspItem> videoItems;
    private Unbinder unbinder;
    @BindView(R.id.list_video)
    RecyclerView list_video;

    @BindView(R.id.rootContainer)
    LinearLayout linearLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rtsp, container, false);
        unbinder = ButterKnife.bind(this, view);
        isFirstLoading = true;

        LinearLayoutManager manager = new LinearLayoutManager(MyApplication.getMyApplication(), OrientationHelper.VERTICAL, false);
        list_video.setLayoutManager(manager);
        list_video.setNestedScrollingEnabled(false);
        list_video.addItemDecoration(new SpacesItemDecoration(25, 15));

        initData();
        return view;
    }

    /**
     * Each call sends a fresh request and replaces videoItems; onCreateView is its only caller, so
     * it runs once per created view.
     */
    public void initData() {
        handler = new Handler();
        videoItems = new ArrayList<>();
        String baseUrlCache = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "baseUrl", "");
        String tokenCache = (String) SharedPreferencesUtils.getParam(MyApplication.getMyApplication(), "accessToken", "");

        // The request carries the saved token as the Authorization header and Consts.fSubid as the
        // form field fSubid.
        OkHttpUtils.post().url(baseUrlCache + "/getHKVideoList")
                .addHeader("Authorization", tokenCache)
                .addParams("fSubid", Consts.fSubid)
                .build()
                .execute(new DialogStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(MyApplication.getMyApplication(), R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");

                            // code is compared as text; a reply with no code makes the switch
                            // throw NullPointerException, which the catch below only logs.
                            switch (code) {
                                case "200": //200: 操作成功
                                    String infoStr = jsonObject.getString("data");
                                    // A null or empty result is shown as the empty state by
                                    // initView.
                                    videoItems = JSON.parseArray(infoStr, RtspItem.class);
                                    // Posted so the list is built on the main thread after the
                                    // callback returns.
                                    handler.post(runnableUI);

                                    break;
                                case "5000":
                                    // A 5000 reply carries its detail in data.stackTrace, which is
                                    // shown through CodeUtil.
                                    String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                    CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, errorStr);
                                    break;
                                default:
                                    // Other codes show the server's msg, or a generic tip for the
                                    // code when msg is missing or empty.
                                    String msg = jsonObject.getString("msg");
                                    if (msg == null || msg.isEmpty()) {
                                        CodeUtil.showCodeTip(MyApplication.getMyApplication(), code, "");

                                    } else {
                                        Toast.makeText(MyApplication.getMyApplication(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }

                        } catch (JSONException e1) {
                            CodeUtil.showCodeTip(MyApplication.getMyApplication(), "JSONException", "");
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        }

                    }
                });
    }

    Runnable runnableUI = new Runnable() {
        @Override
        public void run() {
            // The screen may have been left while the list loaded, which unbinds the views.
            if (getView() != null) {
                initView();
            }
        }
    };

    public void initView() {
        // With no items, an empty-state view with the no_play texts replaces everything in the
        // root container, including the list.
        if (videoItems == null || videoItems.size() == 0) {
            View viewError = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
            QMUIEmptyView emptyView = viewError.findViewById(R.id.emptyView);
            emptyView.show(getResources().getString(R.string.no_play), getResources().getString(R.string.no_play_tip));

            if (getActivity() != null) {
                // runOnUiThread runs the swap at once when it is already on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linearLayout.removeAllViews();
                        linearLayout.addView(viewError);
                    }
                });
            }
            return;
        }

        // A new adapter is built on each call, so a later resume shows the same items through a
        // fresh adapter.
        if (getActivity() != null) {
            adapter = new ListRtspAdapter(getActivity(), videoItems);
            // An empty view shown by an earlier resume may have taken the list's place.
            if (list_video.getParent() == null) {
                linearLayout.removeAllViews();
                linearLayout.addView(list_video);
            }
            list_video.setAdapter(adapter);
        }

    }


    @Override
    public void onDestroyView() {
        // Unbinding before super clears list_video and linearLayout for this view.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // isFirstLoading is set back to true only by onCreateView.
        if (!isFirstLoading) { //第一次加载不执行
            initView();
        }
        isFirstLoading = false;
    }


    /**
     * Takes no arguments; the station comes from Consts.fSubid when the request is sent.
     */
    public static RtspFragment newInstance() {
        RtspFragment fragment = new RtspFragment();
        return fragment;
    }
}
