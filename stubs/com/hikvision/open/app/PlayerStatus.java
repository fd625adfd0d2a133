// Stand-in for the Hikvision video player library (not served here): the player states a screen keeps.
package com.hikvision.open.app;

public enum PlayerStatus { IDLE, LOADING, SUCCESS, STOPPING, FAILED, EXCEPTION, FINISH }
