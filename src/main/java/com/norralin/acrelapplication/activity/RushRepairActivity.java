package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Repair-record list page (actionUrl under versionURL2); the page opens a record in RushRepairIn.
 */
public class RushRepairActivity extends ServerPageActivity {
    public RushRepairActivity() {
        super(R.layout.activity_userreport, "actionUrl", RushRepairIn.class, "loadUrl");
    }
}
