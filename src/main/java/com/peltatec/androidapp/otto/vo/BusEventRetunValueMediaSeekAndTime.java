package com.peltatec.androidapp.otto.vo;

/**
 * Three ints sent with MediaPlayerServiceSeekAndTimeBusEvent, stored exactly as given with no
 * range checks.
 */
public class BusEventRetunValueMediaSeekAndTime {
    private int position;
    private int duration;
    private int buffering;

    /**
     * All three parameters are int, so swapping the argument order compiles silently; callers must
     * pass position, duration and buffering in that order.
     */
    public BusEventRetunValueMediaSeekAndTime(int position, int duration, int buffering) {
        this.position = position;
        this.duration = duration;
        this.buffering = buffering;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getBuffering() {
        return buffering;
    }

    public void setBuffering(int buffering) {
        this.buffering = buffering;
    }

    /**
     * Prints all three fields so posted seek events can be logged.
     */
    @Override
    public String toString() {
        return "BusEventRetunValueMediaSeekAndTime{" +
                "position=" + position +
                ", duration=" + duration +
                ", buffering=" + buffering +
                '}';
    }
}
