// Stand-in for QMUI 1.x (not served here): popup holding a ListView over the given adapter.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class QMUIListPopup extends QMUIPopup {
    private final BaseAdapter adapter;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, direction);
        this.adapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setVerticalScrollBarEnabled(false);
        int height = maxHeight;
        if (adapter.getCount() > 0) {
            android.view.View item = adapter.getView(0, null, listView);
            item.measure(0, 0);
            int all = item.getMeasuredHeight() * adapter.getCount();
            if (all > 0) height = Math.min(maxHeight, all);
        }
        listView.setLayoutParams(generateLayoutParam(width, height));
        setContentView(listView);
    }
}
