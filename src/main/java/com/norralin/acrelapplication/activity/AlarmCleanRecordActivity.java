package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Alarm-clearing record list page (actionUrl under versionURL2); the page opens a record in
 * AlarmCleanRecordIn.
 */
public class AlarmCleanRecordActivity extends ServerPageActivity {
    public AlarmCleanRecordActivity() {
        super(R.layout.activity_userreport, "actionUrl", AlarmCleanRecordIn.class, "loadUrl");
    }
}
