/*
 * Feeds a RecyclerView of HomeItem menu entries, each with an icon, a name and, for two codes, a
 * count badge. Binding picks a remote or bundled icon and sets the badge from counts held in
 * Consts. If a listener was set, binding also attaches a click handler that filters rapid taps,
 * reports the item and zeroes the shown badge. setList swaps the whole list and redraws every row.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.HomeItem;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomeGridAdapter  extends RecyclerView.Adapter<HomeGridAdapter.ViewHolder> {

    private Context mContext;

    private List<HomeItem> mList;

    public HomeGridAdapter(Context mContext, List<HomeItem> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.newhome_item, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        HomeItem homeMenuB = mList.get(i);
        String ipAddress = (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
        String iconUrl = (String) SharedPreferencesUtils.getParam(mContext,"iconUrl","");
        // With an icon path, the image comes from the preference-based address and falls back to
        // the entry's bundled picture on error. Without one, the bundled picture is loaded
        // directly and also serves as the placeholder and error image.
        if (!TextUtils.isEmpty(homeMenuB.getIconUrl())){
            Glide.with(mContext).load(ipAddress+"/"+iconUrl+"/"+homeMenuB.getIconUrl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(homeMenuB.getPic()).into(viewHolder.logo);
        }else {
            Glide.with(mContext).load(Integer.valueOf(homeMenuB.getPic())).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(homeMenuB.getPic()).error(homeMenuB.getPic()).into(viewHolder.logo);
        }

        viewHolder.tv_name.setText(homeMenuB.getName());
        // Code "347" shows Consts.showWorkNum and "360" shows Consts.showOrderNum. Every other
        // entry hides the badge, which matters because holders are reused across codes.
        if (homeMenuB.getfCode().equals("347")){
            viewHolder.badge.setBadgeNumber(Consts.showWorkNum);
        }else if(homeMenuB.getfCode().equals("360")){
            viewHolder.badge.setBadgeNumber(Consts.showOrderNum);
        }else {
            viewHolder.badge.hide(false);
        }
        // The listener is read at bind time, so rows bound before setOnItemClickListener have no
        // click handler until they are bound again.
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    //点击过于频繁
                    if (FastClickUtil.isFastClick(v, 500)) {
                        return;
                    }

                    onItemClickListener.onItemClick(homeMenuB);
                    // Only the visible badge is zeroed. The Consts counts are not changed here, so
                    // a rebind shows them again.
                    if (homeMenuB.getfCode().equals("347")||homeMenuB.getfCode().equals("360")) {
                        viewHolder.badge.setBadgeNumber(0);
                    }

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setOnItemClickListener(HomeGridAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private OnItemClickListener onItemClickListener;
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView logo;
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.home_image);
            tv_name = itemView.findViewById(R.id.home_text);
            // The badge attaches to the same image view as logo and is built from the application
            // context, not the row's context.
            badge =  new QBadgeView(MyApplication.getContext()).bindTarget(itemView.findViewById(R.id.home_image));
            badge.setBadgeGravity(Gravity.END|Gravity.TOP);
            badge.setBadgeTextSize(10,true);
        }
        Badge badge;
    }
    public interface OnItemClickListener {
        void onItemClick(HomeItem item);
    }

    public void setList(List<HomeItem> list){
        this.mList = list;
        notifyDataSetChanged();
    }
}
