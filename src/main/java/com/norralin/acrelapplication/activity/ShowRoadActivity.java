/*
 * Shows a user's recorded track for a time window on a Baidu map. onCreate picks the user id and
 * either queries at once with times from the intent or reveals the time bar, whose two pickers
 * write into the start and end buttons. onFinish parses those button texts and calls
 * getSaveOption, which builds a history-track request from JSON options saved in preferences and
 * sends it through the application's shared LBSTraceClient. The request's callback fills latLngs
 * and calls showLine, which draws markers and a red polyline and centers the map. getAngle and
 * getSlope are static helpers that work on two points and touch no state.
 */
package com.norralin.acrelapplication.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.MyApplication;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹查询
 */
public class ShowRoadActivity extends BaseActivity {
    /**
     * The views below are assigned by ButterKnife.bind in onCreate, so none of them can be used
     * before that call.
     */
    @BindView(R.id.bmapView)
    MapView mMapView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.start_time)
    Button startTime;//开始日期
    @BindView(R.id.end_time)
    Button endTime;//结束日期
    @BindView(R.id.selectTimeBar)
    LinearLayout selectTimeBar;
    /**
     * Taken from mMapView in onCreate; every overlay and camera call in this class goes through
     * it.
     */
    private BaiduMap baiduMap;
    /**
     * Replaced, not appended to, by each successful query callback, then read by showLine.
     */
    private List<LatLng> latLngs = new ArrayList<LatLng>();
    /**
     * Holds the last status built by animateMapStatus(LatLng, float).
     */
    private MapStatus mapStatus = null;
    private Marker mMoveMarker = null;
    /**
     * Shared by both pickers and onFinish: the pickers write button text in this pattern and
     * onFinish parses it back, so both sides depend on the same pattern. The pattern stops at
     * minutes, so seconds are dropped.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Never reassigned in this class, so showLine always treats the first point as the start.
     */
    private SortType sortType = SortType.asc;/**
     * 路线覆盖物
     */
    public Overlay polylineOverlay = null;
    /**
     * The application's single trace client, reused for every query rather than created here.
     */
    private LBSTraceClient mTraceClient;
    /**
     * User id placed at the end of the track entity name; read from preferences, but replaced by a
     * non-empty id from the intent.
     */
    private String getUserId;
    private TimePickerView startPickerView;
    private TimePickerView endPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showroad);
        // Must run after setContentView so the annotated views exist, because the lines below
        // dereference them.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        topBar.setTitle(R.string.querytracing_title);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baiduMap = mMapView.getMap();
        mTraceClient = ((MyApplication) getApplicationContext()).mTraceClient;
        // Falls back to an empty string when no id was saved.
        getUserId = (String) SharedPreferencesUtils.getParam(this, "userId", "");
        String intentUserId = getIntent().getStringExtra("getUserId");
        // Intent times go unchanged into getSaveOption, the same parameters onFinish fills with
        // epoch seconds, so they are sent to the service in the same units.
        long startTime = getIntent().getLongExtra("startTime", 0);
        long endTime = getIntent().getLongExtra("endTime", 0);
        if (!TextUtils.isEmpty(intentUserId)) {
            getUserId = intentUserId;
        }
        // Both times must be nonzero to query directly; on that path the time bar is not made
        // visible here and init is never called, so the buttons get no listeners and the pickers
        // stay null.
        if (startTime != 0 && endTime != 0) {
            getSaveOption(startTime, endTime);
        } else {
            selectTimeBar.setVisibility(View.VISIBLE);
            init();

        }
    }

    /**
     * Wires the start and end buttons to their pickers, then builds both pickers. Setting the
     * listeners before the pickers exist works because a picker is only read when its button is
     * clicked, after init returns.
     */
    public void init() {
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is skipped when FastClickUtil.isFastClick(v, 500) is true, so a quick
                // double tap does not open the picker twice.
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                startPickerView.show(v, false);


            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                endPickerView.show(v, false);


            }
        });

        // Both pickers share this range, enable every field except the last of six (seconds), and
        // open on the current time; formatting then parsing the current time through dateFormat
        // truncates it to the minute.
        Calendar startdate = Calendar.getInstance();
        Calendar enddate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 are the first and last month of the allowed
        // range.
        startdate.set(2010, 0, 1);
        enddate.set(2030, 11, 31);
        //时间选择器
        startPickerView = new TimePickerBuilder(ShowRoadActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen time goes only into the button text; onFinish reads it back from
                // there.
                startTime.setText(dateFormat.format(date));
            }

        })
                .setType(new boolean[]{true, true, true, true, true, false}).setDate(strToCal(dateFormat.format(new Date()), dateFormat))//默认为当前时间
                .setRangDate(startdate, enddate)//起始终止年月日设定
                .build();
        // Same setup as the start picker, writing into the end button instead.
        endPickerView = new TimePickerBuilder(ShowRoadActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTime.setText(dateFormat.format(date));
            }

        })
                .setType(new boolean[]{true, true, true, true, true, false}).setDate(strToCal(dateFormat.format(new Date()), dateFormat))//默认为当前时间
                .setRangDate(startdate, enddate)//起始终止年月日设定
                .build();

    }

    /**
     * Parses dateString with format into a fresh Calendar; init uses it to turn the
     * minute-truncated current time into each picker's initial value.
     */
    public Calendar strToCal(String dateString, SimpleDateFormat format) {
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        return calendar;
    }

    /**
     * 开始查询轨迹
     */
    public void onFinish(View v) {
        // Same 500 ms repeat guard as the picker buttons.
        if (FastClickUtil.isFastClick(v, 500)) {
            return;
        }
        try {
            // Button texts are parsed back with dateFormat and turned from milliseconds into epoch
            // seconds; text that does not match the pattern throws ParseException, which is only
            // logged, so no query is sent.
            long start = dateFormat.parse(startTime.getText().toString()).getTime() / 1000;
            long end = dateFormat.parse(endTime.getText().toString()).getTime() / 1000;
            // Rejects windows longer than 86400 seconds: 08:00 to 09:00 the next day is 90000 and
            // shows the tip, while exactly 24 hours passes. An end before the start gives a
            // negative difference and passes this check.
            if (end - start > 24 * 60 * 60) {
                Toast.makeText(ShowRoadActivity.this, R.string.time_tip, Toast.LENGTH_SHORT).show();
            } else {
                getSaveOption(start, end);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends a processed history-track query from startTimes to endTimes using the JSON
     * in the trackOption preference. When that preference is empty nothing is sent and nothing is
     * shown; malformed JSON is logged and likewise sends nothing.
     */
    public void getSaveOption(long startTimes, long endTimes) {
        int isBindTrack;
        int activityType;
        int isRemoveObvious;
        int isRemoveRedundant;
        int mileageCompensation;
        String trackOption = (String) SharedPreferencesUtils.getParam(this, "trackOption", "");
        if (!TextUtils.isEmpty(trackOption)) {
            try {
                JSONObject jsonObject = new JSONObject(trackOption);
                // optInt yields 0 for a missing key, so an absent field means no supplement, auto
                // transport mode and every processing flag off.
                mileageCompensation = jsonObject.optInt("tjMileageCompensation");
                activityType = jsonObject.optInt("tjActivityType");
                isBindTrack = jsonObject.optInt("tjIsBindTrack");
                isRemoveRedundant = jsonObject.optInt("tjIsRemoveRedundant");
                isRemoveObvious = jsonObject.optInt("tjIsRemoveObvious");
                int tag = 1;
                long serviceId = ((MyApplication) getApplicationContext()).lbsServiceId;
                String ipRe = ((String) SharedPreferencesUtils.getParam(ShowRoadActivity.this, "BaseIpAddress", "")).split("://")[1].replace(".", "-");
                if (ipRe.contains(":")) {
                    ipRe = ipRe.replace(":", "_");
                }
                String entityName = ipRe + "-" + getUserId;
                HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(tag, serviceId, entityName);
                historyTrackRequest.setStartTime(startTimes);
                historyTrackRequest.setEndTime(endTimes);
                // Asks for processed points; the processing steps are chosen below, each flag only
                // when its stored value is exactly 1.
                historyTrackRequest.setProcessed(true);
                ProcessOption processOption = new ProcessOption();
                if (isRemoveObvious == 1) {
                    processOption.setNeedDenoise(true);
                }
                if (isRemoveRedundant == 1) {
                    processOption.setNeedVacuate(true);
                }
                if (isBindTrack == 1) {
                    processOption.setNeedMapMatch(true);
                }
                processOption.setRadiusThreshold(0);
                // Only activity type 1 selects driving; every other value, including 0, selects
                // auto.
                if (activityType != 1) {
                    processOption.setTransportMode(TransportMode.auto);
                } else {
                    processOption.setTransportMode(TransportMode.driving);
                }
                historyTrackRequest.setProcessOption(processOption);
                // Stored values 0 to 4 map to none, straight, walking, riding and driving; any
                // other value falls back to straight, while a missing key reads as 0 and means
                // none.
                switch (mileageCompensation) {
                    case 0:
                        historyTrackRequest.setSupplementMode(SupplementMode.no_supplement);
                        break;
                    case 1:
                        historyTrackRequest.setSupplementMode(SupplementMode.straight);
                        break;
                    case 2:
                        historyTrackRequest.setSupplementMode(SupplementMode.walking);
                        break;
                    case 3:
                        historyTrackRequest.setSupplementMode(SupplementMode.riding);
                        break;
                    case 4:
                        historyTrackRequest.setSupplementMode(SupplementMode.driving);
                        break;
                    default:
                        historyTrackRequest.setSupplementMode(SupplementMode.straight);
                        break;
                }
                //查询历史轨迹回调接口
                OnTrackListener mTrackListener = new OnTrackListener() {
                    @Override
                    public void onHistoryTrackCallback(HistoryTrackResponse response) {
                        // Status 0 is success: a total of zero shows the no-track tip, otherwise
                        // the points are drawn. Status 3003 shows the same tip, and any other
                        // status shows the service's own message.
                        int total = response.getTotal();
                        if (0 == response.getStatus()) {
                            if (total == 0) {
                                Toast.makeText(ShowRoadActivity.this, R.string.query_no_line, Toast.LENGTH_SHORT).show();
                            } else {
                                List<TrackPoint> trackPoints = response.getTrackPoints();
                                // A new list is assigned so points from an earlier query are
                                // dropped before showLine reads it.
                                latLngs = new ArrayList<LatLng>();
                                for (TrackPoint t : trackPoints) {
                                    latLngs.add(new LatLng(t.getLocation().getLatitude(), t.getLocation().getLongitude()));
                                }
                                showLine();
                            }
                        } else if (3003 == response.getStatus()) {
                            Toast.makeText(ShowRoadActivity.this, R.string.query_no_line, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ShowRoadActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                };
                // Results reach the map only through mTrackListener's callback.
                mTraceClient.queryHistoryTrack(historyTrackRequest, mTrackListener);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * 画轨迹路线
     */
    public void showLine() {
        // Draws the points from the latest query using the class-wide sortType.
        drawHistoryTrack(latLngs, sortType);

    }

    /**
     * 绘制历史轨迹
     */
    public void drawHistoryTrack(List<LatLng> points, SortType sortType) {
        // Clearing first removes every overlay, markers from earlier draws included, so each call
        // starts from an empty map. With no points the stored polyline reference is also released
        // and nothing is drawn.
        baiduMap.clear();
        if (null == points || points.size() == 0) {
            if (null != polylineOverlay) {
                polylineOverlay.remove();
                polylineOverlay = null;
            }
            return;
        }
        // A single point gets only the start marker, with no end marker or polyline, and is
        // centered at zoom 18.
        if (points.size() == 1) {
            OverlayOptions startOptions = new MarkerOptions().position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start)).zIndex(9).draggable(true);
            baiduMap.addOverlay(startOptions);
            animateMapStatus(points.get(0), 18);
            return;
        }
        LatLng startPoint = null;
        LatLng endPoint = null;
        // asc takes the first point as start and the last as end; any other order swaps them.
        if (sortType == SortType.asc) {
            startPoint = points.get(0);
            endPoint = points.get(points.size() - 1);
        } else {
            startPoint = points.get(points.size() - 1);
            endPoint = points.get(0);
        }

        // 添加起终点图标
        OverlayOptions startOptions = new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start)).zIndex(9).draggable(true);
        OverlayOptions endOptions = new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end)).zIndex(9).draggable(true);

        // 绘制历史轨迹路线
        OverlayOptions polylineOptions = new PolylineOptions().width(10).color(Color.RED).points(points);

        // 地图添加起终点图标和轨迹路线
        baiduMap.addOverlay(startOptions);
        baiduMap.addOverlay(endOptions);
        // Only the polyline overlay is kept, so the empty-points branch can remove it; the markers
        // go with the next clear. The camera is then centered on the start point at zoom 18 rather
        // than fitted to the whole track.
        polylineOverlay = baiduMap.addOverlay(polylineOptions);
        /**
         * 设置地图中心点
         */
        animateMapStatus(startPoint, 18);

    }

    /**
     * 地图自适应缩放
     */
    public void animateMapStatus(List<LatLng> points) {
        // Fits the camera to the smallest bounds holding all points; a null or empty list leaves
        // the camera unchanged.
        if (null == points || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : points) {
            builder.include(latlng);
        }
        MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        baiduMap.animateMapStatus(msUpdate);

    }

    /**
     * 将地图设置到屏幕中间点
     */
    public void animateMapStatus(LatLng point, float zoom) {
        // Centers on point at the given zoom and keeps the built status in mapStatus.
        MapStatus.Builder builder = new MapStatus.Builder();
        mapStatus = builder.target(point).zoom(zoom).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

    }

    /**
     * 将东西南北方位角度转换成正北方向角度值
     *
     * @param prePoint 前一个轨迹点坐标值
     * @param curPoint 当前点轨迹点坐标值
     * @return 轨迹在正北方向的角度值
     */
    public static double getAngle(LatLng prePoint, LatLng curPoint) {
        // A move along equal longitudes returns 0 when latitude rises and 180 otherwise, equal
        // points included. Else the result is atan of the slope in degrees minus 90, plus 180 when
        // latitude change and slope have opposite signs, which happens when longitude falls while
        // latitude changes. Example: latitude +1 and longitude +1 give slope 1, 45 degrees, and a
        // result of -45.
        double deltAngle = 0;
        double slope = getSlope(prePoint, curPoint);
        if (slope == Double.MAX_VALUE) {
            if (curPoint.latitude > prePoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        if ((curPoint.latitude - prePoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /**
     * 根据点获取斜率
     *
     * @param preLatLng 前一个轨迹点坐标值
     * @param curLatLng 当前点轨迹点坐标值
     * @return 斜率
     */
    public static double getSlope(LatLng preLatLng, LatLng curLatLng) {
        // Equal longitudes return Double.MAX_VALUE instead of dividing by zero, and getAngle tests
        // for that exact value. Otherwise the slope is latitude change over longitude change, so
        // +2 over +1 gives 2.
        if (curLatLng.longitude == preLatLng.longitude) {
            return Double.MAX_VALUE;
        }
        return (curLatLng.latitude - preLatLng.latitude) / (curLatLng.longitude - preLatLng.longitude);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is passed resume, pause and destroy here so it follows the activity's
        // lifecycle.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
