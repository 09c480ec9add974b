// Stand-in for mp3recorder's MP3Recorder: records the microphone with AudioRecord into the file as raw 16-bit PCM (no MP3 encoding).
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** what of the message sent to the error handler when the microphone cannot be read. */
    private static final int ERROR_TYPE = 22;
    private static final int SAMPLE_RATE = 44100;

    private File mRecordFile;
    private Handler mErrorHandler;
    private volatile boolean mIsRecording = false;
    private volatile boolean mPause = false;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void setErrorHandler(Handler errorHandler) {
        mErrorHandler = errorHandler;
    }

    /**
     * Starts recording on a thread of its own. Throws IOException when the file cannot be written;
     * a microphone that cannot be opened or read is reported to the error handler.
     */
    public void start() throws IOException {
        if (mIsRecording) {
            return;
        }
        final FileOutputStream out = new FileOutputStream(mRecordFile);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minSize, SAMPLE_RATE / 5);
        mIsRecording = true;
        mPause = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    record(out, bufferSize);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    private void record(FileOutputStream out, int bufferSize) {
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                fail();
                return;
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            fail();
            return;
        }
        byte[] buffer = new byte[bufferSize];
        long startNanos = System.nanoTime();
        long readTotal = 0;
        try {
            while (mIsRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    fail();
                    break;
                }
                if (!mPause && read > 0) {
                    out.write(buffer, 0, read);
                }
                readTotal += read;
                // Keeps to real time where read() does not block (no audio device).
                long aheadMs = readTotal * 1000 / (SAMPLE_RATE * 2) - (System.nanoTime() - startNanos) / 1000000;
                if (aheadMs > 0) {
                    Thread.sleep(aheadMs);
                }
            }
        } catch (IOException e) {
            fail();
        } catch (InterruptedException e) {
            mIsRecording = false;
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private void fail() {
        mIsRecording = false;
        if (mErrorHandler != null) {
            mErrorHandler.sendEmptyMessage(ERROR_TYPE);
        }
    }

    public void stop() {
        mPause = false;
        mIsRecording = false;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isPause() {
        return mPause;
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }
}
