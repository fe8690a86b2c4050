// Stand-in for the camera player SDK's player (a device and renderer, not rebuilt here). It decodes
// no video and works from what it is given: an rtsp:// URI plays, anything else fails with a
// last error; captures are a small plain image and recordings an empty file.
package com.hikvision.open.hikvideoplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HikVideoPlayer {
    /** The error that a URI which is not rtsp:// gives. */
    public static final int ERROR_INVALID_URI = 0x17;
    /** The error that a capture or a recording gives when nothing plays or the file can't be written. */
    public static final int ERROR_NOT_PLAYING = 0x20;

    private SurfaceTexture surfaceTexture;
    private String playingUri;
    private String recordPath;
    private String talkUri;
    private int lastError;

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public boolean startRealPlay(String uri, HikVideoPlayerCallback callback) {
        if (rejects(uri)) {
            return false;
        }
        playingUri = uri;
        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
        return true;
    }

    public boolean stopPlay() {
        playingUri = null;
        return true;
    }

    /** The URI being played, or null. */
    public String getPlayingUri() {
        return playingUri;
    }

    public boolean capturePicture(String path) {
        if (playingUri == null) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
    }

    public boolean startRecord(String path) {
        boolean created;
        try {
            created = playingUri != null && new File(path).createNewFile();
        } catch (IOException e) {
            created = false;
        }
        if (!created) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        recordPath = path;
        return true;
    }

    public boolean stopRecord() {
        boolean recording = recordPath != null;
        recordPath = null;
        return recording;
    }

    public boolean enableSound(boolean on) {
        return playingUri != null;
    }

    public boolean startVoiceTalk(String uri, HikVideoPlayerCallback.VoiceTalkCallback callback) {
        if (rejects(uri)) {
            return false;
        }
        talkUri = uri;
        return true;
    }

    public boolean stopVoiceTalk() {
        boolean talking = talkUri != null;
        talkUri = null;
        return talking;
    }

    /** Only rtsp:// URIs play; any other sets the last error. */
    private boolean rejects(String uri) {
        if (uri == null || !uri.startsWith("rtsp://")) {
            lastError = ERROR_INVALID_URI;
            return true;
        }
        return false;
    }

    public int getLastError() {
        return lastError;
    }
}
