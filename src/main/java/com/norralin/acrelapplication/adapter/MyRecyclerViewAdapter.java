/*
 * Shows RootMenu rows, each with an icon, a name and a grid of its MenuItem nodes, and opens
 * ViewPagerActivity for a chosen menu. onCreateViewHolder inflates list_item and ViewHolder caches
 * its views. onBindViewHolder fills them and wires a title click and a grid click, and both clicks
 * pass the "baseMenu" and "baseMenus" extras. add and refresh change the caller's own list, then
 * notify the RecyclerView.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.activity.ViewPagerActivity;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.entity.RootMenu;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.view.MyGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.Serializable;
import java.util.List;

/**
 * @class: MyRecyclerViewAdapter
 * @descrip: RecyclerView的适配器
 **/
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<RootMenu> mList;

    public MyRecyclerViewAdapter(Context context, List<RootMenu> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Uses the holder's current adapter position instead of the position argument, which can
        // be stale after inserts made without a rebind.
        final RootMenu item = mList.get(holder.getAdapterPosition());
        // Prefers the "ipAddress" preference and falls back to "BaseIpAddress" when it is null or
        // empty.
        String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        if (ipAddress == null || "".equals(ipAddress)) {
            ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");
        }
        String iconUrl = (String) SharedPreferencesUtils.getParam(mContext, "iconUrl", "");
        // Joins the host, the "iconUrl" preference and the item's icon name with slashes, e.g.
        // "h", "icons" and "a.png" give "h/icons/a.png".
        Glide.with(mContext)
                .load(ipAddress + "/" + iconUrl + "/" + item.getfIconurl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.logo);
        holder.tv_name.setText(item.getfMenuname());

        /***************一级目录点击，打开该目录下的第一个菜单*******************/
        holder.list_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当快速点击时候不执行方法
                if (FastClickUtil.isFastClick(v, 500))
                    return;

                Intent in = new Intent(mContext, ViewPagerActivity.class);
                List<MenuItem> BaseMenus = item.getNodes();
                // With no child nodes a new empty MenuItem is sent as "baseMenu", so the activity
                // still gets both extras; otherwise the first node is sent.
                MenuItem BaseMenu = new MenuItem();
                if (BaseMenus.size() > 0) {
                    BaseMenu = item.getNodes().get(0);
                }
                in.putExtra("baseMenu", BaseMenu);
                in.putExtra("baseMenus", (Serializable) BaseMenus);
                mContext.startActivity(in);
            }
        });

        // A fresh grid adapter on every bind makes a recycled row show the nodes of the item now
        // bound to it.
        holder.myGridView.setAdapter(new ListGridAdapter(mContext, item.getNodes()));
        holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 当快速点击时候不执行方法
                if (FastClickUtil.isFastClick(view, 500))
                    return;
                // Positions at or past the node count are ignored, which keeps get(position) in
                // range.
                if(position < item.getNodes().size()){
                    Intent in = new Intent(mContext, ViewPagerActivity.class);
                    List<MenuItem> BaseMenus = item.getNodes();
                    MenuItem BaseMenu = item.getNodes().get(position);
                    in.putExtra("baseMenu", BaseMenu);
                    in.putExtra("baseMenus", (Serializable) BaseMenus);
                    mContext.startActivity(in);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    /**
     * Holds the four views of one list_item row, looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView tv_name;
        LinearLayout list_title;
        MyGridView myGridView;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.list_image);
            tv_name = itemView.findViewById(R.id.list_tv);
            list_title = itemView.findViewById(R.id.list_title);
            myGridView = itemView.findViewById(R.id.list_grid);

        }
    }

    /**
     * Appends and announces just the new range, e.g. 3 rows plus 2 new ones inserts positions 3
     * and 4.
     */
    public void add(List<RootMenu> addMessageList) {
        // 增加数据
        int position = mList.size();
        mList.addAll(position, addMessageList);
        notifyItemRangeInserted(position, addMessageList.size());
    }

    /**
     * Empties and refills the same list object, then redraws every row because the size may
     * change.
     */
    public void refresh(List<RootMenu> newList) {
        // 移除数据
        mList.removeAll(mList);
        mList.addAll(newList);

        notifyDataSetChanged();
    }

}
