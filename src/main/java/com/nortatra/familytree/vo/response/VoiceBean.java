/*
 * Value object for one recorded voice item. Id, intro, creation time and audio address have
 * accessors, while play is a local flag that starts false and is flipped with setPlay to mark the
 * item being played.
 */
package com.nortatra.familytree.vo.response;

public class VoiceBean {

    /**
     * Public with no accessors, so callers read and assign it directly.
     */
    public String avatar;
    private String id;
    private String intro;
    private String create_time;
    // 音频地址 (the upload sends the file as "voice")
    private String voice;
    // 是否正在播放, local state only
    private boolean play;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
