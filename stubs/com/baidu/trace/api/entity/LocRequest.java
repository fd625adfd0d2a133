// Stand-in for the Baidu trace SDK (not served here): asks for the latest location of the traced entity.
package com.baidu.trace.api.entity;

public class LocRequest {

    private final long serviceId;

    public LocRequest(long serviceId) {
        this.serviceId = serviceId;
    }
}
