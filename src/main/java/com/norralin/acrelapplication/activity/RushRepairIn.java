package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Repair-record detail page: Bundle loadUrl (with menuId) from RushRepairActivity, under versionURL2.
 */
public class RushRepairIn extends ServerPageActivity {
    public RushRepairIn() {
        super(R.layout.activity_userreport, "loadUrl", null, "loadUrl");
    }
}
