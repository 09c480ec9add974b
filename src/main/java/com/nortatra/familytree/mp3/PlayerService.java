/*
 * Plays one voice clip at a time in response to PlayEvent posts on EventBus. onEvent runs on the
 * main thread, always stops and releases the current player, then plays the voice URL of the first
 * queue item. play prepares asynchronously and starts on prepared, while completion, an error or a
 * failed setup all call stop, so mediaPlayer is null whenever nothing is playing.
 */
package com.nortatra.familytree.mp3;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.nortatra.familytree.vo.response.VoiceBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 播放声音的后台服务：收到 PlayEvent 时停止当前播放，队列非空则播放第一条的 voice 地址
 */
public class PlayerService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // The check avoids the exception EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted after the system kills it, and the start intent itself is
        // ignored.
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayEvent event) {
        if (event.getAction() != PlayEvent.Action.PLAY) {
            return;
        }
        // Stopping first also makes an empty queue or a null first item act as a plain stop.
        stop();
        List<VoiceBean> queue = event.getQueue();
        if (queue != null && !queue.isEmpty() && queue.get(0) != null) {
            play(queue.get(0).getVoice());
        }
    }

    private void play(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("PlayerService", "play error " + what + "/" + extra);
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("PlayerService", "play failed: " + path, e);
            stop();
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // 尚未准备好的播放器不能 stop，直接释放
            }
            // Releasing and then nulling the field means a second stop does nothing.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before stopping so that no event can create a new player after the last one
        // is released.
        EventBus.getDefault().unregister(this);
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
