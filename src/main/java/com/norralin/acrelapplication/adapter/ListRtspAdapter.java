/*
 * Shows RtspItem entries as RecyclerView rows, each with a name and a button that opens
 * VideoPlayerActivity for that item. The adapter keeps the caller's list and changes it in place.
 * add appends items and refresh replaces the contents, and each sends the matching change notice.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.VideoPlayerActivity;
import com.norralin.acrelapplication.entity.RtspItem;
import com.norralin.acrelapplication.util.FastClickUtil;

import java.util.List;

public class ListRtspAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    private List<RtspItem> mList;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_rtsp, null);
        RecyclerView.ViewHolder viewHolder = new ListRtspAdapter.MyViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Every holder comes from onCreateViewHolder as a MyViewHolder, so this check passes for
        // rows created here.
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            RtspItem item = mList.get(i);
            myViewHolder.name.setText(item.getfVideoname());
            myViewHolder.sayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击过于频繁
                    if (FastClickUtil.isFastClick(v, 500)) {
                        return;
                    }
                    // The item's name and fRtspurl are passed as the "titleName" and "videoUrl"
                    // extras.
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("titleName", item.getfVideoname());
                    intent.putExtra("videoUrl", item.getfRtspurl());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public ListRtspAdapter(Context mContext, List<RtspItem> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    public void add(List<RtspItem> addMessageList){
        // Inserting at the old size appends the items. For example, with 3 existing items and 2
        // new ones, the new items land at positions 3 and 4, and exactly that range is notified.
        int position = mList.size();
        mList.addAll(position,addMessageList);
        notifyItemRangeInserted(position, addMessageList.size());
    }

    public void refresh(List<RtspItem> newList){
        // Calling removeAll with the list itself empties it, so the caller's list object ends up
        // holding only newList's items.
        mList.removeAll(mList);
        mList.addAll(newList);
        notifyDataSetChanged();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        Button sayBtn;

        /**
         * Finds the name and button once per holder.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.video_name);
            sayBtn = itemView.findViewById(R.id.say_btn);
        }
    }
}
