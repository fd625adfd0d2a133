/*
 * Fetches the camera list for the current fSubid and shows it as a vertical list with two buttons
 * per row. onCreateView binds the views, and onActivityCreated attaches ChannelAdapter to the
 * RecyclerView before initData sends the request. The response callback either stores the parsed
 * list in hkCameraInfos, which the adapter reads directly, or swaps the whole root container for
 * an empty-state view, or shows an error tip. Each row's buttons open PreviewActivity or
 * PlaybackActivity with that camera's index code and name.
 */
package com.norralin.acrelapplication.hkvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.SpacesItemDecoration;
import com.norralin.acrelapplication.util.CodeUtil;
import com.norralin.acrelapplication.util.DialogStringCallback;
import com.norralin.acrelapplication.util.MultiLanguageUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class HKVideoFragment extends Fragment {
    @BindView(R.id.rootContainer)
    LinearLayout linearLayout;

    @BindView(R.id.list_video)
    RecyclerView list_video;

    private Unbinder unbinder;
    private Activity mActivity;
    private ChannelAdapter mChnlAdapter;

    /**
     * Shared by the network callback and ChannelAdapter; it stays null until the first successful
     * reply, and getItemCount treats null as zero rows.
     */
    private List<HKCameraInfo> hkCameraInfos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_hkvideolist, container, false);
        // Binding here fills list_video and linearLayout before onActivityCreated uses them; the
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity serves as the context for preferences, toasts, inflation and the
        // intents started from row buttons.
        mActivity = getActivity();
        mChnlAdapter = new ChannelAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(MyApplication.getMyApplication(), LinearLayoutManager.VERTICAL, false);

        list_video.setLayoutManager(manager);
        list_video.setNestedScrollingEnabled(false);
        list_video.addItemDecoration(new SpacesItemDecoration(25, 15));
        // The adapter is attached before any data arrives, so the list shows no rows until
        // initData's reply sets hkCameraInfos and notifies it.
        list_video.setAdapter(mChnlAdapter);

        initData();
    }

    private void initData() {
        // Both values are read from SharedPreferences, and the casts assume they were stored as
        // Strings.
        String baseUrl = (String) SharedPreferencesUtils.getParam(mActivity, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(mActivity, "accessToken", "");

        String languageStr;
        // Only LANGUAGE_EN sends "english" in both language headers; every other language type
        // sends "chinese".
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        // The GET goes to baseUrl + "/getHKCameraList", with the token as the raw Authorization
        // value and the site id as the fSubid query parameter.
        OkHttpUtils.get().url(baseUrl + "/getHKCameraList")
                .addHeader("Authorization", token)
                .addHeader("response-lang", languageStr)
                .addHeader("Response-Msg", languageStr)
                .addParams("fSubid", Consts.fSubid)
                .build()
                .execute(new DialogStringCallback(mActivity) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure only a toast is shown, and the list keeps
                        // whatever it held before.
                        Toast.makeText(mActivity, R.string.call_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The user may have left before the reply: the views are unbound then.
                        if (null == linearLayout) return;
                        try {
                            // The status is compared as a string. If the "code" key is absent,
                            // getString returns null and equals throws, which the
                            // NullPointerException handler below only logs.
                            JSONObject jsonObject = JSON.parseObject(response);
                            String code = jsonObject.getString("code");
                            if (code.equals("200")) {

                                //获取成功
                                hkCameraInfos = JSON.parseArray(jsonObject.getString("data"), HKCameraInfo.class);
                                // A non-empty list only needs a refresh because the adapter reads
                                // hkCameraInfos directly. An empty list replaces all children of
                                // the root container, including the RecyclerView, with the empty
                                // view.
                                if (hkCameraInfos.size() > 0)
                                    mChnlAdapter.notifyDataSetChanged();
                                else {//没有信息
                                    final View view = LayoutInflater.from(mActivity).inflate(R.layout.empty_view, null);
                                    QMUIEmptyView emptyView = view.findViewById(R.id.emptyView);
                                    emptyView.show(getResources().getString(R.string.no_play), "");
                                    if (null != mActivity) {
                                        // The container swap is posted to the UI thread because it
                                        // changes the view hierarchy.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                linearLayout.removeAllViews();
                                                linearLayout.addView(view);
                                            }
                                        });
                                    }
                                }
                            } else if (code.equals("5000")) {
                                // Code "5000" carries its detail in data.stackTrace, which is
                                // passed on to the tip dialog.
                                String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                                CodeUtil.showCodeTip(mActivity, code, errorStr);
                            } else {
                                // Any other code shows the server's msg when it is non-empty, and
                                // otherwise falls back to a generic tip for that code.
                                String msg = jsonObject.getString("msg");
                                if (msg != null && !msg.isEmpty()) {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    CodeUtil.showCodeTip(mActivity, code, "");
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON gets a tip labelled with the exception
                            // name.
                            CodeUtil.showCodeTip(mActivity, "JSONException", "");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // Missing fields such as "code" or, for 5000, "data" end up here and
                            // are only logged, so no message is shown to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Reads the outer hkCameraInfos field rather than holding its own copy, so it must be notified
     * whenever that field is replaced.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_videoitem, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {

            if (viewholder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewholder;
                // The camera is stored on the holder so that the click listeners, which are
                // replaced on every bind, read the camera currently bound to that row.
                holder.mInfo = hkCameraInfos.get(position);

                holder.mChannelName.setText(holder.mInfo.getfCameraname());

                holder.mLiveVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, PreviewActivity.class);
                        // The camera's index code and name are passed as extras under the keys
                        // "cameraIndexCode" and "cameraName".
                        intent.putExtra("cameraIndexCode", holder.mInfo.getfCameraindexcode());
                        intent.putExtra("cameraName", holder.mInfo.getfCameraname());
                        startActivity(intent);
                    }
                });

                holder.mLocalVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, PlaybackActivity.class);
                        intent.putExtra("cameraIndexCode", holder.mInfo.getfCameraindexcode());
                        intent.putExtra("cameraName", holder.mInfo.getfCameraname());
                        startActivity(intent);

                    }
                });
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids follow list order rather than camera identity.
            return position;
        }

        @Override
        public int getItemCount() {
            return hkCameraInfos != null ? hkCameraInfos.size() : 0;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, and the null check in onResponse relies on this.
        unbinder.unbind();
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
    }


    /**
     * Looks up each row's views once at creation, so binding only sets the text and click
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mChannelName;
        View mBgDevice;
        Button mLiveVideo;
        Button mLocalVideo;
        HKCameraInfo mInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            mChannelName = itemView.findViewById(R.id.list_channel_name);
            mBgDevice = itemView.findViewById(R.id.list_bg_device);
            mLiveVideo = itemView.findViewById(R.id.list_device_livevideo);
            mLocalVideo = itemView.findViewById(R.id.list_device_localvideo);
        }
    }

    /**
     * Plain factory: it takes no arguments, and all data is loaded later in onActivityCreated.
     */
    public static HKVideoFragment newInstance() {
        return new HKVideoFragment();
    }
}
