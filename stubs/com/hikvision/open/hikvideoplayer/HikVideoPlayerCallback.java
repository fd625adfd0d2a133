// Stand-in for the Hikvision video player library (not served here): the status callbacks a player reports to.
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    enum Status { SUCCESS, FAILED, EXCEPTION, FINISH }

    void onPlayerStatus(Status status, int errorCode);

    interface VoiceTalkCallback {
        void onTalkStatus(Status status, int errorCode);
    }
}
