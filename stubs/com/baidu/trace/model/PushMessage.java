// Stand-in for the Baidu trace SDK (not served here): a message pushed by the trace service; none are sent here.
package com.baidu.trace.model;

public class PushMessage {
}
