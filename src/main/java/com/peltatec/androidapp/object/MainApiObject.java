/*
 * Holds the main screen's response, which Gson fills by matching each @SerializedName key in the
 * JSON to a field. Banner lists, program lists, two notice counts and two raw strings sit side by
 * side, and nothing in the class links or validates them. Keys missing from the response leave the
 * int counts at 0 and every string or list at null, so callers must null-check before reading a
 * list. Because the class implements Serializable, a filled instance can be passed whole through
 * Java serialization. Getters and setters hand over the stored references directly, so there is
 * one shared copy of each list.
 */
package com.peltatec.androidapp.object;

import com.free.cast.listen.one.object.ProgramObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 메인화면 정보
 *
 */
public class MainApiObject implements Serializable {

    /**
     * Filled from the KAKAOLINK key; it stays null when the response omits that key.
     */
    @SerializedName("KAKAOLINK")
    private String kakaoLinkUrl;
    /**
     * A primitive int, so a response without NEW_NOTICE_COUNT leaves 0 here rather than null.
     */
    @SerializedName("NEW_NOTICE_COUNT")
    private int newNoticeCount;
    /**
     * Read on its own from ALL_NOTICE_COUNT; nothing in this class compares it with newNoticeCount
     * or keeps the two consistent.
     */
    @SerializedName("ALL_NOTICE_COUNT")
    private int allNoticeCount;
    /**
     * Kept as the raw string from ADSETTING, and this class never parses it.
     */
    @SerializedName("ADSETTING")
    private String adSetting;
    /**
     * JSON keys and field names differ, for example BANNER_URL fills introBanners, so renaming a
     * field is harmless but editing the annotation breaks the mapping.
     */
    @SerializedName("BANNER_URL")
    private ArrayList<BannerObject> introBanners;
    @SerializedName("PLAY_BANNER_URL")
    private ArrayList<BannerObject> playBanners;
    @SerializedName("SEARCH_BANNER_URL")
    private ArrayList<BannerObject> searchBanners;
    @SerializedName("AD_BANNER_URL")
    private ArrayList<BannerObject> adBanners;
    @SerializedName("SWIPE_BANNER_URL")
    private ArrayList<BannerObject> swipeBanners;
    /**
     * MAIN_BANNER and the three banner keys below have no _URL suffix, unlike the five keys above,
     * so copy each annotation exactly as written.
     */
    @SerializedName("MAIN_BANNER")
    private ArrayList<BannerObject> mainBanner;
    @SerializedName("SUBLIST1_BANNER")
    private ArrayList<BannerObject> subListBanner1;
    @SerializedName("SUBLIST2_BANNER")
    private ArrayList<BannerObject> subListBanner2;
    @SerializedName("DETAILVIEW_BANNER")
    private ArrayList<BannerObject> detailViewBanner;
    /**
     * NEWEPISODEARRAY fills episodeList, HOT100ARRAY fills hot100List, HOTCHUCHUNARRAY fills
     * hotRecommendList and NEWAIR fills newAirList, each with ProgramObject elements.
     */
    @SerializedName("NEWEPISODEARRAY")
    private ArrayList<ProgramObject> episodeList;
    @SerializedName("HOT100ARRAY")
    private ArrayList<ProgramObject> hot100List;
    @SerializedName("HOTCHUCHUNARRAY")
    private ArrayList<ProgramObject> hotRecommendList;
    @SerializedName("NEWAIR")
    private ArrayList<ProgramObject> newAirList;

    public String getKakaoLinkUrl() {
        return kakaoLinkUrl;
    }

    public void setKakaoLinkUrl(String kakaoLinkUrl) {
        this.kakaoLinkUrl = kakaoLinkUrl;
    }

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

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * object's own state.
     */
    public ArrayList<BannerObject> getIntroBanners() {
        return introBanners;
    }

    /**
     * Stores the given reference without copying it, so later changes the caller makes to that
     * list show up here.
     */
    public void setIntroBanners(ArrayList<BannerObject> introBanners) {
        this.introBanners = introBanners;
    }

    public ArrayList<BannerObject> getPlayBanners() {
        return playBanners;
    }

    public void setPlayBanners(ArrayList<BannerObject> playBanners) {
        this.playBanners = playBanners;
    }

    public ArrayList<BannerObject> getSearchBanners() {
        return searchBanners;
    }

    public void setSearchBanners(ArrayList<BannerObject> searchBanners) {
        this.searchBanners = searchBanners;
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

    public ArrayList<BannerObject> getMainBanner() {
        return mainBanner;
    }

    public void setMainBanner(ArrayList<BannerObject> mainBanner) {
        this.mainBanner = mainBanner;
    }

    public ArrayList<BannerObject> getSubListBanner1() {
        return subListBanner1;
    }

    public void setSubListBanner1(ArrayList<BannerObject> subListBanner1) {
        this.subListBanner1 = subListBanner1;
    }

    public ArrayList<BannerObject> getSubListBanner2() {
        return subListBanner2;
    }

    public void setSubListBanner2(ArrayList<BannerObject> subListBanner2) {
        this.subListBanner2 = subListBanner2;
    }

    public ArrayList<BannerObject> getDetailViewBanner() {
        return detailViewBanner;
    }

    public void setDetailViewBanner(ArrayList<BannerObject> detailViewBanner) {
        this.detailViewBanner = detailViewBanner;
    }

    public ArrayList<ProgramObject> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(ArrayList<ProgramObject> episodeList) {
        this.episodeList = episodeList;
    }

    public ArrayList<ProgramObject> getHot100List() {
        return hot100List;
    }

    public void setHot100List(ArrayList<ProgramObject> hot100List) {
        this.hot100List = hot100List;
    }

    public ArrayList<ProgramObject> getHotRecommendList() {
        return hotRecommendList;
    }

    public void setHotRecommendList(ArrayList<ProgramObject> hotRecommendList) {
        this.hotRecommendList = hotRecommendList;
    }

    public ArrayList<ProgramObject> getNewAirList() {
        return newAirList;
    }

    public void setNewAirList(ArrayList<ProgramObject> newAirList) {
        this.newAirList = newAirList;
    }

    /**
     * Prints every field. Null lists appear as "null", and filled lists print through
     * ArrayList.toString, which calls toString on each banner or program element.
     */
    @Override
    public String toString() {
        return "MainApiObject{" +
                "kakaoLinkUrl='" + kakaoLinkUrl + '\'' +
                ", newNoticeCount=" + newNoticeCount +
                ", allNoticeCount=" + allNoticeCount +
                ", adSetting='" + adSetting + '\'' +
                ", introBanners=" + introBanners +
                ", playBanners=" + playBanners +
                ", searchBanners=" + searchBanners +
                ", adBanners=" + adBanners +
                ", swipeBanners=" + swipeBanners +
                ", mainBanner=" + mainBanner +
                ", subListBanner1=" + subListBanner1 +
                ", subListBanner2=" + subListBanner2 +
                ", detailViewBanner=" + detailViewBanner +
                ", episodeList=" + episodeList +
                ", hot100List=" + hot100List +
                ", hotRecommendList=" + hotRecommendList +
                ", newAirList=" + newAirList +
                '}';
    }
}
