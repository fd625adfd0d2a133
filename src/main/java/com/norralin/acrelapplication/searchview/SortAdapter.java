/*
 * Adapts a list of SortModel rows to a ListView and acts as a SectionIndexer keyed by the first
 * character of each row's sort letter. Rows are built in code once per recycled view and their
 * three TextViews kept in a ViewHolder tag. getView asks getSectionForPosition and
 * getPositionForSection whether the row is the first of its letter and shows the letter header
 * only then, so rows with the same letter must be adjacent, as sorting by PinyinComparator gives.
 * updateListView swaps in a new list and redraws.
 */
package com.norralin.acrelapplication.searchview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * The station list sorted by letter: each row shows the station name and address, and the first
 * row of each letter carries the letter as a header.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Held by reference and read directly by every method; replaced only through updateListView.
     */
    private List<SortModel> list;
    private final Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /** Shows a new list (the filter result). */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when the list is filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when there is no recycled view to reuse; the tag carries its
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(12);
            holder.letter = new TextView(mContext);
            holder.letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.letter.setTextColor(Color.parseColor("#01ADA8"));
            holder.letter.setPadding(pad, dp(4), pad, dp(4));
            holder.name = new TextView(mContext);
            holder.name.setTextColor(Color.parseColor("#222222"));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setPadding(pad, pad, pad, 0);
            holder.address = new TextView(mContext);
            holder.address.setTextColor(Color.parseColor("#888888"));
            holder.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.address.setPadding(pad, dp(2), pad, pad);
            row.addView(holder.letter);
            row.addView(holder.name);
            row.addView(holder.address);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its section, e.g. rows "A","A","B" give
        // headers at positions 0 and 2.
        if (position == getPositionForSection(section)) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(model.getSortLetters());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(model.getSubAndAddress().getfSubname());
        String address = model.getSubAndAddress().getfAddress();
        holder.address.setText(address == null ? "" : address);
        // A null or empty address hides its line, so the row holds just the name.
        holder.address.setVisibility(address == null || address.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /** The first character of the row's sort letter. */
    @Override
    public int getSectionForPosition(int position) {
        // The section is the character code, e.g. "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /** The first row whose sort letter starts with section, or -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Scans from the top on each call, e.g. section 66 returns the first row whose
            // upper-cased sort letter starts with 'B'; getView calls this for every row it binds.
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Converts dp to whole pixels for the context's density, dropping the fraction.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        TextView address;
    }
}
