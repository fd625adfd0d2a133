/*
 * Builds each grid cell in code as a rounded grey TextView and binds it to one HKVideoItem from
 * the caller's list. Binding turns the clip's begin and end strings into local HH:mm text and
 * attaches a click that hands the item to the registered listener.
 */
package com.norralin.acrelapplication.hkvideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hikvision.open.app.CalendarUtil;
import com.norralin.acrelapplication.entity.HKVideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The day's recorded clips of a camera as a grid of "HH:mm–HH:mm" cells; a tap plays the clip.
 */
public class HKGridAdapter extends RecyclerView.Adapter<HKGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(HKVideoItem item);
    }

    private final Context mContext;
    /**
     * Holds the caller's list itself, not a copy; changes to it show only after the caller
     * notifies the adapter.
     */
    private final List<HKVideoItem> mList;
    private OnItemClickListener onItemClickListener;
    /**
     * Formats in the device's default time zone and locale; one instance is shared by all cells.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public HKGridAdapter(Context context, List<HKVideoItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // 8dp in pixels: at density 2, pad is 16, which gives 8px margins and an 8px corner
        // radius.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        textView.setLayoutParams(params);
        textView.setPadding(pad, pad, pad, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#EEEEEE"));
        bg.setCornerRadius(pad / 2f);
        textView.setBackground(bg);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HKVideoItem item = mList.get(position);
        holder.textView.setText(format(item.getBeginTime()) + "-" + format(item.getEndTime()));
        // The listener is read at click time, so one set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    private String format(String isoTime) {
        // A time that CalendarUtil cannot turn into a positive millisecond value is shown as the
        // raw string, and a null input shows as the text null.
        long time = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToLong(isoTime);
        return time > 0 ? timeFormat.format(new Date(time)) : String.valueOf(isoTime);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
