// Stand-in for the Baidu trace SDK (not served here): how gaps in a track are filled (no road network here, so they are not).
package com.baidu.trace.api.track;

public enum SupplementMode { no_supplement, straight, walking, riding, driving }
