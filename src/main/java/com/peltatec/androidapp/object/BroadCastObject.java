/*
 * Groups a current, a previous and a next cast. Only currentCast is renamed for Gson, read from
 * "reqCast"; prevCast and nextCast map to JSON keys equal to their field names.
 */
package com.peltatec.androidapp.object;

import com.free.cast.listen.one.object.CastObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization of this object needs every non-null CastObject it holds to be serializable
 * too, or writing it throws NotSerializableException.
 */
public class BroadCastObject implements Serializable {

	@SerializedName("reqCast")
	CastObject currentCast;	//현재 방송

	CastObject prevCast;	//이전 방송

	CastObject nextCast;	//다음 방송

	@Override
	public String toString() {

		String str = "";
		str += "BroadCastObject.currentCast = " + this.currentCast;
		str += "\nBroadCastObject.prevCast = " + this.prevCast;
		str += "\nBroadCastObject.nextCast = " + this.nextCast;

		return str;
	}

	public CastObject getPrevCast() {
		return prevCast;
	}

	public void setPrevCast(CastObject prevCast) {
		this.prevCast = prevCast;
	}

	public CastObject getNextCast() {
		return nextCast;
	}

	public void setNextCast(CastObject nextCast) {
		this.nextCast = nextCast;
	}

	public CastObject getCurrentCast() {
		return currentCast;
	}

	public void setCurrentCast(CastObject currentCast) {
		this.currentCast = currentCast;
	}
}
