/*
 * Turns a list of MenuItem into grid cells, each showing an icon loaded with Glide and the menu
 * name. The icon address is rebuilt for every cell from three saved preferences plus the item's
 * icon file, so a changed preference shows on the next redraw. Items are looked up by position in
 * the list given to the constructor, which is kept as given, not copied.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * The child menus of a station function group as a grid of icons with names (same cell as the
 * home grid).
 */
public class ListGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MenuItem> mList;

    public ListGridAdapter(Context context, List<MenuItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return mList == null ? 0 : mList.size();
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
        // A recycled cell is reused when one is given; newhome_item is inflated only for new
        // cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.newhome_item, parent, false);
        }
        ImageView logo = convertView.findViewById(R.id.home_image);
        TextView name = convertView.findViewById(R.id.home_text);
        MenuItem item = mList.get(position);
        String ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "ipAddress", "");
        // When ipAddress is null or empty, BaseIpAddress is used instead.
        if (ipAddress == null || "".equals(ipAddress)) {
            ipAddress = (String) SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");
        }
        String iconUrl = (String) SharedPreferencesUtils.getParam(mContext, "iconUrl", "");
        Glide.with(mContext)
                .load(ipAddress + "/" + iconUrl + "/" + item.getfIconurl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(logo);
        name.setText(item.getfMenuname());
        return convertView;
    }
}
