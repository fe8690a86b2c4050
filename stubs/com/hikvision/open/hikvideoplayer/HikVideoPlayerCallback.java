// Stand-in for the camera player SDK's status callbacks.
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {
    void onPlayerStatus(Status status, int errorCode);

    enum Status {
        SUCCESS,
        FAILED,
        EXCEPTION
    }

    interface VoiceTalkCallback {
        void onTalkStatus(Status status, int errorCode);
    }
}
