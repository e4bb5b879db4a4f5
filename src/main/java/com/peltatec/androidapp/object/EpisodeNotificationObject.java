/*
 * Pairs a cast id with a count that starts at 0; it is stored with Java serialization under a
 * fixed serialVersionUID so that saved copies stay readable.
 */
package com.peltatec.androidapp.object;

import java.io.Serializable;

public class EpisodeNotificationObject implements Serializable {

	private static final long serialVersionUID = -8601840745523368668L;

	private String castId;
	private int cnt = 0;

	public String getCastId() {
		return castId;
	}

	public void setCastId(String castId) {
		this.castId = castId;
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	@Override
	public String toString() {
		return "EpisodeNotificationObject [castId=" + castId + ", cnt=" + cnt
				+ "]";
	}
}
