/*
 * Adds a floating button and task-specific bridge methods to the shared server-page screen.
 * initWebview first removes the button unless the stored showBall flag is set, then runs the base
 * setup. The EventBus handler later reloads the list, or adds and removes the button on
 * addFloatBtn and removeFloatBtn. TaskInterface keeps the base methods and adds capital-SP
 * aliases, key removal, and task and time-axis navigation.
 */
package com.norralin.acrelapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import butterknife.BindView;
import butterknife.OnClick;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.EventBusCarrier;
import com.norralin.acrelapplication.util.FastClickUtil;
import com.norralin.acrelapplication.util.SharedPreferencesUtils;
import com.norralin.acrelapplication.util.WebPageUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Task list page (actionUrl, e.g. todoItems.html, under versionURL2). The page opens a task in
 * ToDoListActivityIn; the float ball (shown while a trace runs) opens TrackActivity.
 */
public class ToDoListActivity extends ServerPageActivity {
    @BindView(R.id.floatBtn)
    FloatingActionButton floatBtn;

    public ToDoListActivity() {
        super(R.layout.activity_todolist, "actionUrl", ToDoListActivityIn.class, "loadUrl");
    }

    @OnClick(R.id.floatBtn)
    public void goTrack(View v) {
        // Drops the tap when FastClickUtil reports it as fast for this view with 500, which keeps
        // repeated taps from stacking TrackActivity screens.
        if (FastClickUtil.isFastClick(v, 500))
            return;
        startActivity(new Intent(this, TrackActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent2(EventBusCarrier carrier) {
        // After onDestroy sets webView to null, events that still arrive are ignored.
        if (webView == null) return;
        switch (carrier.getEventType()) {
            case "refreshToDoList":
                webView.reload();
                break;
            case "addFloatBtn":
                // Removing first lets a repeated add event succeed, since addView throws for a
                // child that already has a parent.
                mLinearLayout.removeView(floatBtn);
                mLinearLayout.addView(floatBtn);
                break;
            case "removeFloatBtn":
                mLinearLayout.removeView(floatBtn);
                break;
        }
    }

    @Override
    public void initWebview() {
        // Defaults to false, so the button stays hidden until the flag is stored; removal happens
        // before the base setup loads the page.
        boolean showBall = (boolean) SharedPreferencesUtils.getParam(this, "showBall", false);
        if (!showBall)
            mLinearLayout.removeView(floatBtn);
        super.initWebview();
    }

    @Override
    Object bridge() {
        return new TaskInterface(this);
    }

    /** The task pages' bridge: their SP methods under these names, and the task and time-axis screens. */
    public class TaskInterface extends WebAppInterface {

        public TaskInterface(Context c) {
            super(c);
        }

        @JavascriptInterface
        public void setSPItem(String key, String value) {
            // Runs the same checks as setSpItem; these names only alias the capital-SP spelling
            // the task pages call.
            setSpItem(key, value);
        }

        @JavascriptInterface
        public String getSPItem(String key) {
            return getSpItem(key);
        }

        @JavascriptInterface
        public void removeSPItem(String key) {
            if (!WebPageUtil.isAppPage(pageUrl, firstUrl)) return;
            // Guarded like the other writers, so a page that fails the check deletes nothing.
            SharedPreferencesUtils.remove(ToDoListActivity.this, key);
        }

        //任务详情，无参数时ToDoListActivityIn打开missionDetail.html
        @JavascriptInterface
        public void goToIn() {
            // Delegates with null so both forms share one path.
            goToIn(null);
        }

        @Override
        @JavascriptInterface
        public void goToIn(String url) {
            // Unlike the base version, this does not pass menuId on and does not consult detail or
            // detailExtra.
            Intent in = new Intent(ToDoListActivity.this, ToDoListActivityIn.class);
            // A null or empty url sends no bundle at all.
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("loadUrl", url);
                in.putExtras(bundle);
            }
            startActivity(in);
        }

        @JavascriptInterface
        public void goToInAxis() {
            // Opens the time-axis screen with no extras.
            startActivity(new Intent(ToDoListActivity.this, TimeAxisActivity.class));
        }
    }
}
