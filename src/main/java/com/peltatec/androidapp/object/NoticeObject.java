/*
 * Represents one notice, filled by Gson from its JSON keys or rebuilt from a Parcel when passed
 * between Android components. writeToParcel writes the int index and then title, contents, regDate
 * and newIcon in that order, and readFromParcel must read back in exactly the same order. The
 * CREATOR field lets Android build instances and arrays from a Parcel.
 */
package com.peltatec.androidapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 공지사항 목록 - 1건 정보를 다루기 위한 오브젝트
 *
 */
public class NoticeObject implements Parcelable {

    @SerializedName("IDX")
    private int idx;
    @SerializedName("TITLE")
    private String title;
    @SerializedName("CONTENTS")
    private String contents;
    @SerializedName("REGDATE")
    private String regDate;
    @SerializedName("NEWICON")
    private String newIcon;

    /**
     * 기본 생성자
     */
    public NoticeObject() {
    }

    /**
     * 멤버변수들을 파라메터로 받는 생성자
     *
     * @param idx
     * @param title
     * @param contents
     * @param regDate
     * @param newIcon
     */
    public NoticeObject(int idx, String title, String contents, String regDate, String newIcon) {
        // Copies each argument as given, with no checks, so null strings are allowed.
        this.idx = idx;
        this.title = title;
        this.contents = contents;
        this.regDate = regDate;
        this.newIcon = newIcon;
    }

    /**
     * Parcelable 이 적용된 생성자
     *
     * @param in
     */
    public NoticeObject(Parcel in) {
        // Fields are filled only by readFromParcel, so this constructor works only on a Parcel
        // written by writeToParcel.
        readFromParcel(in);
    }

    /**
     * 전달받은 Parcel 객체에서 값들을 읽어 저장
     *
     * @param parcel
     */
    private void readFromParcel(Parcel parcel) {
        // Reads in the same order writeToParcel writes: int first, then four strings. Reordering
        // either side puts, for example, contents into title.
        idx = parcel.readInt();
        title = parcel.readString();
        contents = parcel.readString();
        regDate = parcel.readString();
        newIcon = parcel.readString();
    }

    /**
     * Parcel 객체로 다시 만들때 필요한 creator
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Android calls this with a Parcel produced by writeToParcel and gets back a new object
        // rebuilt through the Parcel constructor.
        public NoticeObject createFromParcel(Parcel in) {
            return new NoticeObject(in);
        }

        // Returns an array of the requested size with every slot null.
        public NoticeObject[] newArray(int size) {
            return new NoticeObject[size];
        }

    };

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // The write order here sets the read order in readFromParcel, so the two must change
        // together.
        dest.writeInt(idx);
        dest.writeString(title);
        dest.writeString(contents);
        dest.writeString(regDate);
        dest.writeString(newIcon);
    }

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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(String newIcon) {
        this.newIcon = newIcon;
    }

    @Override
    public String toString() {
        // Includes the full contents text, so the output can be long.
        return "NoticeObject [idx=" + idx + ", title=" + title + ", contents=" + contents + ", regDate=" + regDate
                + ", newIcon=" + newIcon + "]";
    }
}
