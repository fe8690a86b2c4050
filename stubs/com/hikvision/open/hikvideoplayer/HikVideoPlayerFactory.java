// Stand-in for the camera player SDK (a device and renderer, not rebuilt here). initLib must run
// before a player can be had, as the app's HikApplication does at start-up.
package com.hikvision.open.hikvideoplayer;

public final class HikVideoPlayerFactory {
    private static boolean initialized;

    public static void initLib(String appKey, boolean printLog) {
        initialized = true;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        if (!initialized) {
            throw new IllegalStateException("initLib has not been called");
        }
        return new HikVideoPlayer();
    }
}
