/*
 * Shows one Lechange channel by the UUID extra, sets the top bar title and a back button, and lets
 * showScreen decide which part of the shared layout to hide. It then sends the same main-thread
 * handler to three list requests (own, shared and authorized channels). Replies arrive in any
 * order; each is scanned for a ChannelInfo whose uuid equals the extra, and the first match in a
 * reply sets the name label.
 */
package com.norralin.acrelapplication.lechange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lechange.demo.business.Business;
import com.lechange.demo.business.entity.ChannelInfo;
import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

/**
 * Live view of one Lechange channel (extras UUID, TYPE 1, MEDIA_TITLE string id from
 * LechangeFragment). The channel is looked up in the account's own, shared and authorized channel
 * lists; its name is shown over the play window.
 */
public class MediaPlayActivity extends BaseActivity {
    protected String uuid;
    protected TextView channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lcplay);
        uuid = getIntent().getStringExtra("UUID");
        QMUITopBarLayout topBar = findViewById(R.id.topbar_lcPlay);
        // Without a MEDIA_TITLE extra the title falls back to live_play_name.
        topBar.setTitle(getIntent().getIntExtra("MEDIA_TITLE", R.string.live_play_name));
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        channelName = findViewById(R.id.lcChannelName);
        // Runs after uuid and channelName are set, because an override such as
        // RecordListActivity's reads uuid.
        showScreen();
        Handler lookUp = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 with a List response is scanned; any other reply falls through to
                // the fallback text below.
                if (msg.what == 0 && ((Business.RetObject) msg.obj).resp instanceof List) {
                    for (Object o : (List<?>) ((Business.RetObject) msg.obj).resp) {
                        if (o instanceof ChannelInfo && ((ChannelInfo) o).getUuid() != null
                                && ((ChannelInfo) o).getUuid().equals(uuid)) {
                            channelName.setText(((ChannelInfo) o).getName());
                            return;
                        }
                    }
                }
                // The fallback is written only while the label is empty, so a reply without a
                // match cannot erase a name set by an earlier reply; a later matching reply still
                // replaces the fallback.
                if (channelName.length() == 0) {
                    channelName.setText(R.string.no_deviceinfo);
                }
            }
        };
        Business.getInstance().getChannelList(lookUp);
        Business.getInstance().getSharedDeviceList(lookUp);
        Business.getInstance().getBeAuthDeviceList(lookUp);
    }

    /**
     * Live view shows the play window; the record list hides it.
     */
    protected void showScreen() {
        findViewById(R.id.lcRecordList).setVisibility(View.GONE);
    }
}
