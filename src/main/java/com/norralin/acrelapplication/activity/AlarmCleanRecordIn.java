package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Alarm-clearing record detail page: Bundle loadUrl (with menuId) from AlarmCleanRecordActivity,
 * under versionURL2.
 */
public class AlarmCleanRecordIn extends ServerPageActivity {
    public AlarmCleanRecordIn() {
        super(R.layout.activity_userreport, "loadUrl", null, "loadUrl");
    }
}
