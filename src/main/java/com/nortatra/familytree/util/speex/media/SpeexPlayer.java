// Stand-in for the Speex player: plays a file written by SpeexRecorder through SpeexDecoder on a thread of its own.
package com.nortatra.familytree.util.speex.media;

import android.content.Context;

import com.nortatra.familytree.util.speex.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {

    /**
     * One decoder for the player's whole life; its pause and stop flags carry all control to the
     * playing thread.
     */
    private SpeexDecoder speexdec;
    private Thread playThread;

    public SpeexPlayer(String fileName, Context context) {
        speexdec = new SpeexDecoder(new File(fileName));
    }

    public SpeexDecoder getSpeexdec() {
        return speexdec;
    }

    public void setCallBack(SpeexDecoder.PlayStopCallBack callBack) {
        speexdec.setCallBack(callBack);
    }

    /**
     * Plays the file from its start, unless it is already playing.
     */
    public synchronized void startPaly() {
        // A live thread means a playback is in progress, so a second call never starts a second
        // one.
        if (isPlaying()) {
            return;
        }
        // Both flags are reset first; otherwise a stop or pause left from the last playback would
        // end or hold the new one at once.
        speexdec.setPaused(false);
        speexdec.setStopped(false);
        // Each playback gets a new thread because decode blocks until the file ends.
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    speexdec.decode();
                } catch (Exception e) {
                    // A missing file or no audio output: the playback ends at once.
                    e.printStackTrace();
                }
            }
        });
        playThread.start();
    }

    /**
     * Ends the playback; the callback is told from the playing thread.
     */
    public synchronized void stopPaly() {
        // Only sets the flag. The thread runs until it next checks it, and isPlaying stays true
        // until the thread exits.
        speexdec.setStopped(true);
    }

    /**
     * Starts playing when nothing plays; otherwise pauses, or resumes a paused playback.
     */
    public synchronized void startOrStopPlay() {
        if (!isPlaying()) {
            startPaly();
        } else {
            // While the thread lives, each call flips pause, whether or not playback is paused
            // now.
            speexdec.setPaused(!speexdec.isPaused());
        }
    }

    private boolean isPlaying() {
        return playThread != null && playThread.isAlive();
    }
}
