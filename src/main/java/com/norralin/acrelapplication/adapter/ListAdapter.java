/*
 * Lists cameras in a ListView, with each row holding a name, an EZUIPlayer, and play and playback
 * buttons. The constructor hands the access token to EZUIKit. Rows are inflated once and reused
 * through a tagged holder, and every bind gives the player a fresh loading spinner and new click
 * handlers for the current item. The play button steps the player according to its status code,
 * and the playback button opens PlayBackActivity.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.ListVideoItem;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.video.PlayBackActivity;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;

import java.util.List;

public class ListAdapter extends BaseAdapter {

    private Context mContext;

    private List<ListVideoItem> mList;

    private String token;


    public ListAdapter(Context mContext, List<ListVideoItem> list,String token) {
        this.mContext = mContext;
        this.mList = list;
        this.token = token;
        // setAccessToken is called on the class, so the token applies to the kit as a whole, not
        // just to this adapter.
        EZUIKit.setAccessToken(token);

    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return mList == null ? 0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_video, null);

            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.video_name);
            viewHolder.playBtn = convertView.findViewById(R.id.play_btn);
            viewHolder.playBackBtn = convertView.findViewById(R.id.playback_btn);
            viewHolder.ezuiPlayer = convertView.findViewById(R.id.player_ui);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // The recycled row may still hold the previous item's stream, so its player starts over.
            viewHolder.ezuiPlayer.releasePlayer();
            viewHolder.playBtn.setText(R.string.string_start_play);
        }
        ListVideoItem item = (ListVideoItem) getItem(position);
        viewHolder.name.setText(item.getfVideoname());

        // Each bind hands the player a new spinner from initProgressBar.
        viewHolder.ezuiPlayer.setLoadingView(initProgressBar());
        // The handler captures this bind's item and holder, so a recycled row acts on its current
        // item.
        viewHolder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击过于频繁
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                // Without an fHighurl value, the tap does nothing.
                if(TextUtils.isEmpty(item.getfHighurl())){
                    return;
                }else {

                    // Status 3 stops playback and resets the label, and 2 resumes and shows the
                    // stop label. Status 0 first sets the address and then starts. Any other
                    // status leaves the tap without effect.
                    if (viewHolder.ezuiPlayer.getStatus() == 3) {
                        viewHolder.playBtn.setText(R.string.string_start_play);

                        //暂停播放
                        viewHolder.ezuiPlayer.stopPlay();
                    } else if (viewHolder.ezuiPlayer.getStatus() == 2) {
                        viewHolder.playBtn.setText(R.string.string_stop_play);

                        //开始播放
                        viewHolder.ezuiPlayer.startPlay();
                    } else if (viewHolder.ezuiPlayer.getStatus() == 0) {
                        //开始播放
                        viewHolder.ezuiPlayer.setUrl(item.getfHighurl());
                        // The address is set before startPlay so the player opens this item's
                        // stream.
                        viewHolder.ezuiPlayer.startPlay();
                        viewHolder.playBtn.setText(R.string.string_stop_play);

                    }
                }

            }
        });
        viewHolder.playBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                // Passes the key string, this adapter's token and the item's playback address to
                // the playback screen.
                PlayBackActivity.startPlayBackActivity(mContext,"YOUR_EZVIZ_APP_KEY",
                        token,item.getfPlaybackurl());
            }
        });


        return convertView;
    }


    class ViewHolder{
        private TextView name;
        private Button playBtn;
        private Button playBackBtn;
        private EZUIPlayer ezuiPlayer;
    }

    /**
     * Builds a wrap-content spinner that is centred by a RelativeLayout rule and drawn with the
     * progress drawable.
     */
    private ProgressBar initProgressBar() {
        ProgressBar mProgressBar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress));
        mProgressBar.setLayoutParams(lp);
        return mProgressBar;
    }

}
