/*
 * Carries close-time settings that Gson decodes from the keys POPUPYN, MarketUrl, UP_MSG and
 * althour. Every field is a raw string with no parsing or default, so a missing key leaves its
 * field null and callers must check before use.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

public class CloseObject {

	@SerializedName("POPUPYN")
	String popUpYn;

	@SerializedName("MarketUrl")
	String marketUrl;

	@SerializedName("UP_MSG")
	String updateMsg;

	@SerializedName("althour")
	String altHour;

	@Override
	public String toString() {
		String str = "";
		str += "popUpYn = " + popUpYn;
		str += "\n marketUrl = " + marketUrl;
		str += "\n updateMsg = " + updateMsg;
		str += "\n altHour = " + altHour;
		return str;
	}

	public String getPopUpYn() {
		return popUpYn;
	}

	public void setPopUpYn(String popUpYn) {
		this.popUpYn = popUpYn;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public void setMarketUrl(String marketUrl) {
		this.marketUrl = marketUrl;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getAltHour() {
		return altHour;
	}

	public void setAltHour(String altHour) {
		this.altHour = altHour;
	}
}
