// Stand-in for the Baidu map SDK (not served here): coordinate systems the map can use.
package com.baidu.mapapi;

public enum CoordType { BD09LL }
