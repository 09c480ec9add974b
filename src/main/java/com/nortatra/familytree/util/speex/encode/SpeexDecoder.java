// Stand-in for the Speex decoder: plays the raw 16-bit PCM frames that SpeexRecorder stored (8 kHz mono) through AudioTrack; no Speex codec.
package com.nortatra.familytree.util.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpeexDecoder {

    /**
     * Samples per second, shared with SpeexRecorder so that recording and playback use one format.
     */
    public static final int SAMPLE_RATE = 8000;
    /** One frame: 20 ms of 16-bit mono samples. */
    public static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;

    /**
     * Told when a playback ends, at its end or when stopped; called on the playing thread.
     */
    public interface PlayStopCallBack {
        void stop();
    }

    private File srcFile;
    /**
     * Volatile fields let another thread change the callback and pause or stop a decode running
     * elsewhere; the loop polls the flags between frames.
     */
    private volatile PlayStopCallBack callBack;
    private volatile boolean paused = false;
    private volatile boolean stopped = false;

    public SpeexDecoder(File srcFile) {
        this.srcFile = srcFile;
    }

    public void setCallBack(PlayStopCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Plays the file from its start on the calling thread until it ends or is stopped, waiting
     * while paused, then tells the callback.
     */
    public void decode() throws IOException {
        // Both start as null so the finally block closes and releases only what was actually
        // opened.
        FileInputStream in = null;
        AudioTrack track = null;
        try {
            in = new FileInputStream(srcFile);
            int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is the larger of the platform minimum and four frames (4 × 320 = 1280
            // bytes).
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4), AudioTrack.MODE_STREAM);
            track.play();
            // One read takes FRAME_BYTES: 8000 / 50 = 160 samples × 2 bytes = 320 bytes.
            byte[] frame = new byte[FRAME_BYTES];
            int read;
            // A read of 0 or -1 ends playback; stopped is checked before each read.
            while (!stopped && (read = in.read(frame)) > 0) {
                // While paused, the frame already read waits through 20 ms sleeps; an interrupt
                // counts as a stop.
                while (paused && !stopped) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        stopped = true;
                    }
                }
                // A frame read just before a stop is dropped rather than played.
                if (!stopped) {
                    track.write(frame, 0, read);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (track != null) {
                // A track that is not already stopped is stopped first, and it is then always
                // released.
                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    track.stop();
                }
                track.release();
            }
            // The callback is copied to a local so a concurrent setCallBack cannot change it
            // between the check and the call. It runs whether decode ended normally or by an
            // exception.
            PlayStopCallBack stopCallBack = callBack;
            if (stopCallBack != null) {
                stopCallBack.stop();
            }
        }
    }
}
