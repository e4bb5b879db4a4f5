/*
 * Holds one banner's id, image address and link address. Gson fills it from JSON, and Android
 * components pass it between each other as a Parcelable. The parcel constructor reads the three
 * strings back in the same order that writeToParcel wrote them. CREATOR is the entry point Android
 * uses to rebuild single instances and arrays.
 */
package com.peltatec.androidapp.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BannerObject implements Parcelable {

    @SerializedName("banner_id")
    private String bannerId;
    @SerializedName("banner_img")
    private String bannerImageUrl;//배너 이미지 주소
    @SerializedName("banner_url")
    private String bannerLinkUrl;//배너 링크 주소

    public BannerObject()    {   }

    public BannerObject(String bannerId, String bannerImageUrl, String bannerLinkUrl) {
        this.bannerId = bannerId;
        this.bannerImageUrl = bannerImageUrl;
        this.bannerLinkUrl = bannerLinkUrl;
    }

    /**
     * Used by CREATOR; the parcel must have been written by this class's writeToParcel.
     */
    public BannerObject(Parcel parcel)   {
        readFromParcel(parcel);
    }

    /**
     * Reads id, then image URL, then link URL, exactly as writeToParcel writes them; swapping two
     * reads would put the image address into the link field.
     */
    private void readFromParcel(Parcel in) {
        bannerId = in.readString();
        bannerImageUrl = in.readString();
        bannerLinkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bannerId);
        dest.writeString(bannerImageUrl);
        dest.writeString(bannerLinkUrl);
    }

    @Override
    public String toString() {
        String str = "";
        str += "bannerId = " + bannerId;
        str += "\n-bannerImageUrl = " + bannerImageUrl;
        str += "\n-bannerLinkUrl = " + bannerLinkUrl;
        str += "\n";
        return str;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public String getBannerLinkUrl() {
        return bannerLinkUrl;
    }

    public void setBannerLinkUrl(String bannerLinkUrl) {
        this.bannerLinkUrl = bannerLinkUrl;
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so renaming it
     * breaks restoring banners from an Intent or Bundle.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BannerObject createFromParcel(Parcel in) {
            return new BannerObject(in);
        }

        @Override
        public BannerObject[] newArray(int size) {
            return new BannerObject[size];
        }
    };
}
