/*
 * Shows one page per menu item passed in the intent, with a tab bar above. A page is a native
 * video fragment chosen by the item's code, or otherwise a web page. onCreate reads the extras,
 * initTopbar sets the title and back button, and initPages adds fragments and tabs in the same
 * loop, so tab i is always page i. The pager opens on the item whose menu id matches the
 * "baseMenu" extra.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.NoScrollViewPager;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.norralin.acrelapplication.entity.MenuItem;
import com.norralin.acrelapplication.fragment.RtspFragment;
import com.norralin.acrelapplication.fragment.VideoFragment;
import com.norralin.acrelapplication.fragment.WebviewFragment;
import com.norralin.acrelapplication.hkvideo.HKVideoFragment;
import com.norralin.acrelapplication.lechange.LechangeFragment;
import com.norralin.acrelapplication.util.MyPagerAdpter;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITabSegment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends BaseActivity {
    @BindView(R.id.topbar_menu)
    QMUITopBarLayout topBar;
    @BindView(R.id.contentViewPager)
    NoScrollViewPager pager;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    private List<MenuItem> baseMenus;
    private MenuItem baseMenu;
    private List<Fragment> fragments;
    private String getTopbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fitviewpager_layout);
        ButterKnife.bind(this);

        QMUIStatusBarHelper.translucent(this); //透明状态栏
        Intent intent = getIntent();
        baseMenu = (MenuItem) intent.getSerializableExtra("baseMenu");
        baseMenus = (List<MenuItem>) intent.getSerializableExtra("baseMenus");
        getTopbar = intent.getStringExtra("topbarGet");
        initTopbar();
        initPages();
    }

    private void initTopbar() {
        // The title defaults to Consts.fSubname and is replaced by the "topbarGet" extra only when
        // that is non-empty.
        topBar.setTitle(Consts.fSubname);
        if (!TextUtils.isEmpty(getTopbar)) {
            topBar.setTitle(getTopbar);
        }
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initPages(){
        // A value of 0 sends the web-page branch below to the server address rather than the
        // bundled assets.
        Consts.isDebug = 0;
        fragments = new ArrayList<>();
        int selectNum = 0;
        // num starts at -1 and is raised at the top of each pass, so it equals the current item's
        // index. selectNum stays 0 when no id matches.
        int num = -1;
        String ipStr = (String) SharedPreferencesUtils.getParam(ViewPagerActivity.this, "BaseIpAddress", "");
        // baseMenus, baseMenu and each item's code and menu id must be non-null, or this loop
        // throws.
        for(MenuItem menuItem:baseMenus){
            num++;
            if(menuItem.getfCode().equals("videoPlay")){
                fragments.add(VideoFragment.newInstance());
            }else if(menuItem.getfCode().equals("lcVideo")){
                fragments.add(LechangeFragment.newInstance());
            }else if(menuItem.getfCode().equals("HikVideo")){
                fragments.add(HKVideoFragment.newInstance());
            }else if(menuItem.getfCode().equals("RtspVideo")){
                fragments.add(RtspFragment.newInstance());
            }else{
                String versionURL = (String) SharedPreferencesUtils.getParam(ViewPagerActivity.this, "versionURL", "");
                if(Consts.isDebug == 0){
                    // The page URL joins three parts with slashes: ipStr A, versionURL B and
                    // action URL C give "A/B/C". An empty versionURL gives "A//C".
                    fragments.add(WebviewFragment.newInstance(ipStr+"/"+versionURL+"/"+menuItem.getfActionurl()));
                } else {
                    fragments.add(WebviewFragment.newInstance("file:///android_asset/assets/" + menuItem.getfActionurl()));
                }
            }
            mTabSegment.addTab(new QMUITabSegment.Tab(menuItem.getfMenuname()));
            // If several items share the menu id, the last one wins.
            if(baseMenu.getfMenuid().equals(menuItem.getfMenuid())){
                selectNum = num;
            }
        }

        // With this behaviour, only the visible page is resumed; the other pages stop at STARTED.
        pager.setAdapter(new MyPagerAdpter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,fragments));
        // Jumps straight to the chosen page, with no scroll animation.
        pager.setCurrentItem(selectNum, false);
        // 20 dp is used both as the gap between tabs and as the left and right padding.
        int space = QMUIDisplayHelper.dp2px(this, 20);
        mTabSegment.setHasIndicator(true);
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setDefaultNormalColor(getResources().getColor(R.color.app_color_black));
        mTabSegment.setDefaultSelectedColor(getResources().getColor(R.color.app_color_blue));

        // Passing false keeps the tabs added in the loop instead of rebuilding them from the
        // adapter's page titles.
        mTabSegment.setupWithViewPager(pager, false);
        mTabSegment.setPadding(space, 0, space, 0);
    }

}
