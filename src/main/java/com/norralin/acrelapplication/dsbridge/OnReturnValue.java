/*
 * Callback that receives one returned value of type T through onValue.
 */
package com.norralin.acrelapplication.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
