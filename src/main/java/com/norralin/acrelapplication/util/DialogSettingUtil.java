/*
 * Holds one static method, initDatas, whose body does nothing.
 */
package com.norralin.acrelapplication.util;

public class DialogSettingUtil {
    public static void initDatas() {
    }
}
