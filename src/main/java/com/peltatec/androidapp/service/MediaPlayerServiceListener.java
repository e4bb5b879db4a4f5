/*
 * Callback contract through which the media player service reports start, completion, position and
 * total in seconds, seek completion, errors, speed changes and loading-dialog state.
 */
package com.peltatec.androidapp.service;

public interface MediaPlayerServiceListener {
	void onMediaPlayerServiceStart(boolean loaded);
	void onMediaPlayerServiceCompletion();
	void onMediaPlayerServiceSeekAndTime(int curSec, int totalSec);
	void onMediaPlayerServiceSeekComplete();
	void onMediaPlayerServiceError();
	void onMediaPlayerServicePlayBackSpeed();
	void onMediaPlayerLoadingDialogShow(boolean loaded, boolean stop);
}
