// Stand-in for the Baidu map SDK (not served here): keeps the init context and coordinate type; there is no engine to load.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
