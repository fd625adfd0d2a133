package com.norralin.acrelapplication.activity;

import com.norralin.acrelapplication.R;

/**
 * Defect detail page: Bundle loadUrl from DefectManagementActivity, under versionURL2.
 */
public class DefectActivityIn extends ServerPageActivity {
    public DefectActivityIn() {
        super(R.layout.activity_defect, "loadUrl", null, "loadUrl");
    }
}
