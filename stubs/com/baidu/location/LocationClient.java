// Stand-in for the Baidu location SDK (not served here): gets fixes from Android's LocationManager and delivers them to listeners on the main thread.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK, which runs its own positioning service, this stub takes fixes only from
 * Android's GPS or network provider, so it gets nothing when both are disabled or location
 * permission is missing.
 */
public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                deliver(toBD(location));
                if (once()) {
                    removeUpdates();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        main.post(this::begin);
    }

    public void stop() {
        main.post(() -> {
            started = false;
            removeUpdates();
        });
    }

    private boolean once() {
        return option.onceLocation || option.scanSpan < 1000;
    }

    private void begin() {
        if (started) {
            return;
        }
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = provider(lm);
        if (provider == null || !permitted()) {
            deliver(new BDLocation(BDLocation.TYPE_NO_FIX, 0, 0, 0, 0, null));
            if (once()) {
                started = false;
            }
            return;
        }
        try {
            Location last = lm.getLastKnownLocation(provider);
            if (last == null && LocationManager.GPS_PROVIDER.equals(provider)
                    && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                deliver(toBD(last));
                if (once()) {
                    return;
                }
            }
            if (once()) {
                lm.requestSingleUpdate(provider, systemListener, Looper.getMainLooper());
            } else {
                lm.requestLocationUpdates(provider, option.scanSpan, 0f, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            deliver(new BDLocation(BDLocation.TYPE_NO_FIX, 0, 0, 0, 0, null));
        }
    }

    private String provider(LocationManager lm) {
        if (lm == null) {
            return null;
        }
        if (option.openGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private boolean permitted() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void removeUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(systemListener);
        }
    }

    private BDLocation toBD(Location l) {
        // Only types 61 and 161 come out of this stub; TypeOffLineLocation is never produced,
        // unlike the real SDK.
        int type = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        double[] p = convert(l.getLatitude(), l.getLongitude(), option.coorType);
        return new BDLocation(type, p[0], p[1], l.getAccuracy(), l.getBearing(), null);
    }

    /** WGS84 fix to the requested system: "wgs84" as is, "bd09ll" or else GCJ-02 (public conversion formulas, China only). */
    static double[] convert(double lat, double lon, String coorType) {
        if ("wgs84".equalsIgnoreCase(coorType) || lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        double a = 6378245.0, ee = 0.00669342162296594323, x = lon - 105.0, y = lat - 35.0, pi = Math.PI;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        double gLon = lon + (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        if (!"bd09ll".equalsIgnoreCase(coorType)) {
            return new double[]{gLat, gLon};
        }
        double xPi = pi * 3000.0 / 180.0;
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private void deliver(BDLocation location) {
        List<BDAbstractLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDAbstractLocationListener l : copy) {
            l.onReceiveLocation(location);
        }
    }
}
