// Stand-in for the Alibaba cloud push SDK (not served here): vendor push channel registration, which does nothing here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
