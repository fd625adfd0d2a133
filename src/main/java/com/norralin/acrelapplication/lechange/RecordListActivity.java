package com.norralin.acrelapplication.lechange;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lechange.demo.business.Business;
import com.norralin.acrelapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Local recordings of one Lechange channel (extras UUID, TYPE 2, MEDIA_TITLE from LechangeFragment):
 * the channel as in MediaPlayActivity, with the channel's record list from the Lechange client in
 * place of the play window.
 */
public class RecordListActivity extends MediaPlayActivity {

    @Override
    protected void showScreen() {
        findViewById(R.id.lcPlayWindow).setVisibility(View.GONE);
        final ListView list = findViewById(R.id.lcRecordList);
        list.setEmptyView(findViewById(R.id.lcEmpty));
        Business.getInstance().queryLocalRecordList(uuid, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Business.RetObject ret = (Business.RetObject) msg.obj;
                if (msg.what == 0) {
                    list.setAdapter(new ArrayAdapter<>(RecordListActivity.this, android.R.layout.simple_list_item_1, (List<?>) ret.resp));
                } else {
                    list.setAdapter(new ArrayAdapter<>(RecordListActivity.this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
                    Toast.makeText(RecordListActivity.this, ret.mMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
