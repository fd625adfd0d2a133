/*
 * Binds SubInfo entries to RecyclerView grid cells that show an icon, a name and a value. The icon
 * address is built from shared preferences: ipAddress, or BaseIpAddress when that is empty, then
 * iconUrl, then the entry's icon path. Values for the measurement and gateway codes may hold two
 * parts split by ";". Other codes show their value in red, and an empty value shows a red "--".
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.SubInfo;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class GridRecAdapter extends RecyclerView.Adapter<GridRecAdapter.ViewHolder> {
    private Context mContext;

    private List<SubInfo> mList;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item, null);
        GridRecAdapter.ViewHolder viewHolder = new GridRecAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid instead of an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHoler, int i) {
        SubInfo homeMenuB = mList.get(i);
        String ipAddress = (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
        // When ipAddress is unset or empty, the BaseIpAddress preference serves as the base
        // instead.
        if (TextUtils.isEmpty(ipAddress)){
            ipAddress= (String) SharedPreferencesUtils.getParam(mContext,"BaseIpAddress","");
        }
        String iconUrl = (String) SharedPreferencesUtils.getParam(mContext,"iconUrl","");
        Glide.with(mContext).load(ipAddress+"/"+iconUrl+"/"+homeMenuB.getfIconurl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHoler.logo);
        viewHoler.tv_name.setText(homeMenuB.getfMenuname());
        // This covers both null and "", and unlike GridAdapter it leaves the entry's value
        // unchanged.
        if (TextUtils.isEmpty(homeMenuB.getValue()))
        {
            String s ="--" +"</font>" +" "+homeMenuB.getUnit();
            viewHoler.tv_value.setText(Html.fromHtml("<font color='#FF0000'>"+ s ));
        }else {
            if (homeMenuB.getfCode().equals("measurement")||homeMenuB.getfCode().equals("gateway")){
                // For example, "5;20" with unit "A" renders 20(5)A, with the part before ";" in
                // red. A value without ";" is shown as it is, e.g. "20" gives 20A.
                String[] s = homeMenuB.getValue().split(";");
                String str = (s.length < 2 ? s[0] : s[1] + "<font color='#FF0000'>(" + s[0] + ")</font>") + homeMenuB.getUnit();
                viewHoler.tv_value.setText(Html.fromHtml(str));
            }else {
                    String value= homeMenuB.getValue();
                    // The font tag closes before the unit. For example, value "12" with unit "kWh"
                    // shows a red 12 followed by a plain " kWh".
                    String s = value + "</font>" +" "+homeMenuB.getUnit();
                    viewHoler.tv_value.setText(Html.fromHtml("<font color='#FF0000'>"+ s ));

            }
        }

    }

    /**
     * Keeps the caller's list itself, not a copy, and reads it on each count and bind.
     */
    public GridRecAdapter(Context mContext, List<SubInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Finds the three views once per holder instead of on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView logo;
        TextView tv_name;
        TextView tv_value;

        public ViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.grid_image);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_value = itemView.findViewById(R.id.tv_val);
        }

    }
}
