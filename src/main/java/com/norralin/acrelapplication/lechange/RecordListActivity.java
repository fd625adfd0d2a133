package com.norralin.acrelapplication.lechange;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norralin.acrelapplication.R;

import java.util.ArrayList;

/**
 * Local recordings of one Lechange channel (extras UUID, TYPE 2, MEDIA_TITLE from LechangeFragment):
 * the channel as in MediaPlayActivity, with a record list in place of the play window. The
 * Lechange client here offers no record query, so the list stays empty.
 */
public class RecordListActivity extends MediaPlayActivity {

    @Override
    protected void showScreen() {
        findViewById(R.id.lcPlayWindow).setVisibility(View.GONE);
        ListView list = findViewById(R.id.lcRecordList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        list.setEmptyView(findViewById(R.id.lcEmpty));
    }
}
