package com.norralin.acrelapplication.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks whether an app is installed and opens the installed map apps on a route to a place.
 */
public class GoToLocalAppUtil {

    private final Context mContext;

    public GoToLocalAppUtil(Context context) {
        this.mContext = context;
    }

    public boolean checkMapAppsIsExist(String packageName) {
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Amap route to (lat, lon) in its own (GCJ-02) coordinates. */
    public void openGaoDeMap(double lat, double lon, String address) {
        open("amapuri://route/plan/?sourceApplication=" + mContext.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(address) + "&dev=0&t=0", "com.autonavi.minimap");
    }

    /** Baidu map route to (lat, lon) in Baidu (BD-09) coordinates. */
    public void openBaiduMap(double lat, double lon, String address) {
        open("baidumap://map/direction?destination=latlng:" + lat + "," + lon + "|name:" + Uri.encode(address)
                + "&coord_type=bd09ll&mode=driving&src=" + mContext.getPackageName(), "com.baidu.BaiduMap");
    }

    /** Tencent map route to (lat, lon) in GCJ-02 coordinates. */
    public void openTencent(double lat, double lon, String address) {
        open("qqmap://map/routeplan?type=drive&to=" + Uri.encode(address) + "&tocoord=" + lat + "," + lon
                + "&referer=" + mContext.getPackageName(), "com.tencent.map");
    }

    private void open(String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
