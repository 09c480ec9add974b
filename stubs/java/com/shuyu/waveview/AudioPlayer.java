// Working replacement for waveview's AudioPlayer: plays a file or URL with MediaPlayer and reports to the caller's Handler.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Messages sent to the handler: what 2 with the duration (ms) once prepared, 1 with the current
 * position (ms) while playing, 0 on completion, -28 on an error.
 */
public class AudioPlayer {

    private static final int HANDLER_CUR_TIME = 1;
    private static final int HANDLER_COMPLETE = 0;
    private static final int HANDLER_PREPARED = 2;
    private static final int HANDLER_ERROR = -28;
    private static final int POSITION_INTERVAL = 200;

    private Handler mHandler;
    private Handler mTicker = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;

    private final Runnable mPositionTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mHandler.obtainMessage(HANDLER_CUR_TIME, mMediaPlayer.getCurrentPosition()).sendToTarget();
                mTicker.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Plays url (a local path or a network address) from its start, replacing what was playing.
     */
    public void playUrl(String url) {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mHandler.obtainMessage(HANDLER_PREPARED, mp.getDuration()).sendToTarget();
                mp.start();
                mTicker.removeCallbacks(mPositionTask);
                mTicker.post(mPositionTask);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mTicker.removeCallbacks(mPositionTask);
                mHandler.sendEmptyMessage(HANDLER_COMPLETE);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mTicker.removeCallbacks(mPositionTask);
                mHandler.sendEmptyMessage(HANDLER_ERROR);
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            mHandler.sendEmptyMessage(HANDLER_ERROR);
        }
    }

    public void pause() {
        mTicker.removeCallbacks(mPositionTask);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private void release() {
        mTicker.removeCallbacks(mPositionTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
