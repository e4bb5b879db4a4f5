/*
 * Holds one playback speed choice: a label to show, a value kept as text, and a check flag marking
 * whether it is selected. Being Serializable, an instance can pass through Java serialization as a
 * whole.
 */
package com.peltatec.androidapp.object;

import java.io.Serializable;

/**
 * 플레이백 스피드 데이터 오브젝트
 *
 */
public class PlaybackSpeedData implements Serializable {
    /**
     * Boxed Boolean that starts as false, but the two-argument constructor and setCheck accept
     * null, so getCheck can return null.
     */
    private Boolean check = false;
    private String playbackSpeedText;
    /**
     * Kept as a string; this class never converts it to a number.
     */
    private String playbackSpeedValue;

    public PlaybackSpeedData() {
    }

    public PlaybackSpeedData(Boolean check, String playbackSpeedText, String playbackSpeedValue) {
        this.check = check;
        this.playbackSpeedText = playbackSpeedText;
        this.playbackSpeedValue = playbackSpeedValue;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }

    public String getPlaybackSpeedText() {
        return playbackSpeedText;
    }

    public void setPlaybackSpeedText(String playbackSpeedText) {
        this.playbackSpeedText = playbackSpeedText;
    }

    public String getPlaybackSpeedValue() {
        return playbackSpeedValue;
    }

    public void setPlaybackSpeedValue(String playbackSpeedValue) {
        this.playbackSpeedValue = playbackSpeedValue;
    }

    @Override
    public String toString() {
        return "PlaybackSpeedData{" +
                "check=" + check +
                ", playbackSpeedText='" + playbackSpeedText + '\'' +
                ", playbackSpeedValue='" + playbackSpeedValue + '\'' +
                '}';
    }
}
