package com.peltatec.androidapp.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 검색 히스토리 목록 - 최근검색어 정보를 다루기 위한 오브젝트
 *
 */
public class SearchWordObject implements Parcelable {

    /**
     * This class is only parceled, not parsed by Gson. saveDate is a plain string, and no date
     * format is enforced here.
     */
    private String searchWord;
    private String saveDate;

    /**
     * 기본 생성자
     */
    public SearchWordObject() {
    }

    /**
     * 멤버변수들을 파라메터로 받는 생성자
     *
     * @param searchWord
     * @param saveDate
     */
    public SearchWordObject(String searchWord, String saveDate) {
        this.searchWord = searchWord;
        this.saveDate = saveDate;
    }

    /**
     * Parcelable 이 적용된 생성자
     *
     * @param in
     */
    public SearchWordObject(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 전달받은 Parcel 객체에서 값들을 읽어 저장
     *
     * @param parcel
     */
    private void readFromParcel(Parcel parcel) {
        // Read order must match writeToParcel: searchWord first, then saveDate. Both are strings,
        // so a swap would not fail, it would just exchange the values.
        searchWord = parcel.readString();
        saveDate = parcel.readString();
    }

    /**
     * Parcel 객체로 다시 만들때 필요한 creator
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Android looks this up by the exact name CREATOR when recreating the object from a
        // Parcel.
        public SearchWordObject createFromParcel(Parcel in) {
            return new SearchWordObject(in);
        }

        public SearchWordObject[] newArray(int size) {
            return new SearchWordObject[size];
        }

    };

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(searchWord);
        dest.writeString(saveDate);
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    @Override
    public String toString() {
        return "SearchWordObject{" +
                "searchWord='" + searchWord + '\'' +
                ", saveDate='" + saveDate + '\'' +
                '}';
    }
}
