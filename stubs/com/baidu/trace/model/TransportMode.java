// Stand-in for the Baidu trace SDK (not served here): how the tracked person moves.
package com.baidu.trace.model;

public enum TransportMode { auto, driving }
