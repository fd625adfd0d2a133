/*
 * Shows a list of camera channels: it fetches a video config from the app's backend, sets up the
 * Business singleton with the credentials in the reply, then loads three channel lists into one
 * shared list that a RecyclerView shows. The call order is fixed by the lifecycle: onCreateView
 * binds the views, onActivityCreated attaches the adapter and calls initData, and a successful
 * config reply calls loadChannelList. The config's VideoinfoList entries limit which owned and
 * shared channels are kept. Each row opens live playback or the record list, first asking for a
 * key on encrypted channels. Every asynchronous reply checks that the views are still bound before
 * touching them.
 */
package com.norralin.acrelapplication.lechange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lechange.demo.business.Business;
import com.lechange.demo.business.entity.ChannelInfo;
import com.lechange.demo.business.util.ImageHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LechangeFragment extends Fragment {
    /**
     * Set in onActivityCreated before initData runs; toasts, dialogs, inflaters and intents all
     * use it, so anything that calls into the network code must run after that point.
     */
    private Activity mActivity;
    /**
     * Passed to Business.init together with the app ID and secret taken from the config reply.
     */
    private String hostAddress = "openapi.lechange.cn:443";
    private ChannelAdapter mChnlAdapter;
    /**
     * Shared by the three list handlers and the adapter. It is null until loadChannelList creates
     * it, and getItemCount returns 0 in that case.
     */
    private List<ChannelInfo> mChannelInfoList;
    /**
     * Released in onDestroyView. ButterKnife's unbind sets the bound view fields to null, which is
     * what the null checks on linearLayout in the callbacks depend on.
     */
    private Unbinder unbinder;
    /**
     * Config entries pairing a device code (fLcvideokey) with a channel number (fLcchannelno).
     * When it is null, the owned and shared lists are used without filtering.
     */
    private JSONArray videoinfoList;
    @BindView(R.id.list_video)
    RecyclerView list_video;
    @BindView(R.id.rootContainer)
    LinearLayout linearLayout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_lcvideolist, container, false);
        // Binding happens before the view is returned, so list_video and linearLayout are set by
        // the time onActivityCreated uses them.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mChnlAdapter = new ChannelAdapter();
        // Vertical layout, not reversed, so the first channel in mChannelInfoList is at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getMyApplication(), LinearLayoutManager.VERTICAL, false);
        list_video.setLayoutManager(layoutManager);
        // The list does not dispatch nested scroll events to its parents.
        list_video.setNestedScrollingEnabled(false);
        list_video.addItemDecoration(new SpacesItemDecoration(25, 15));
        // The adapter is attached while mChannelInfoList is still null, so the list is empty until
        // a handler calls notifyDataSetChanged.
        list_video.setAdapter(mChnlAdapter);
        initData();
    }

    private void initData() {
        String baseUrl = (String) SharedPreferencesUtils.getParam(mActivity, "baseUrl", "");
        String token = (String) SharedPreferencesUtils.getParam(mActivity, "accessToken", "");
        String languageStr;
        // The same value goes into both language headers: English when the app language is
        // English, Chinese for any other setting.
        if (MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.LANGUAGE_EN) {
            languageStr = "english";
        } else {
            languageStr = "chinese";
        }
        // GET request with the saved access token as Authorization and the fSubid from Consts as
        // the only query parameter.
        OkHttpUtils.get().url(baseUrl + "/getLcVideoConfig").addHeader("Authorization", token).addHeader("response-lang", languageStr).addHeader("Response-Msg", languageStr).addParams("fSubid", Consts.fSubid).build().execute(new DialogStringCallback(mActivity) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mActivity, R.string.call_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                // The user may have left before the reply: the views are unbound then.
                if (linearLayout == null) return;
                // Any field missing from the reply surfaces as a NullPointerException from the
                // chained getters, which is caught below.
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String code = jsonObject.getString("code");
                    // The code is compared as a string. "200" is success, "5000" carries a server
                    // stack trace under data, and any other code shows the reply's msg, or a
                    // generic code tip when msg is empty.
                    if (code.equals("200")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        JSONObject setInfoJson = dataJson.getJSONObject("platformSetList");
                        String accessToken = setInfoJson.getString("accessToken");
                        String appID = setInfoJson.getString("lcAppID");
                        String appSecret = setInfoJson.getString("lcAppSecret");
                        // Stored before the credential check, so it is in place by the time
                        // loadChannelList's handlers filter against it.
                        videoinfoList = dataJson.getJSONArray("VideoinfoList");
                        // Without both an app ID and a secret, no channel request is made. The
                        // container's contents are replaced by an empty view that explains the key
                        // failure.
                        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(appSecret)) {
                            final LayoutInflater inflater = LayoutInflater.from(mActivity);
                            final View inflate = inflater.inflate(R.layout.empty_view, null);
                            QMUIEmptyView emptyView = inflate.findViewById(R.id.emptyView);
                            emptyView.show(getResources().getString(R.string.lcappkey_fail), getResources().getString(R.string.lcappkey_failtip));
                            // The activity may already be gone. The swap is posted with
                            // runOnUiThread because it changes the view tree.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        linearLayout.removeAllViews();
                                        linearLayout.addView(inflate);
                                    }
                                });
                            }
                        } else {
                            // The singleton is configured with host, app ID, secret and token
                            // before loadChannelList issues any request.
                            Business.getInstance().init(appID, appSecret, hostAddress);
                            Business.getInstance().setToken(accessToken);
                            loadChannelList();
                        }
                    } else if (code.equals("5000")) {
                        String errorStr = jsonObject.getJSONObject("data").getString("stackTrace");
                        CodeUtil.showCodeTip(mActivity, code, errorStr);
                    } else {
                        String msg = jsonObject.getString("msg");
                        if (msg != null && !msg.isEmpty()) {
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            CodeUtil.showCodeTip(mActivity, code, "");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply shows a code tip. A missing field only logs the exception
                    // and leaves the screen unchanged.
                    CodeUtil.showCodeTip(mActivity, "JSONException", "");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * mInfo is assigned on each bind and read again when a button is clicked, so the listeners
     * always act on the channel currently shown in that row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ChannelInfo mInfo;
        TextView mChannelName;
        View mBgDevice;

        Button mLiveVideo;
        Button mLocalVideo;

        LinearLayout mListShade;

        public ViewHolder(View itemView) {
            super(itemView);

            mChannelName = itemView.findViewById(R.id.list_channel_name);
            mBgDevice = itemView.findViewById(R.id.list_bg_device);

            mLiveVideo = itemView.findViewById(R.id.list_device_livevideo);
            mLocalVideo = itemView.findViewById(R.id.list_device_localvideo);

            mListShade = itemView.findViewById(R.id.list_shade);
        }
    }

    /**
     * Starts three requests whose handlers each append to the same fresh list. Rows appear in the
     * order the handlers run, and only the first handler can replace the list with the empty view.
     */
    private void loadChannelList() {
        mChannelInfoList = new ArrayList<ChannelInfo>();
        Business.getInstance().getChannelList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (linearLayout == null) return;
                // what == 0 means success and resp holds a list of ChannelInfo. On failure the
                // message from the RetObject is shown.
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    List<ChannelInfo> subChannels = new ArrayList<>();
                    List<ChannelInfo> channelInfos = (List<ChannelInfo>) retObject.resp;
                    // Filtering follows config order. Example: entries (A,1) and (B,0) against
                    // channels A/0, A/1 and B/0 keep A/1 and then B/0, and A/0 is dropped. A
                    // config entry repeated twice adds its channel twice, and an entry with no
                    // match adds nothing.
                    if (videoinfoList != null) {
                        for (int i = 0; i < videoinfoList.size(); i++) {
                            JSONObject jsonObject = videoinfoList.getJSONObject(i);
                            String videoKey = (String) jsonObject.get("fLcvideokey");
                            Integer channelNo = (Integer) jsonObject.get("fLcchannelno");
                            for (ChannelInfo channelInfo : channelInfos) {
                                if (channelInfo.getDeviceCode().equals(videoKey) && channelNo == channelInfo.getIndex()) {
                                    subChannels.add(channelInfo);
                                    // Only the first channel matching an entry is taken.
                                    break;
                                }
                            }
                        }
                    } else {
                        // With no config list, every owned channel is kept.
                        subChannels = channelInfos;
                    }
                    // Added even when empty. The size check that follows counts rows from all
                    // handlers that have run so far.
                    mChannelInfoList.addAll(subChannels);
                    // Only this handler swaps in the empty view. Shared and authorized lists that
                    // arrive later with channels put the list back into the container.
                    if (mChannelInfoList != null && mChannelInfoList.size() > 0) {
                        mChnlAdapter.notifyDataSetChanged();
                    } else {
                        final LayoutInflater inflater = LayoutInflater.from(mActivity);
                        final View view = inflater.inflate(R.layout.empty_view, null);
                        QMUIEmptyView emptyView = view.findViewById(R.id.emptyView);
                        emptyView.show(getResources().getString(R.string.no_play), "");
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    linearLayout.removeAllViews();
                                    linearLayout.addView(view);
                                }
                            });
                        }
                    }
                } else {
                    // Unlike the other two handlers, this failure toast uses the long duration.
                    Toast.makeText(mActivity, retObject.mMsg, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same filter as the owned list, but a null resp counts as a failure and shows the
        // message. A successful empty reply changes nothing.
        Business.getInstance().getSharedDeviceList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (linearLayout == null) return;
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                if (msg.what == 0 && retObject.resp != null) {
                    List<ChannelInfo> subChannels = new ArrayList<>();
                    List<ChannelInfo> channelInfos = (List<ChannelInfo>) retObject.resp;
                    if (videoinfoList != null) {
                        for (int i = 0; i < videoinfoList.size(); i++) {
                            JSONObject jsonObject = videoinfoList.getJSONObject(i);
                            String videoKey = (String) jsonObject.get("fLcvideokey");
                            Integer channelNo = (Integer) jsonObject.get("fLcchannelno");
                            for (ChannelInfo channelInfo : channelInfos) {
                                if (channelInfo.getDeviceCode().equals(videoKey) && channelNo == channelInfo.getIndex()) {
                                    subChannels.add(channelInfo);
                                    break;
                                }
                            }
                        }
                    } else {
                        subChannels = channelInfos;
                    }
                    mChannelInfoList.addAll(subChannels);
                    if (mChannelInfoList != null && mChannelInfoList.size() > 0) {
                        // The list has no parent only after the empty view has replaced it.
                        // Re-adding it when it already has a parent would throw, hence the check.
                        if (list_video.getParent() == null) {
                            linearLayout.removeAllViews();
                            linearLayout.addView(list_video);
                        }
                        mChnlAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mActivity, retObject.mMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
        System.out.println("devices");
        // Channels authorized to this account are appended as they are, without the VideoinfoList
        // filter.
        Business.getInstance().getBeAuthDeviceList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (linearLayout == null) return;
                Business.RetObject retObject = (Business.RetObject) msg.obj;
                if (msg.what == 0 && retObject.resp != null) {
                    mChannelInfoList.addAll((List<ChannelInfo>) retObject.resp);
                    if (mChannelInfoList != null && mChannelInfoList.size() > 0) {
                        if (list_video.getParent() == null) {
                            linearLayout.removeAllViews();
                            linearLayout.addView(list_video);
                        }
                        mChnlAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mActivity, retObject.mMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Reads mChannelInfoList directly rather than a copy, so every change to that list must be
     * followed by notifyDataSetChanged before the next layout pass.
     */
    private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ChannelAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so an id follows the slot, not the channel.
            return position;
        }

        @Override
        public int getItemCount() {
            return mChannelInfoList != null ? mChannelInfoList.size() : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lechange_videoitem, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
            if (viewholder instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) viewholder;
                // Listeners are replaced on every bind. They read holder.mInfo when clicked, and
                // it is assigned further down before any click can happen.
                holder.mLiveVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText et = new EditText(mActivity);
                        // encrypted channel without ability bit 0x1000: ask for the key first
                        if ((holder.mInfo.getAbility() & 0x00001000) == 0
                                && holder.mInfo.getEncryptMode() == 1) {
                            // With no key stored yet, a dialog collects one. Cancelling does
                            // nothing, and confirming stores the typed text and then opens
                            // playback.
                            if (holder.mInfo.getEncryptKey() == null) {
                                new AlertDialog.Builder(mActivity).setTitle(R.string.alarm_message_keyinput_dialog_title).setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The key is kept on the ChannelInfo held in the shared
                                        // list, so later clicks on this channel skip the dialog
                                        // and open playback directly.
                                        holder.mInfo.setEncryptKey(et.getText().toString());
                                        Intent intent = new Intent(mActivity, MediaPlayActivity.class);
                                        // The target activity finds the channel by UUID. TYPE 1
                                        // marks live play, and the title is passed as a string
                                        // resource id, not as text.
                                        intent.putExtra("UUID", holder.mInfo.getUuid());
                                        intent.putExtra("TYPE", 1);
                                        intent.putExtra("MEDIA_TITLE", R.string.live_play_name);
                                        // Started through the activity, so any result is delivered
                                        // to the activity and not to this fragment.
                                        mActivity.startActivityForResult(intent, 0);
                                    }
                                }).setNegativeButton(R.string.dialog_nagative, null).show();
                            } else {
                                Intent intent = new Intent(mActivity, MediaPlayActivity.class);
                                intent.putExtra("UUID", holder.mInfo.getUuid());
                                intent.putExtra("TYPE", 1);
                                intent.putExtra("MEDIA_TITLE", R.string.live_play_name);
                                mActivity.startActivityForResult(intent, 0);
                            }
                        } else {
                            Intent intent = new Intent(mActivity, MediaPlayActivity.class);
                            intent.putExtra("UUID", holder.mInfo.getUuid());
                            intent.putExtra("TYPE", 1);
                            intent.putExtra("MEDIA_TITLE", R.string.live_play_name);
                            mActivity.startActivityForResult(intent, 0);
                        }
                    }
                });
                // Same key gate as the live button, but it opens the record list with TYPE 2 and
                // expects no result.
                holder.mLocalVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText et = new EditText(mActivity);
                        if ((holder.mInfo.getAbility() & 0x00001000) == 0
                                && holder.mInfo.getEncryptMode() == 1) {
                            if (holder.mInfo.getEncryptKey() == null) {
                                new AlertDialog.Builder(mActivity).setTitle(R.string.alarm_message_keyinput_dialog_title).setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        holder.mInfo.setEncryptKey(et.getText().toString());
                                        Intent intent = new Intent(mActivity, RecordListActivity.class);
                                        intent.putExtra("UUID", holder.mInfo.getUuid());
                                        intent.putExtra("TYPE", 2);
                                        intent.putExtra("MEDIA_TITLE", R.string.local_records_name);
                                        mActivity.startActivity(intent);
                                    }
                                }).setNegativeButton(R.string.dialog_nagative, null).show();
                            } else {
                                Intent intent = new Intent(mActivity, RecordListActivity.class);
                                intent.putExtra("UUID", holder.mInfo.getUuid());
                                intent.putExtra("TYPE", 2);
                                intent.putExtra("MEDIA_TITLE", R.string.local_records_name);
                                mActivity.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(mActivity, RecordListActivity.class);
                            intent.putExtra("UUID", holder.mInfo.getUuid());
                            intent.putExtra("TYPE", 2);
                            intent.putExtra("MEDIA_TITLE", R.string.local_records_name);
                            mActivity.startActivity(intent);
                        }
                    }
                });
                holder.mInfo = mChannelInfoList.get(position);
                // The suffix uses the same test as the key gate but ignores whether a key is
                // already stored, so it stays after a key is entered.
                if (holder.mInfo.getEncryptMode() == 1 && (holder.mInfo.getAbility() & 0x00001000) == 0) {
                    holder.mChannelName.setText(holder.mInfo.getName() + " - Encrypt");
                } else {
                    holder.mChannelName.setText(holder.mInfo.getName());
                }
                // The default background is reset first, so a recycled row does not keep the
                // previous channel's image while a new one loads.
                holder.mBgDevice.setBackgroundResource(R.drawable.list_bg_device);
                if (holder.mInfo.getBackgroudImgURL() != null && holder.mInfo.getBackgroudImgURL().length() > 0) {
                    // The image comes back through this handler, and the device code is passed as
                    // both of the last two string arguments.
                    ImageHelper.loadCacheImage(holder.mInfo.getBackgroudImgURL(), holder.mInfo.getDeviceCode(), holder.mInfo.getDeviceCode(), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // msg.what must equal the hash of the URL the row currently shows. If
                            // the row was rebound to another channel before the load finished, the
                            // hashes differ and the image is dropped.
                            if (holder.mInfo.getBackgroudImgURL() != null && holder.mInfo.getBackgroudImgURL().hashCode() == msg.what && msg.obj != null) {
                                Drawable imgDrawable = (Drawable) msg.obj;
                                holder.mBgDevice.setBackgroundDrawable(imgDrawable);
                            }

                        }
                    });
                }
                // The shade covers the row for every state other than Online.
                if (holder.mInfo.getState() == ChannelInfo.ChannelState.Online)
                    holder.mListShade.setVisibility(View.GONE);
                else
                    holder.mListShade.setVisibility(View.VISIBLE);

                // Buttons are dimmed to half opacity while a key is still needed. After a key is
                // entered, the row only brightens on its next bind, because the dialog does not
                // notify the adapter.
                if (holder.mInfo.getEncryptMode() == 1
                        && holder.mInfo.getEncryptKey() == null
                        && (holder.mInfo.getAbility() & 0x00001000) == 0) {
                    holder.mLiveVideo.setAlpha(0.5f);
                    holder.mLocalVideo.setAlpha(0.5f);
                } else {

                    holder.mLiveVideo.setAlpha(1.0f);
                    holder.mLocalVideo.setAlpha(1.0f);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, so callbacks still pending return early at their
        // linearLayout checks.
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
     * Takes no arguments and sets no bundle. All data is fetched after the view is created.
     */
    public static LechangeFragment newInstance() {
        return new LechangeFragment();
    }


}
