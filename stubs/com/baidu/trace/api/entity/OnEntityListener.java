// Stand-in for the Baidu trace SDK (not served here): receives the latest location of the traced entity.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public interface OnEntityListener {

    void onReceiveLocation(TraceLocation location);
}
