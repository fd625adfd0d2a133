// Stand-in for the EZVIZ open SDK (not served here): a device-stored recording file (type only).
package com.videogo.remoteplayback;

public class RemoteFileInfo {
}
