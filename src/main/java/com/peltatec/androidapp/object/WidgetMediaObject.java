/*
 * Carries one program's widget display state: id, title, image address, progress and playback
 * status. It can be rebuilt from a Parcel when passed between Android components. writeToParcel
 * writes three strings and then two ints, and readFromParcel reads them back in that same order.
 * The CREATOR field lets Android build instances and arrays from a Parcel.
 */
package com.peltatec.androidapp.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Widget Media Object
 *
 */
public class WidgetMediaObject implements Parcelable {
    private String programId;
    private String title;
    private String imgUrl;
    /**
     * An int with no range check here; any value passes through the constructor, the setter and
     * the Parcel unchanged.
     */
    private int progress;
    /**
     * Kept as a plain int, and this class attaches no meaning to any particular value.
     */
    private int playbackstatus;

    /**
     * 기본 생성자
     */
    public WidgetMediaObject() {
    }

    /**
     * 멤버변수들을 파라메터로 받는 생성자
     *
     * @param programId
     * @param title
     * @param imgUrl
     */
    public WidgetMediaObject(String programId, String title, String imgUrl, int progress, int playbackstatus) {
        // Copies all five arguments as given, including null strings.
        this.programId = programId;
        this.title = title;
        this.imgUrl = imgUrl;
        this.progress = progress;
        this.playbackstatus = playbackstatus;
    }

    /**
     * Parcelable 이 적용된 생성자
     *
     * @param in
     */
    public WidgetMediaObject(Parcel in) {
        // Fields are set only by readFromParcel, so the Parcel must have been written by
        // writeToParcel.
        readFromParcel(in);
    }

    /**
     * 전달받은 Parcel 객체에서 값들을 읽어 저장
     *
     * @param parcel
     */
    private void readFromParcel(Parcel parcel) {
        // Reads programId, title and imgUrl as strings, then progress and playbackstatus as ints,
        // matching writeToParcel. Reordering either side would mix up the values.
        programId = parcel.readString();
        title = parcel.readString();
        imgUrl = parcel.readString();
        progress = parcel.readInt();
        playbackstatus = parcel.readInt();
    }

    /**
     * Parcel 객체로 다시 만들때 필요한 creator
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Android calls this with a Parcel written by writeToParcel to get a new instance.
        public WidgetMediaObject createFromParcel(Parcel in) {
            return new WidgetMediaObject(in);
        }

        // Returns an array of the requested size with every slot null.
        public WidgetMediaObject[] newArray(int size) {
            return new WidgetMediaObject[size];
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
        // The write order here sets the read order in readFromParcel, so a new field must be added
        // at the same position in both.
        dest.writeString(programId);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeInt(progress);
        dest.writeInt(playbackstatus);
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPlaybackstatus() {
        return playbackstatus;
    }

    public void setPlaybackstatus(int playbackstatus) {
        this.playbackstatus = playbackstatus;
    }

    @Override
    public String toString() {
        return "WidgetMediaObject{" +
                "programId='" + programId + '\'' +
                ", title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", progress=" + progress +
                ", playbackstatus=" + playbackstatus +
                '}';
    }
}
