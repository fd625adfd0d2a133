package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Defect list page (actionUrl under versionURL2); the page opens a defect in DefectActivityIn.
 */
public class DefectManagementActivity extends ServerPageActivity {
    public DefectManagementActivity() {
        super(R.layout.activity_defect, "actionUrl", DefectActivityIn.class, "loadUrl");
    }
}
