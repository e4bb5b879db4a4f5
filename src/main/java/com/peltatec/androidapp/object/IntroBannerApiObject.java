/*
 * Collects the start-up settings that Gson decodes from one response: several banner lists, a
 * share link URL, notice counts and an ad setting string. Every list holds BannerObject items, so
 * each screen gets the same id, image and link triple. Getters return the stored values unchanged,
 * so a missing list comes back null and a missing count comes back 0.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//intro banner 따로 정리
public class IntroBannerApiObject {

    @SerializedName("BANNER_URL")
    private ArrayList<BannerObject> introBanners;   //인트로 배너

    @SerializedName("PLAY_BANNER_URL")
    private ArrayList<BannerObject> playBanners;    //play 화면 배너

    @SerializedName("SEARCH_BANNER_URL")
    private ArrayList<BannerObject> searchBanners;  //검색화면 배너

    @SerializedName("KAKAOLINK")
    private String kakaoLinkUrl;    //공유하기 url

    /**
     * Both counts are ints, so an absent key reads as 0, the same as a server value of 0.
     */
    @SerializedName("NEW_NOTICE_COUNT")
    private int newNoticeCount; //새로운 공지글 개수

    @SerializedName("ALL_NOTICE_COUNT")
    private int allNoticeCount;   //전체 공지글 개수

    /**
     * Kept as raw text; this class does not interpret ADSETTING values.
     */
    @SerializedName("ADSETTING")
    private String adSetting;   //광고 설정

    @SerializedName("AD_BANNER_URL")
    private ArrayList<BannerObject> adBanners;  //광고 데이터

    /**
     * Like the other lists, this stays null when SWIPE_BANNER_URL is absent, so callers check
     * before iterating.
     */
    @SerializedName("SWIPE_BANNER_URL")
    private ArrayList<BannerObject> swipeBanners;

    /**
     * Gson can build instances through this no-argument constructor, leaving each field at its
     * default until a JSON value replaces it.
     */
    public IntroBannerApiObject() {
    }

    public ArrayList<BannerObject> getIntroBanners() {
        return introBanners;
    }

    public void setIntroBanners(ArrayList<BannerObject> introBanners) {
        this.introBanners = introBanners;
    }

    public ArrayList<BannerObject> getPlayBanners() {
        return playBanners;
    }

    public void setPlayBanners(ArrayList<BannerObject> playBanners) {
        this.playBanners = playBanners;
    }

    public String getKakaoLinkUrl() {
        return kakaoLinkUrl;
    }

    public void setKakaoLinkUrl(String kakaoLinkUrl) {
        this.kakaoLinkUrl = kakaoLinkUrl;
    }

    public ArrayList<BannerObject> getSearchBanners() { return searchBanners; }

    public void setSearchBanners(ArrayList<BannerObject> searchBanners) { this.searchBanners = searchBanners; }

    public int getNewNoticeCount() {
        return newNoticeCount;
    }

    public void setNewNoticeCount(int newNoticeCount) {
        this.newNoticeCount = newNoticeCount;
    }

    public int getAllNoticeCount() {
        return allNoticeCount;
    }

    public void setAllNoticeCount(int allNoticeCount) {
        this.allNoticeCount = allNoticeCount;
    }

    public String getAdSetting() {
        return adSetting;
    }

    public void setAdSetting(String adSetting) {
        this.adSetting = adSetting;
    }

    public ArrayList<BannerObject> getAdBanners() {
        return adBanners;
    }

    public void setAdBanners(ArrayList<BannerObject> adBanners) {
        this.adBanners = adBanners;
    }

    public ArrayList<BannerObject> getSwipeBanners() {
        return swipeBanners;
    }

    public void setSwipeBanners(ArrayList<BannerObject> swipeBanners) {
        this.swipeBanners = swipeBanners;
    }




    /**
     * Prints each banner through BannerObject.toString, which adds line breaks, so the result
     * spans several lines.
     */
    @Override
    public String toString() {
        return "IntroBannerApiObject{" +
                "introBanners=" + introBanners +
                ", playBanners=" + playBanners +
                ", kakaoLinkUrl='" + kakaoLinkUrl + '\'' +
                ", newNoticeCount=" + newNoticeCount +
                ", allNoticeCount=" + allNoticeCount +
                ", searchBanners=" + searchBanners +
                ", adSetting='" + adSetting + '\'' +
                ", adBanners=" + adBanners +
                ", swipeBanners=" + swipeBanners +
                '}';
    }
}
