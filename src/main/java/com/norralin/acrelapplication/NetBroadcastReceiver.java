/*
 * On each connectivity-change broadcast, reads the current network state and hands it to
 * BaseActivity's static listener; it does nothing when that listener is unset.
 */
package com.norralin.acrelapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norralin.acrelapplication.util.NetUtil;

/**
 * Network change receiver (registered by BaseActivity): passes the new network type to
 * BaseActivity.listener.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int netWorkState = NetUtil.getNetWorkState(context);
            if (BaseActivity.listener != null) {
                BaseActivity.listener.onChangeListener(netWorkState);
            }
        }
    }

    /**
     * status is the value that NetUtil.getNetWorkState returns.
     */
    public interface NetChangeListener {
        void onChangeListener(int status);
    }
}
