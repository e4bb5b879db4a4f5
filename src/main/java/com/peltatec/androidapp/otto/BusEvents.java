/*
 * Event classes posted on the shared Otto bus, which delivers each event to subscribers by its
 * class. Most carry one value given to the constructor and read through a getter. Several are
 * empty and act as signals whose meaning is their type alone. The value objects in the vo package
 * hold the multi-field payloads for the refresh, loading-dialog and seek events.
 */
package com.peltatec.androidapp.otto;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.object.GenreObject;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueMediaLoadingDialogShow;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueMediaSeekAndTime;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueRefreshCastList;

public class BusEvents {

    /**
     * activityName stays null when the no-argument constructor is used, so subscribers must handle
     * a null name.
     */
    public static class CommonFinishBusEvent {
        String activityName = null;

        public CommonFinishBusEvent() {
        }

        public CommonFinishBusEvent(String activityName) {
            this.activityName = activityName;
        }

        public String getActivityName() {
            return activityName;
        }
    }

    /**
     * Carries a BusEventRetunValueRefreshCastList, which holds both a cancel flag and the affected
     * cast.
     */
    public static class RefreshCastListBusEvent {
        private BusEventRetunValueRefreshCastList retunValue;

        public RefreshCastListBusEvent(BusEventRetunValueRefreshCastList retunValue) {
            this.retunValue = retunValue;
        }

        public BusEventRetunValueRefreshCastList getRetunValue() {
            return retunValue;
        }
    }

    //캐스트 플레이 요청
    public static class PlayPauseMediaPlayerBusEvent {
        private boolean isUserPause;

        /**
         * The flag is passed through unchanged; the handler reads it with getUserPauseValue to
         * tell a pause the user chose apart from other pauses.
         */
        public PlayPauseMediaPlayerBusEvent(boolean isUserPause) {
            this.isUserPause = isUserPause;
        }

        public boolean getUserPauseValue() {
            return isUserPause;
        }
    }

    /**
     * Empty classes like this are told apart only by type, so renaming or merging them changes
     * which subscribers run.
     */
    public static class ResumeBroadCastActivityBusEvent {

    }

    /**
     * Payload holds two flags, show and buffering, so one event can both open and close the
     * dialog.
     */
    public static class MediaPlayerLoadingDialogShowBusEvent {
        private BusEventRetunValueMediaLoadingDialogShow retunValue;

        public MediaPlayerLoadingDialogShowBusEvent(BusEventRetunValueMediaLoadingDialogShow retunValue) {
            this.retunValue = retunValue;
        }

        public BusEventRetunValueMediaLoadingDialogShow getRetunValue() {
            return retunValue;
        }
    }

    /**
     * Wraps position, duration and buffering values in one object.
     */
    public static class MediaPlayerServiceSeekAndTimeBusEvent {
        private BusEventRetunValueMediaSeekAndTime retunValue;

        public MediaPlayerServiceSeekAndTimeBusEvent(BusEventRetunValueMediaSeekAndTime retunValue) {
            this.retunValue = retunValue;
        }

        public BusEventRetunValueMediaSeekAndTime getRetunValue() {
            return retunValue;
        }
    }

    public static class MediaPlayerServiceCompletionBusEvent {

    }

    /**
     * Carries the cast that was involved when the player reported an error; the field is not
     * checked for null.
     */
    public static class MediaPlayerServiceErrorBusEvent {
        private CastObject retunValue;

        public MediaPlayerServiceErrorBusEvent(CastObject retunValue) {
            this.retunValue = retunValue;
        }

        public CastObject getRetunValue() {
            return retunValue;
        }
    }

    public static class MediaPlayerServicePlayBackSpeedBusEvent {

    }

    public static class MediaPlayerServiceSetCastTitleBusEvent {
        private CastObject retunValue;

        public MediaPlayerServiceSetCastTitleBusEvent(CastObject retunValue) {
            this.retunValue = retunValue;
        }

        public CastObject getRetunValue() {
            return retunValue;
        }
    }

    /**
     * Carries the GenreObject whose detail is requested.
     */
    public static class GenreDetailCallBusEvent {
        private GenreObject retunValue;

        public GenreDetailCallBusEvent(GenreObject retunValue) {
            this.retunValue = retunValue;
        }

        public GenreObject getRetunValue() {
            return retunValue;
        }
    }

    public static class VisibleNoneListTextViewBusEvent {

    }

    public static class TimeTopBannerRollingBusEvent {

    }

    /**
     * Carries the keyword string that was clicked, unchanged.
     */
    public static class BestKeywordOnItemClickBusEvent {
        private String retunValue;

        public BestKeywordOnItemClickBusEvent(String retunValue) {
            this.retunValue = retunValue;
        }

        public String getRetunValue() {
            return retunValue;
        }
    }

    public static class PermissionRefreshViewBusEvent {

    }

    /**
     * Holds a single int passed through unchanged; this class does not validate it.
     */
    public static class ReservationTerminateTimeBusEvent {
        private int retunValue;

        public ReservationTerminateTimeBusEvent(int retunValue) {
            this.retunValue = retunValue;
        }

        public int getRetunValue() {
            return retunValue;
        }
    }

    public static class MediaPlayerServiceDownloadPlayToastBusEvent {

    }

    public static class MediaPlayerServiceFileNotFoundErrorToastBusEvent {

    }

    public static class TimeHomeTopBannerRollingBusEvent {

    }

    public static class MyCastSetupFragmentDisplayBackupBusEvent {

    }
}
