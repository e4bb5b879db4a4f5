package com.peltatec.androidapp.otto.vo;

/**
 * Two flags sent with MediaPlayerLoadingDialogShowBusEvent: whether the dialog should be shown and
 * whether playback is buffering. Setters mutate the same instance the event holds, so a change
 * after posting is seen by any subscriber that reads it later.
 */
public class BusEventRetunValueMediaLoadingDialogShow {
    private boolean isShow;
    private boolean isBuffering;

    public BusEventRetunValueMediaLoadingDialogShow(boolean isShow, boolean isBuffering) {
        this.isShow = isShow;
        this.isBuffering = isBuffering;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public void setBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    @Override
    public String toString() {
        return "BusEventRetunValueMediaLoadingDialogShow{" +
                "isShow=" + isShow +
                ", isBuffering=" + isBuffering +
                '}';
    }
}
