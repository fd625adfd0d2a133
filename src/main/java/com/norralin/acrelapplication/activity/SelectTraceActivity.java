/*
 * Lets the user choose a start and end date-time for a query and returns both to the caller as
 * epoch seconds. init fills the start button with today's local midnight and the end button with
 * the current time, and builds one picker for each button, limited to 2010 through 2030; a picked
 * time is written back as button text. onFinish parses both texts with the same format, puts them
 * in "fStartTime" and "fEndTime" and sets result code 2, so the button text is the only place the
 * chosen times are kept.
 */
package com.norralin.acrelapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//选择曲线选择后返回想要传递的值
public class SelectTraceActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.start_time)
    Button startTime;
    @BindView(R.id.end_time)
    Button endTime;
    /**
     * Used both to show and to parse the times, so what onFinish reads back is exactly the minute
     * shown; seconds are dropped, e.g. 14:37:52 returns as 14:37:00.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private TimePickerView startPickerView;
    private TimePickerView endPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecttrace);
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        topBar.setTitle(R.string.queryoption_title);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    public void init() {
        Long time = System.currentTimeMillis();
        // The local time is floored to its day, then the offset taken back off: today's local
        // midnight. For example, at UTC+8 and 07:00 local (23:00 UTC the day before) this gives
        // 00:00 local today, where flooring the UTC time would give the day before.
        Long timeZeo = (time + TimeZone.getDefault().getOffset(time)) / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24) - TimeZone.getDefault().getOffset(time);
        startTime.setText(dateFormat.format(timeZeo));
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                // The pickers are built further down in init, but a click can only come after init
                // has returned, so the field is set by then.
                startPickerView.show(v, false);
            }
        });
        endTime.setText(dateFormat.format(new Date()));

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastClick(v, 500)) {
                    return;
                }
                endPickerView.show(v, false);
            }
        });

        Calendar startdate = Calendar.getInstance();
        Calendar enddate = Calendar.getInstance();
        // Calendar months count from zero, so 0 is January and 11 is December; the time of day
        // stays at the current time.
        startdate.set(2010, 0, 1);
        enddate.set(2030, 11, 31);
        startPickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startTime.setText(dateFormat.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})//显示年月日时分
                .setDate(strToCal(startTime.getText().toString(), dateFormat))
                .setRangDate(startdate, enddate) //起始终止年月日设定
                .build();

        endPickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTime.setText(dateFormat.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})//显示年月日时分
                .setDate(strToCal(endTime.getText().toString(), dateFormat))
                .setRangDate(startdate, enddate) //起始终止年月日设定
                .build();
    }

    public void onCancel(View v) {
        super.onBackPressed();
    }

    public void onFinish(View v) {
        Intent in = new Intent();
        try {
            // Dividing milliseconds by 1000 gives seconds, e.g. 90,000 ms becomes 90 s. If either
            // text fails to parse, the extras from that point on are left out, yet the result code
            // is still set.
            long startTimeLong = dateFormat.parse(startTime.getText().toString()).getTime() / 1000;
            in.putExtra("fStartTime", startTimeLong);
            in.putExtra("fEndTime", dateFormat.parse(endTime.getText().toString()).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setResult(2, in);
        super.onBackPressed();
    }

    /**
     * 将字符串转为Calendar
     */
    public Calendar strToCal(String dateString, SimpleDateFormat format) {
        // Parses the text with the given format and loads it into a Calendar from
        // Calendar.getInstance, so the time zone is the device default.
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
}
