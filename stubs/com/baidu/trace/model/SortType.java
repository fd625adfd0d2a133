// Stand-in for the Baidu trace SDK (not served here): order of track points.
package com.baidu.trace.model;

public enum SortType { asc }
