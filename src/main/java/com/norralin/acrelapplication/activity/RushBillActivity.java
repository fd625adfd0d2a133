package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.EventBusCarrier;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Work-order list page (actionUrl under versionURL2). The page opens an order in RushBillActivityIn
 * (extra actionUrl) and reloads on refreshRushBill, which RushBillActivityIn posts.
 */
public class RushBillActivity extends ServerPageActivity {
    public RushBillActivity() {
        super(R.layout.activity_userreport, "actionUrl", RushBillActivityIn.class, "actionUrl");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        if ("refreshRushBill".equals(carrier.getEventType()) && webView != null) {
            webView.reload();
        }
    }
}
