/*
 * Shows a screen that walks the user through letting the app start by itself and run in the
 * background, and offers shortcuts to the matching system settings. onCreate binds the views, gets
 * the PowerManager, then calls initView. initView sets up the top bar and chooses between the
 * battery-optimization button and its "already opened" text, then calls initInformation.
 * initInformation fills five text/image rows with steps picked by the device manufacturer. The two
 * public methods that take a View launch the auto-start settings and the battery-optimization
 * request.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norralin.acrelapplication.BaseActivity;
import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.util.AutoUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TracePermissionActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields in onCreate, so they are null until ButterKnife.bind has run.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout topBarLayout;

    @BindView(R.id.text1)
    TextView text1;

    @BindView(R.id.text2)
    TextView text2;

    @BindView(R.id.text3)
    TextView text3;

    @BindView(R.id.text4)
    TextView text4;

    @BindView(R.id.text5)
    TextView text5;

    @BindView(R.id.image1)
    ImageView image1;

    @BindView(R.id.image2)
    ImageView image2;

    @BindView(R.id.image3)
    ImageView image3;

    @BindView(R.id.image4)
    ImageView image4;

    @BindView(R.id.image5)
    ImageView image5;

    /**
     * On API 23 and above, initView hides exactly one of openedText and openBtn; below API 23 only
     * the button is hidden.
     */
    @BindView(R.id.openedText)
    TextView  openedText;

    @BindView(R.id.openOp)
    Button  openBtn;

    /**
     * Set in onCreate before initView runs, because initView reads it on API 23 and above.
     */
    private PowerManager powerManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trace_permission);
        // Must follow setContentView and precede initView, or the bound views would still be null
        // when initView uses them.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        initView();

    }

    public void initView(){

        topBarLayout.setTitle(R.string.trace_promission);
        topBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow just closes this activity.
                TracePermissionActivity.this.finish();
            }
        });

        // isIgnoringBatteryOptimizations exists only from API 23 (M), so older devices skip the
        // check and never see the button. The check runs once, from onCreate, and is not repeated
        // when the user comes back from the settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用
            String packageName = getPackageName();
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring){
                openedText.setVisibility(View.GONE);
            }else {
                openBtn.setVisibility(View.GONE);
            }
        }else {
            openBtn.setVisibility(View.GONE);
        }

        initInformation();

    }

    public void initInformation(){

        // Maps the manufacturer to a code: 0 to 4 for the five known names, -1 for any other. The
        // second switch uses the code to choose the rows' content.
        int flag=0;
        // Upper-casing lets a value such as "Xiaomi" or "xiaomi" match the "XIAOMI" case.
        String phoneType = Build.MANUFACTURER.toUpperCase();

        switch (phoneType) {
            case "XIAOMI":
                flag = 1;
                break;
            case "VIVO":
                flag = 2;
                break;
            case "OPPO":
                flag = 3;
                break;
            case "HUAWEI":
                flag = 0;
                break;
            case "MEIZU":
                flag = 4;
                break;
            default:
                flag = -1;
                break;
        }

        // Cases 0 and 3 fill four rows and hide row 5. Cases 1, 2 and 4 fill all five rows. Each
        // row's text is a numbered step and its image a matching drawable.
        switch (flag){
            case 0:
                text1.setText("1、找到“手机管家”并打开");
                image1.setImageResource(R.drawable.huawei1);
                text2.setText("2、点击“启动管理”");
                image2.setImageResource(R.drawable.huawei2);
                text3.setText("3、找到“企业用电运维云平台”并点击");
                image3.setImageResource(R.drawable.huawei3);
                text4.setText("4、进入手动管理，将“允许自启动”和“允许后台活动”开启");
                image4.setImageResource(R.drawable.huawei4);
                text5.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                break;
            case 1:
                text1.setText("1、找到“手机管家/安全中心”并打开");
                image1.setImageResource(R.drawable.xiaomi1);
                text2.setText("2、点击“应用管理”");
                image2.setImageResource(R.drawable.xiaomi2);
                text3.setText("3、点击“权限”");
                image3.setImageResource(R.drawable.xiaomi3);
                text4.setText("4、点击“自启动管理”");
                image4.setImageResource(R.drawable.xiaomi4);
                text5.setText("5、找到“企业用电运维云平台”将开关打开");
                image5.setImageResource(R.drawable.xiaomi5);
                break;
            case 2:
                text1.setText("1、找到“i管家”并打开");
                image1.setImageResource(R.drawable.vivo1);
                text2.setText("2、点击“应用管理”");
                image2.setImageResource(R.drawable.vivo2);
                text3.setText("3、在顶部图表中找到“权限管理”并点击");
                image3.setImageResource(R.drawable.vivo3);
                text4.setText("4、找到设备管理中的“自启动”并点击");
                image4.setImageResource(R.drawable.vivo4);
                text5.setText("5、找到“企业用电运维云平台”将开关打开");
                image5.setImageResource(R.drawable.xiaomi5);
                break;
            case 3:
                text1.setText("1、找到“手机管家”并打开");
                image1.setImageResource(R.drawable.oppo1);
                text2.setText("2、点击“权限隐私”");
                image2.setImageResource(R.drawable.oppo2);
                text3.setText("3、找到“自启动管理”并点击");
                image3.setImageResource(R.drawable.oppo3);
                text4.setText("4、找到“企业用电运维云平台”并将开关打开");
                image4.setImageResource(R.drawable.xiaomi5);
                text5.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                break;
            case 4:
                text1.setText("1、找到“手机管家”并打开");
                image1.setImageResource(R.drawable.meizu1);
                text2.setText("2、点击“权限管理”");
                image2.setImageResource(R.drawable.meizu2);
                text3.setText("3、点击“后台管理”");
                image3.setImageResource(R.drawable.meizu3);
                text4.setText("4、找到“企业用电运维云平台”并点击");
                image4.setImageResource(R.drawable.meizu4);
                text5.setText("5、点击“允许后台运行”");
                image5.setImageResource(R.drawable.meizu5);
                break;
            // Unknown manufacturers (flag -1) keep only text1, which apologizes that there is no
            // illustrated guide and suggests the quick setting instead. Every other row and image
            // is hidden.
            default:
                text1.setText("抱歉，当前机型没有图文教程，请尝试快速设置。");
                image1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                image2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                image3.setVisibility(View.GONE);
                text4.setVisibility(View.GONE);
                image4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                image5.setVisibility(View.GONE);
                break;

        }

    }

    public void autoLaunchSetting(View view){
        // Passes this activity as the Context and does nothing else.
        AutoUtil.startToAutoStartSetting(TracePermissionActivity.this);
    }

    public void OpenBatteryOptimization(View view){

        // This system action asks the user to exempt the package named in the "package:" URI from
        // battery optimization. The constant dates from API 23, which matches initView showing the
        // button only on those versions.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
