/*
 * Holds one coupon as Gson decodes it, passed between Android components as a Parcelable. Gson
 * fills the eleven fields from upper-case JSON keys. The parcel constructor and writeToParcel copy
 * the same fields, two ints and nine strings, in one fixed order. A new field needs a matching
 * read and write at the same position, or every field after it shifts.
 */
package com.peltatec.androidapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CouponObject implements Parcelable {

    @Expose
    @SerializedName("COUPON_IDX")
    private int idx;
    @Expose
    @SerializedName("COUPON_NAME")
    private String title;
    @Expose
    @SerializedName("COUPON_CONTENT")
    private String description;
    @Expose
    @SerializedName("COUPON_IMG")
    private String imgUrl;
    /**
     * The END_DATE text is stored unparsed, so its format is whatever the response holds.
     */
    @Expose
    @SerializedName("END_DATE")
    private String useDate;
    @Expose
    @SerializedName("ISSUE_IDX")
    private int issueIdx;
    @Expose
    @SerializedName("RESULT")
    private String result;
    @Expose
    @SerializedName("MSG")
    private String msg;
    @Expose
    @SerializedName("COUPON_NUM")
    private String couponNum;



    @Expose
    @SerializedName("USE_INFO")
    private String useGuide;
    @Expose
    @SerializedName("REG_URL")
    private String moveUrl;




    public CouponObject() {
    }

    /**
     * Arguments follow the parcel order, idx first and moveUrl last, with the two ints in first
     * and sixth position.
     */
    public CouponObject(int idx, String title, String description, String imgUrl, String useDate, int issueIdx, String result, String msg, String couponNum, String useGuide, String moveUrl) {
        this.idx = idx;
        this.title = title;
        this.description = description;
        this.imgUrl = imgUrl;
        this.useDate = useDate;
        this.issueIdx = issueIdx;
        this.result = result;
        this.msg = msg;
        this.couponNum = couponNum;
        this.useGuide = useGuide;
        this.moveUrl = moveUrl;
    }

    /**
     * Called by CREATOR; expects a parcel written by this class's writeToParcel.
     */
    public CouponObject(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The order is int idx, four strings, int issueIdx, then five strings. Reading an int where a
     * string was written would misalign every value after it.
     */
    private void readFromParcel(Parcel in) {
        idx = in.readInt();
        title = in.readString();
        description = in.readString();
        imgUrl = in.readString();
        useDate = in.readString();
        issueIdx = in.readInt();
        result = in.readString();
        msg = in.readString();
        couponNum = in.readString();
        useGuide = in.readString();
        moveUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idx);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(imgUrl);
        dest.writeString(useDate);
        dest.writeInt(issueIdx);
        dest.writeString(result);
        dest.writeString(msg);
        dest.writeString(couponNum);
        dest.writeString(useGuide);
        dest.writeString(moveUrl);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public static
     * final under that name.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CouponObject createFromParcel(Parcel source) {
            return new CouponObject(source);
        }

        @Override
        public CouponObject[] newArray(int size) {
            return new CouponObject[size];
        }
    };

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUseGuide() {
        return useGuide;
    }

    public void setUseGuide(String useGuide) {
        this.useGuide = useGuide;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUseDate() {
        return useDate;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public String getMoveUrl() {
        return moveUrl;
    }

    public void setMoveUrl(String moveUrl) {
        this.moveUrl = moveUrl;
    }

    public int getIssueIdx() {
        return issueIdx;
    }

    public void setIssueIdx(int issueIdx) {
        this.issueIdx = issueIdx;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    @Override
    public String toString() {
        return "CouponObject{" +
                "idx=" + idx +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", useDate='" + useDate + '\'' +
                ", issueIdx=" + issueIdx +
                ", result='" + result + '\'' +
                ", msg='" + msg + '\'' +
                ", couponNum='" + couponNum + '\'' +
                ", useGuide='" + useGuide + '\'' +
                ", moveUrl='" + moveUrl + '\'' +
                '}';
    }
}
