/*
 * Holds one program entry parsed by Gson. Besides program fields, it carries the fields of a
 * single cast (ID, title, MP3 URL, content type, air date) and app-side favorite and download
 * state, so one object holds both program and cast data. Fields without @SerializedName, such as
 * introduce, ranking and title, are matched by Gson to JSON keys equal to their field names. No
 * constructor is declared, so Java supplies the no-arg one and every boolean starts false.
 */
package com.free.cast.listen.one.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 프로그램 정보를 담는 객체
 *
 */
public class ProgramObject implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized programs, for example those inside a
     * FavoritesArrayList, readable after compatible field changes; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7463869815801911032L;

    /**
     * 프로그램 고유번호
     */
    @SerializedName("p_idx")
    private String programId;

    /**
     * 프로그램 그룹 고유번호
     */
    @SerializedName("g_idx")
    private String groupId;

    /**
     * 프로그램 명
     */
    @SerializedName("p_name")
    private String programName;

    /**
     * 프로그램 제작사
     */
    @SerializedName("p_company")
    private String programCompany;

    /**
     * 프로그램 방영 일정
     */
    @SerializedName("onair_time")
    private String onAirTime;

    /**
     * 프로그램 대표이미지 url
     */
    @SerializedName("p_thumbnail")
    private String programThumb;

    /**
     * 최신 등록/업데이트 날짜
     */
    @SerializedName("update_date")
    private String programUpdateDate;

    /**
     * 최신 등록된(N 아이콘 표시 날짜) cast가 있는지 유무
     */
    @SerializedName("newicon")
    private String newIcon;

    /**
     * 프로그램 소개
     */
    private String introduce;

    /**
     * 프로그램 순위
     */
    private String ranking;

    /**
     * 프로그램 순위 등락 상태
     */
    private String status;

    /**
     * 프로그램 순위 등락 차수
     */
    private String fluctuation;

    /**
     * 프로그렘 장르명
     */
    @SerializedName("genre_name")
    private String genreName;

    /**
     * h 즐겨찾기 등록 유무
     */
    private boolean isFavorites;

    /**
     * h 즐겨찾기 등록 날짜
     */
    private String favoritesDate;

    /**
     * h 캐스트 제목
     */
    private String title;

    /**
     * h 캐스트 등록 날짜
     */
    private String airdate;

    /**
     * h 캐스트 고유번호
     */
    @SerializedName("c_idx")
    private String castId;

    /**
     * h 캐스트 Url
     */
    @SerializedName("mp3Url")
    private String mp3Url;

    /**
     * h 캐스트 콘텐츠 유형
     */
    @SerializedName("fileicon")
    private String contentType;

    /**
     * h 다운로드 받기중(진행중) 유무
     */
    private boolean isClickDownload;

    /**
     * h 다운로드 완료된 캐스트 - 다운로드(보관함) 리스트를 삭제 선택 유무
     */
    private boolean isDeleteCheck;

    /**
     * h 다운로드 완료 유무
     */
    private boolean isDownloaCompleted;

    /**
     * h 다운로드 받은 날짜
     */
    private String saveDate;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramCompany() {
        return programCompany;
    }

    public void setProgramCompany(String programCompany) {
        this.programCompany = programCompany;
    }

    public String getOnAirTime() {
        return onAirTime;
    }

    public void setOnAirTime(String onAirTime) {
        this.onAirTime = onAirTime;
    }

    public String getProgramThumb() {
        return programThumb;
    }

    public void setProgramThumb(String programThumb) {
        this.programThumb = programThumb;
    }

    public String getProgramUpdateDate() {
        return programUpdateDate;
    }

    public void setProgramUpdateDate(String programUpdateDate) {
        this.programUpdateDate = programUpdateDate;
    }

    /**
     * Kept as the raw string from the JSON key newicon; nothing here converts it to a boolean, so
     * callers compare the string themselves.
     */
    public String getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(String newIcon) {
        this.newIcon = newIcon;
    }


    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Ranking, status and fluctuation are all strings, so any numeric ordering or arithmetic needs
     * parsing by the caller.
     */
    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFluctuation() {
        return fluctuation;
    }

    public void setFluctuation(String fluctuation) {
        this.fluctuation = fluctuation;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    /**
     * Gson sets this only if the JSON has a key named isFavorites; otherwise it stays false until
     * setFavorites is called.
     */
    public boolean isFavorites() {
        return isFavorites;
    }

    public void setFavorites(boolean favorites) {
        isFavorites = favorites;
    }

    public String getFavoritesDate() {
        return favoritesDate;
    }

    public void setFavoritesDate(String favoritesDate) {
        this.favoritesDate = favoritesDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unannotated airdate maps to the JSON key airdate, the same key CastObject.airDate reads
     * through its annotation, so one response fills both. Title likewise matches CastObject's
     * title key.
     */
    public String getAirdate() {
        return airdate;
    }

    public void setAirdate(String airdate) {
        this.airdate = airdate;
    }

    /**
     * Uses the same JSON key c_idx as CastObject.castId, so the same response parsed into either
     * class yields the same cast ID.
     */
    public String getCastId() {
        return castId;
    }

    public void setCastId(String castId) {
        this.castId = castId;
    }

    /**
     * Same mp3Url key as CastObject; the value is stored exactly as received.
     */
    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isClickDownload() {
        return isClickDownload;
    }

    public void setClickDownload(boolean clickDownload) {
        isClickDownload = clickDownload;
    }

    public boolean isDeleteCheck() {
        return isDeleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        isDeleteCheck = deleteCheck;
    }

    public boolean isDownloaCompleted() {
        return isDownloaCompleted;
    }

    public void setDownloaCompleted(boolean downloaCompleted) {
        isDownloaCompleted = downloaCompleted;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    /**
     * The output order differs from the declaration order: genreName is printed right after
     * introduce, before ranking, status and fluctuation.
     */
    @Override
    public String toString() {
        return "ProgramObject{" +
                "programId='" + programId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", programName='" + programName + '\'' +
                ", programCompany='" + programCompany + '\'' +
                ", onAirTime='" + onAirTime + '\'' +
                ", programThumb='" + programThumb + '\'' +
                ", programUpdateDate='" + programUpdateDate + '\'' +
                ", newIcon='" + newIcon + '\'' +
                ", introduce='" + introduce + '\'' +
                ", genreName='" + genreName + '\'' +
                ", ranking='" + ranking + '\'' +
                ", status='" + status + '\'' +
                ", fluctuation='" + fluctuation + '\'' +
                ", isFavorites=" + isFavorites +
                ", favoritesDate='" + favoritesDate + '\'' +
                ", title='" + title + '\'' +
                ", airdate='" + airdate + '\'' +
                ", castId='" + castId + '\'' +
                ", mp3Url='" + mp3Url + '\'' +
                ", contentType='" + contentType + '\'' +
                ", isClickDownload=" + isClickDownload +
                ", isDeleteCheck=" + isDeleteCheck +
                ", isDownloaCompleted=" + isDownloaCompleted +
                ", saveDate='" + saveDate + '\'' +
                '}';
    }
}
