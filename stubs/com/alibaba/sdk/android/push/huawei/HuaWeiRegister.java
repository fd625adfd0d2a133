// Stand-in for the Alibaba cloud push SDK (not served here): vendor push channel registration, which does nothing here.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
