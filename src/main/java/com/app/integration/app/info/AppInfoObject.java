/*
 * Holds the app-info response that Gson fills from JSON. Each snake_case key maps through its
 * @SerializedName annotation, while result and url bind to keys spelled like the fields.
 * IntroAlertDialog reads the instance through AppInfoEnum.INSTANCE. There, updateYn gates the
 * intro alert, viewCnt sets how often it recurs, url picks the dialog form and versionMsg supplies
 * the message. closeYn decides between exiting and opening the main screen, and introBidx feeds
 * the click log. Fields a response leaves out keep Java defaults: null for strings and 0 for ints.
 */
package com.app.integration.app.info;

import com.google.gson.annotations.SerializedName;

public class AppInfoObject {

    private int result;

    @SerializedName("active_yn")
    private String activeYn;

    @SerializedName("new_url")
    private String newUrl;

    @SerializedName("update_msg")
    private String updateMsg;

    /**
     * IntroAlertDialog.showIntroAlert compares this case-insensitively with "Y". A null value
     * makes that call throw, and the flow goes straight to the main screen.
     */
    @SerializedName("update_yn")
    private String updateYn;

    /**
     * An int, so a missing key leaves 0. IntroAlertDialog divides 24 by it, and 0 makes that
     * division throw, which leaves the alert interval at 0.
     */
    @SerializedName("view_cnt")
    private int viewCnt;

    /**
     * Read when an alert button is pressed. "Y" in any case exits the app; anything else opens the
     * main screen. A null value throws into a handler that also opens the main screen.
     */
    @SerializedName("close_yn")
    private String closeYn;

    /**
     * Has no annotation, so it binds to the key "url". An empty value selects the single-button
     * alert. A value longer than one character is opened in a browser after the confirm button.
     */
    private String url;

    @SerializedName("version_msg")
    private String versionMsg;

    @SerializedName("end_update_yn")
    private String endUpdateYn;

    @SerializedName("end_view_cnt")
    private String endViewCnt;

    @SerializedName("end_url")
    private String endUrl;

    @SerializedName("end_pop_url")
    private String endPopUrl;

    @SerializedName("end_msg")
    private String endMsg;

    @SerializedName("inspect_yn")
    private String inspectYn;

    @SerializedName("main_yn")
    private String mainYn;

    /**
     * Parsed with Integer.valueOf when the confirm button is pressed. Only a value above 0 is sent
     * to NetClickLog.netBannerClickLog.
     */
    @SerializedName("intro_bidx")
    private String introBidx;

    @SerializedName("end_bidx")
    private String endBidx;

    @Override
    public String toString() {
        // Builds a multi-line dump for logging, one "name = value" line per field. String
        // concatenation prints null fields as the text null.
        StringBuffer   sbfString = new StringBuffer();
        sbfString.append(AppInfoObject.class.getName() + ".result = " + this.result);
        sbfString.append("\n.result = " + this.result);
        sbfString.append("\n.activeYn = " + this.activeYn);
        sbfString.append("\n.newUrl = " + this.newUrl);
        sbfString.append("\n.updateMsg = " + this.updateMsg);
        sbfString.append("\n.updateYn = " + this.updateYn);
        sbfString.append("\n.viewCnt = " + this.viewCnt);
        sbfString.append("\n.closeYn = " + this.closeYn);
        sbfString.append("\n.url = " + this.url);
        sbfString.append("\n.versionMsg = " + this.versionMsg);
        sbfString.append("\n.endUpdateYn = " + this.endUpdateYn);
        sbfString.append("\n.endViewCnt = " + this.endViewCnt);
        sbfString.append("\n.endUrl = " + this.endUrl);
        sbfString.append("\n.endPopUrl = " + this.endPopUrl);
        sbfString.append("\n.endMsg = " + this.endMsg);
        sbfString.append("\n.inspectYn = " + this.inspectYn);
        sbfString.append("\n.mainYn = " + this.mainYn);
        sbfString.append("\n.introBidx = " + this.introBidx);
        sbfString.append("\n.endBidx = " + this.endBidx);
        return sbfString.toString();
    }


    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getActiveYn() {
        return activeYn;
    }

    public void setActiveYn(String activeYn) {
        this.activeYn = activeYn;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public String getUpdateYn() {
        return updateYn;
    }

    public void setUpdateYn(String updateYn) {
        this.updateYn = updateYn;
    }

    public int getViewCnt() {
        return viewCnt;
    }

    public void setViewCnt(int viewCnt) {
        this.viewCnt = viewCnt;
    }

    public String getCloseYn() {
        return closeYn;
    }

    public void setCloseYn(String updateClose) {
        this.closeYn = updateClose;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionMsg() {
        return versionMsg;
    }

    public void setVersionMsg(String versionMsg) {
        this.versionMsg = versionMsg;
    }

    public String getEndUpdateYn() {
        return endUpdateYn;
    }

    public void setEndUpdateYn(String endUpdateYn) {
        this.endUpdateYn = endUpdateYn;
    }

    public String getEndViewCnt() {
        return endViewCnt;
    }

    public void setEndViewCnt(String endViewCnt) {
        this.endViewCnt = endViewCnt;
    }

    public String getEndUrl() {
        return endUrl;
    }

    public void setEndUrl(String endUrl) {
        this.endUrl = endUrl;
    }

    public String getEndPopUrl() {
        return endPopUrl;
    }

    public void setEndPopUrl(String endPopUrl) {
        this.endPopUrl = endPopUrl;
    }

    public String getEndMsg() {
        return endMsg;
    }

    public void setEndMsg(String endMsg) {
        this.endMsg = endMsg;
    }

    public String getInspectYn() {
        return inspectYn;
    }

    public void setInspectYn(String inspectYn) {
        this.inspectYn = inspectYn;
    }

    public String getMainYn() {
        return mainYn;
    }

    public void setMainYn(String mainYn) {
        this.mainYn = mainYn;
    }

    public String getIntroBidx() {
        return introBidx;
    }

    public void setIntroBidx(String introBidx) {
        this.introBidx = introBidx;
    }

    public String getEndBidx() {
        return endBidx;
    }

    public void setEndBidx(String endBidx) {
        this.endBidx = endBidx;
    }
}
