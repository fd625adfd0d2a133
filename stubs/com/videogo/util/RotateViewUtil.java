// Stand-in for the EZVIZ open SDK (not served here): view rotation helper (type only).
package com.videogo.util;

public class RotateViewUtil {
}
