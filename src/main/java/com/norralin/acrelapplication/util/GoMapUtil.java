/*
 * Lets the user pick an installed map app and opens it at a given point, or briefly shows a tip
 * when none of the three checked packages is installed. showMapGoOption adds menu labels in the
 * order the packages are checked, and the menu's click listener matches the chosen label to one of
 * GoToLocalAppUtil's open methods. Coordinates arrive as Baidu-style (bd09) latitude and longitude
 * strings. The gaode and tengxun choices first pass through baidu2AMap, which relies on the
 * private offset and rounding helpers below.
 */
package com.norralin.acrelapplication.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.norralin.acrelapplication.R;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开三方地图应用工具类
 */
public class GoMapUtil {
    /**
     * 打开三方地图应用
     *
     * @param mContext 上下文
     * @param lat      纬度
     * @param lon      经度
     */
    public static void showMapGoOption(Context mContext, String lat, String lon, String address) {
        final String lat1 = lat;
        final String lon1 = lon;
        final String address1 = address;


        List<CharSequence> mapsList = new ArrayList<>();
        final Context context = mContext;
        final GoToLocalAppUtil util = new GoToLocalAppUtil(mContext);
        boolean hasMap = false;
        if (util.checkMapAppsIsExist("com.autonavi.minimap")) {
            mapsList.add(context.getString(R.string.gaode));
            hasMap = true;
        }
        if (util.checkMapAppsIsExist("com.baidu.BaiduMap")) {
            mapsList.add(context.getString(R.string.baidu));
            hasMap = true;
        }
        if (util.checkMapAppsIsExist("com.tencent.map")) {
            mapsList.add(context.getString(R.string.tengxun));
            hasMap = true;
        }

        // When none of the three packages is found, a failure tip appears and the method returns
        // without showing a menu.
        if (!hasMap) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(context.getResources().getString(R.string.no_map_tip))
                    .create();
            // mContext must be an Activity for this cast, and a finishing Activity skips showing
            // the tip.
            if (!((Activity) mContext).isFinishing()) {
                tipDialog.show();
            }
            // Handler() binds the current thread's looper, so this branch must run on a thread
            // that has one, such as the main thread; the tip is dismissed 1500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != tipDialog && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }
            }, 1500);


            return;
        } else {
            BottomMenu.show(mapsList)
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                        @Override
                        public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                            // lat and lon must parse as doubles, and parsing happens when an item
                            // is clicked, not when the menu opens.
                            double[] aMapLatLon = baidu2AMap(Double.valueOf(lat1), Double.valueOf(lon1));
                            if (text.equals(context.getString(R.string.gaode))) {
                                util.openGaoDeMap(aMapLatLon[0], aMapLatLon[1], address1);
                            } else if (text.equals(context.getString(R.string.baidu))) {
                                // The baidu choice receives the input coordinates unconverted.
                                util.openBaiduMap(Double.valueOf(lat1), Double.valueOf(lon1), address1);
                            } else {
                                if (text.equals(context.getString(R.string.tengxun))) {
                                    util.openTencent(aMapLatLon[0], aMapLatLon[1], address1);
                                }
                            }
                            return false;
                        }
                    });
        }
    }


    /**
     * 百度经纬度转高德经纬度输出数组，第一个值为纬度，第二个值为经度
     *
     * @param bd_lat 纬度
     * @param bd_lon 经度
     */
    private static double[] baidu2AMap(double bd_lat, double bd_lon) {
        // A zero latitude or longitude is returned unchanged, as is any input that makes the loop
        // throw, such as NaN reaching roundTo8.
        if (bd_lat == 0 || bd_lon == 0) {
            return new double[]{bd_lat, bd_lon};
        }
        double dLon = 0.006401062;
        double dLat = 0.0060424805;
        double[] gdLatLon = null;
        // 以高德坐标正向换算百度坐标，迭代修正偏移量
        for (int i = 0; i < 2; i++) {
            try {
                gdLatLon = new double[2];
                // Each pass treats the input minus the current offset as the guessed result and
                // maps that guess forward to bd09. It then corrects the guess by the forward
                // error. Two passes run, and the last corrected pair is returned.
                double x = bd_lon - dLon;
                double y = bd_lat - dLat;
                double[] bdLatLon = new double[2];
                double z = Math.sqrt(x * x + y * y) + sinOffset(y);
                double theta = Math.atan2(y, x) + cosOffset(x);
                bdLatLon[1] = roundTo8(z * Math.cos(theta) + 0.0065);  // 百度经度
                bdLatLon[0] = roundTo8(z * Math.sin(theta) + 0.006);   // 百度纬度
                gdLatLon[1] = roundTo8(bd_lon + x - bdLatLon[1]);
                gdLatLon[0] = roundTo8(bd_lat + y - bdLatLon[0]);
                dLon = bd_lon - gdLatLon[1];
                dLat = bd_lat - gdLatLon[0];
            } catch (Throwable e) {
                return new double[]{bd_lat, bd_lon};
            }
        }
        return gdLatLon;
    }

    private static double sinOffset(double var) {
        return Math.sin(3000.0 * var * (PI / 180.0)) * 2e-05;
    }

    private static double cosOffset(double var) {
        return Math.cos(3000.0 * var * (PI / 180.0)) * 3e-06;
    }

    /**
     * Rounds half up to eight decimal places; new BigDecimal throws NumberFormatException for NaN
     * or infinite values.
     */
    private static double roundTo8(double input) {
        return new BigDecimal(input).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Read by both offset helpers to turn degrees into radians.
     */
    private static double PI = 3.14159265358979324;
}
