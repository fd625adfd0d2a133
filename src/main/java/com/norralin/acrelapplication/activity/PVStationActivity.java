package com.norralin.acrelapplication.activity;

import android.os.Bundle;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.fragment.PVStationFragment;

/**
 * PV station page from the home grid (codes 363/364; extras actionUrl, menuId): hosts the PV tab's
 * PVStationFragment (page under versionURL4). There is no bottom bar here to show or hide.
 */
public class PVStationActivity extends BaseActivity implements PVStationFragment.BottomNavigationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvstation);
        if (savedInstanceState == null) {
            String menuId = getIntent().getStringExtra("menuId");
            int id = menuId != null && menuId.matches("\\d+") ? Integer.parseInt(menuId) : 0;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pvStationContent, PVStationFragment.newInstance(id, null, getIntent().getStringExtra("actionUrl")))
                    .commit();
        }
    }

    @Override
    public void showBottomNavigation() {
    }

    @Override
    public void hideBottomNavigation() {
    }
}
