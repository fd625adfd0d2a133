/*
 * Lists six constants: four directions plus stop and start.
 */
package com.norralin.acrelapplication.hkvideo;

public enum  PTZStatus {

    Right,
    Left,
    Top,
    Bottom,
    Stop,
    Start
}
