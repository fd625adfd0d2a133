/*
 * Callback that finishes with or without a T result and can report interim values.
 */
package com.norralin.acrelapplication.dsbridge;

public interface CompletionHandler<T> {
    void complete();

    void complete(T retValue);

    void setProgressData(T value);
}
