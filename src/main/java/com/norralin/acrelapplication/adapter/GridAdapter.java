/*
 * Backs a grid of SubInfo entries for an AdapterView. Each cell shows an icon loaded with Glide, a
 * menu name, and a value whose format depends on the entry's code. Rows are inflated once and
 * reused through a ViewHolder stored in the view's tag. Icon addresses are rebuilt on every bind
 * from the ipAddress and iconUrl preferences plus the entry's icon path.
 */
package com.norralin.acrelapplication.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.SubInfo;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, so entries the caller changes appear the next time a cell is drawn.
     */
    private List<SubInfo> mList;

    public GridAdapter(Context context, List<SubInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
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
        ViewHolder viewHoler;
        // Only new rows are inflated and searched, because a recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);

            viewHoler = new ViewHolder();
            viewHoler.logo = convertView.findViewById(R.id.grid_image);
            viewHoler.tv_name = convertView.findViewById(R.id.tv_name);
            viewHoler.tv_value = convertView.findViewById(R.id.tv_val);

            convertView.setTag(viewHoler);

        } else {
            viewHoler = (ViewHolder) convertView.getTag();
        }
        SubInfo homeMenuB = mList.get(position);
        String ipAddress = (String) SharedPreferencesUtils.getParam(mContext,"ipAddress","");
        String iconUrl = (String) SharedPreferencesUtils.getParam(mContext,"iconUrl","");
        // The address is the two preferences and the entry's icon path joined by slashes, and it
        // is read again for every cell.
        Glide.with(mContext).load(ipAddress+"/"+iconUrl+"/"+homeMenuB.getfIconurl()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(viewHoler.logo);
        viewHoler.tv_name.setText(homeMenuB.getfMenuname());
        // A missing value is written back into the entry itself, so the format code below and
        // later binds see "0.00".
        if(homeMenuB.getValue()==null){
            homeMenuB.setValue("0.00");
        }
        // Values for these codes are expected as "a;b". For example, "2;10" with unit "kW" shows
        // 10(2)kW, with "(2)" in red. A value without ";" (such as the "0.00" default) is shown
        // as it is.
        if (homeMenuB.getfCode().equals("measurement")||homeMenuB.getfCode().equals("gateway")){
            String[] s = homeMenuB.getValue().split(";");
            String str = (s.length < 2 ? s[0] : s[1] + "<font color='#FF0000'>(" + s[0] + ")</font>") + homeMenuB.getUnit();
            viewHoler.tv_value.setText(Html.fromHtml(str));
        }else {
            if (homeMenuB.getfCode().equals("loadRate")){
                // Load rates are rounded to two decimals, so "87.456" becomes 87.46. A value that
                // is not a number makes Double.valueOf throw.
                String value= String.format("%.2f", Double.valueOf(homeMenuB.getValue()));
                // Closing the font tag before the space keeps only the number red. For example,
                // 87.46 with unit "%" shows a red 87.46 followed by a plain " %".
                String s = value + "</font>" +" "+homeMenuB.getUnit();
                 viewHoler.tv_value.setText(Html.fromHtml("<font color='#FF0000'>"+ s ));
            }else {
                String value= homeMenuB.getValue();
                 String s = value + "</font>" +" "+homeMenuB.getUnit();
                 viewHoler.tv_value.setText(Html.fromHtml("<font color='#FF0000'>"+ s ));
            }


        }

        return convertView;
    }


    /**
     * Caches the three views found in getView, so a reused row skips those lookups.
     */
    public static class ViewHolder{
        ImageView logo;
        TextView tv_name;
        TextView tv_value;
    }

}
