// Stand-in for the Speex recorder: records the microphone through AudioRecord into the file as raw 16-bit PCM (8 kHz mono), no Speex encoding.
package com.nortatra.familytree.util.speex.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.nortatra.familytree.util.speex.encode.SpeexDecoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Run on a thread of its own: run() waits until setRecording(true), then records into the file
 * named by setFileName until setRecording(false).
 */
public class SpeexRecorder implements Runnable {

    /**
     * Lock and wait condition for the start handshake between setRecording and run.
     */
    private final Object mutex = new Object();
    /**
     * Volatile so the recording loop sees a later false without holding the lock.
     */
    private volatile boolean isRecording = false;
    /**
     * Read only when the output file is opened, so a later change does not affect a recording in
     * progress.
     */
    private volatile String fileName;

    public SpeexRecorder(Context context) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets the flag under the lock and calls notifyAll, which wakes run() if it is waiting for the
     * start.
     */
    public void setRecording(boolean isRecording) {
        synchronized (mutex) {
            this.isRecording = isRecording;
            mutex.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (mutex) {
            // The loop re-checks the flag after every wake-up; an interrupt while waiting ends
            // run() without recording.
            while (!isRecording) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        int minSize = AudioRecord.getMinBufferSize(SpeexDecoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeexDecoder.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, SpeexDecoder.FRAME_BYTES * 4));
            // If the AudioRecord failed to initialize, it is released and run ends before the file
            // is created.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream out = null;
        try {
            // The file is created or truncated only once the recorder is ready.
            out = new FileOutputStream(fileName);
            audioRecord.startRecording();
            byte[] frame = new byte[SpeexDecoder.FRAME_BYTES];
            long startNanos = System.nanoTime();
            long recorded = 0;
            // isRecording is checked once per frame, so recording stops after the current read.
            while (isRecording) {
                int read = audioRecord.read(frame, 0, frame.length);
                // A negative read is an error code and ends the recording.
                if (read < 0) {
                    break;
                }
                out.write(frame, 0, read);
                recorded += read;
                // Keeps to real time where read() does not block (no audio device).
                long aheadMs = recorded * 1000 / (SpeexDecoder.SAMPLE_RATE * 2) - (System.nanoTime() - startNanos) / 1000000;
                if (aheadMs > 0) {
                    try {
                        Thread.sleep(aheadMs);
                    } catch (InterruptedException e) {
                        // An interrupt ends recording, and the finally block still stops, releases
                        // and closes.
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // The exception is caught so that release and close still run.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
