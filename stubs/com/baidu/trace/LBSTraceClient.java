// Stand-in for the Baidu trace SDK (not served here): gathers points per entity from LocationClient fixes at the gather interval, keeps them for the process and answers history queries from them.
package com.baidu.trace;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TraceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathered points go only to the in-process STORE and are lost when the process ends, whereas the
 * SDK uploads them to the trace service and answers queries from there.
 */
public class LBSTraceClient {

    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int NOTIFICATION_ID = 0x7ace;
    private static final int DEFAULT_GATHER_SECONDS = 5;
    /** Gathered points by "serviceId/entityName", kept for the whole process. */
    private static final Map<String, List<TraceLocation>> STORE = new HashMap<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int gatherInterval = DEFAULT_GATHER_SECONDS;
    private Trace trace;
    private boolean bound;
    private LocationClient locationClient;
    private TraceLocation lastPoint;

    private final BDAbstractLocationListener gatherListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation l) {
            int type = l.getLocType();
            if (trace == null || (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                    && type != BDLocation.TypeOffLineLocation)) {
                return;
            }
            TraceLocation point = new TraceLocation(l.getLatitude(), l.getLongitude(), l.getRadius(), l.getDirection(),
                    System.currentTimeMillis() / 1000);
            synchronized (STORE) {
                String key = key(trace.getServiceId(), trace.getEntityName());
                List<TraceLocation> points = STORE.get(key);
                if (points == null) {
                    points = new ArrayList<>();
                    STORE.put(key, points);
                }
                points.add(point);
                lastPoint = point;
            }
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static String key(long serviceId, String entityName) {
        return serviceId + "/" + entityName;
    }

    /** Gather interval in seconds (0 keeps the default); the pack interval has no use without a server. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval > 0 ? gatherInterval : DEFAULT_GATHER_SECONDS;
    }

    public void startTrace(final Trace t, final OnTraceListener listener) {
        main.post(() -> {
            if (t == null || t.getEntityName() == null || t.getEntityName().isEmpty()) {
                listener.onStartTraceCallback(FAILED, "entity name is empty");
                return;
            }
            if (!bound) {
                // No background service is bound here; the success callback is sent on the first
                // start only, unlike the SDK, which binds its own trace service.
                bound = true;
                listener.onBindServiceCallback(SUCCESS, "bind service success");
            }
            trace = t;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && t.getNotification() != null) {
                try {
                    // The notification is only posted, with no foreground service behind it as the
                    // SDK runs.
                    nm.notify(NOTIFICATION_ID, t.getNotification());
                } catch (RuntimeException ignored) {
                    // notifications not allowed: tracing goes on without one
                }
            }
            listener.onStartTraceCallback(SUCCESS, "start trace success");
        });
    }

    public void stopTrace(final Trace t, final OnTraceListener listener) {
        main.post(() -> {
            stopLocating();
            trace = null;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(NOTIFICATION_ID);
            }
            listener.onStopTraceCallback(SUCCESS, "stop trace success");
        });
    }

    public void startGather(final OnTraceListener listener) {
        main.post(() -> {
            if (trace == null) {
                listener.onStartGatherCallback(FAILED, "trace not started");
                return;
            }
            stopLocating();
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(gatherInterval * 1000);
            locationClient = new LocationClient(context);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(gatherListener);
            locationClient.start();
            listener.onStartGatherCallback(SUCCESS, "start gather success");
        });
    }

    public void stopGather(final OnTraceListener listener) {
        main.post(() -> {
            stopLocating();
            listener.onStopGatherCallback(SUCCESS, "stop gather success");
        });
    }

    private void stopLocating() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(gatherListener);
            locationClient = null;
        }
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        List<TrackPoint> result = new ArrayList<>();
        // Only the radius threshold and exact repeats are applied here; denoising, map matching
        // and supplement mode have no effect, unlike the SDK's server-side processing.
        ProcessOption po = request.isProcessed() ? request.getProcessOption() : null;
        TraceLocation prev = null;
        synchronized (STORE) {
            List<TraceLocation> points = STORE.get(key(request.getServiceId(), request.getEntityName()));
            if (points != null) {
                for (TraceLocation p : points) {
                    if (p.getLocTime() < request.getStartTime() || p.getLocTime() > request.getEndTime()) {
                        continue;
                    }
                    if (po != null && po.getRadiusThreshold() > 0 && p.getRadius() > po.getRadiusThreshold()) {
                        continue;
                    }
                    if (po != null && po.isNeedVacuate() && prev != null
                            && prev.getLatitude() == p.getLatitude() && prev.getLongitude() == p.getLongitude()) {
                        continue;
                    }
                    result.add(new TrackPoint(p));
                    prev = p;
                }
            }
        }
        // The status is fixed at success, and every matching point comes in one response, unlike
        // the SDK, which pages its results and reports server errors.
        final HistoryTrackResponse response = new HistoryTrackResponse(SUCCESS, "success", result);
        main.post(() -> listener.onHistoryTrackCallback(response));
    }

    /** Answers with the newest point this client gathered; nothing is answered before the first one. */
    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        final TraceLocation point;
        synchronized (STORE) {
            point = lastPoint;
        }
        if (point != null) {
            main.post(() -> listener.onReceiveLocation(point));
        }
    }
}
