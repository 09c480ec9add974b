/*
 * Carries a play command over EventBus: an action, of which only PLAY exists, and a list of voice
 * items; PlayerService plays only the first item and treats an empty or null list as a stop.
 */
package com.nortatra.familytree.mp3;

import com.nortatra.familytree.vo.response.VoiceBean;

import java.util.List;

/**
 * 发给 PlayerService 的播放命令（EventBus）：PLAY 播放队列第一条，空队列即停止
 */
public class PlayEvent {

    public enum Action {
        PLAY
    }

    private Action action;

    private List<VoiceBean> queue;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public List<VoiceBean> getQueue() {
        return queue;
    }

    public void setQueue(List<VoiceBean> queue) {
        this.queue = queue;
    }
}
