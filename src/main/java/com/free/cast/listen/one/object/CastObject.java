/*
 * Holds one cast item. Gson fills the @SerializedName fields from the matching JSON keys, while
 * the untagged fields hold app-side state such as playback position, delete selection and download
 * progress; Gson maps those by their own field names if such keys appear. Serializable lets
 * instances, and the list types built on them, be written with Java serialization. The copy
 * constructor gives a field-by-field duplicate.
 */
package com.free.cast.listen.one.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 캐스트(c 오디오) 정보를 담는 객체
 *
 */
public class CastObject implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; changing it makes those stored objects fail with InvalidClassException on
     * read.
     */
    private static final long serialVersionUID = 436840881844103275L;

    /**
     * 캐스트 고유번호
     */
    @SerializedName("c_idx")
    private String castId;

    /**
     * 캐스트 제목
     */
    @SerializedName("title")
    private String title;

    /**
     * 캐스트 Url
     */
    @SerializedName("mp3Url")
    private String mp3Url;

    /**
     * 캐스트 등록 날짜
     */
    @SerializedName("airdate")
    private String airDate;

    /**
     * 캐스트 유형
     */
    @SerializedName("fileicon")
    private String contentType;

    /**
     * 캐스트 프로그램 제목
     */
    @SerializedName("p_name")
    private String programTitle;

    /**
     * 캐스트 프로그램 소개
     */
    @SerializedName("introduce")
    private String programIntroduce;

    /**
     * 슬라이딩 패널 h 플레이어 멈춘시간
     */
    private int seekToTime;

    /**
     * 프로그램 고유번호
     */
    @SerializedName("p_idx")
    private String programId;

    /**
     * 보관함 삭제 선택 유무
     */
    private boolean isDeleteCheck;

    /**
     * h 다운로드 받기 클릭 유무(다운로드 진행 중이면 true)
     */
    private boolean isClickDownload;

    /**
     * h 다운로드 완료 유무
     */
    private boolean isDownloaCompleted;

    /**
     * 파일 크기
     */
    private String fileSize;

    /**
     * 다운로드 퍼센트
     */
    private int downloadPercent = 0;

    /**
     * New(N) 아이콘 표시 여부
     */
    private String newcasticon;

    /**
     * 캐스트 프로그램 대표 이미지
     */
    @SerializedName("p_thumbnail")
    private String pThumbnail;

    /**
     * 다운로드가 완료된 개수
     */
    private int downloadCompletedCount = 0;

    /**
     * h 다운로드 받은 날짜
     */
    private String saveDate;

    /**
     * Gson uses this no-arg constructor when present, so downloadPercent and
     * downloadCompletedCount keep their 0 initializers when the JSON lacks those keys.
     */
    public CastObject() {

    }

    /**
     * Copies all 18 fields through castObject's getters, including app-side state and not only the
     * server fields. A null argument throws NullPointerException. Any field added to the class
     * must also be copied here, or copies will silently lose it.
     */
    public CastObject(CastObject castObject) {
        this.castId = castObject.getCastId();
        this.title = castObject.getTitle();
        this.mp3Url = castObject.getMp3Url();
        this.airDate = castObject.getAirDate();
        this.contentType = castObject.getContentType();
        this.programTitle = castObject.getProgramTitle();
        this.programIntroduce = castObject.getProgramIntroduce();
        this.programId = castObject.getProgramId();
        // Playback position and the delete and download flags are copied too, so the copy starts
        // with the same progress state as the source.
        this.seekToTime = castObject.getSeekToTime();
        this.isDeleteCheck = castObject.isDeleteCheck();
        this.isClickDownload = castObject.isClickDownload();
        this.isDownloaCompleted = castObject.isDownloaCompleted();
        this.fileSize = castObject.getFileSize();
        this.downloadPercent = castObject.getDownloadPercent();
        this.newcasticon = castObject.getNewcasticon();
        this.pThumbnail = castObject.getpThumbnail();
        this.downloadCompletedCount = castObject.getDownloadCompletedCount();
        this.saveDate = castObject.getSaveDate();
    }

    public String getCastId() {
        return castId;
    }

    public void setCastId(String castId) {
        this.castId = castId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getAirDate() {
        return airDate;
    }

    public void setAirDate(String airDate) {
        this.airDate = airDate;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getProgramIntroduce() {
        return programIntroduce;
    }

    public void setProgramIntroduce(String programIntroduce) {
        this.programIntroduce = programIntroduce;
    }

    public int getSeekToTime() {
        return seekToTime;
    }

    public void setSeekToTime(int seekToTime) {
        this.seekToTime = seekToTime;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isClickDownload() {
        return isClickDownload;
    }

    public void setClickDownload(boolean clickDownload) {
        isClickDownload = clickDownload;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    /**
     * No range check: any int, including negatives or values above 100, is stored as given.
     */
    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public String getNewcasticon() {
        return newcasticon;
    }

    public void setNewcasticon(String newcasticon) {
        this.newcasticon = newcasticon;
    }

    public String getpThumbnail() {
        return pThumbnail;
    }

    public void setpThumbnail(String pThumbnail) {
        this.pThumbnail = pThumbnail;
    }

    public int getDownloadCompletedCount() {
        return downloadCompletedCount;
    }

    public void setDownloadCompletedCount(int downloadCompletedCount) {
        this.downloadCompletedCount = downloadCompletedCount;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes; for example, an unset title gives
        // title='null'.
        return "CastObject{" +
                "castId='" + castId + '\'' +
                ", title='" + title + '\'' +
                ", mp3Url='" + mp3Url + '\'' +
                ", airDate='" + airDate + '\'' +
                ", contentType='" + contentType + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", programIntroduce='" + programIntroduce + '\'' +
                ", programId='" + programId + '\'' +
                ", seekToTime=" + seekToTime +
                ", isDeleteCheck=" + isDeleteCheck +
                ", isClickDownload=" + isClickDownload +
                ", isDownloaCompleted=" + isDownloaCompleted +
                ", fileSize='" + fileSize + '\'' +
                ", downloadPercent=" + downloadPercent +
                ", newcasticon='" + newcasticon + '\'' +
                ", pThumbnail='" + pThumbnail + '\'' +
                ", downloadCompletedCount=" + downloadCompletedCount +
                ", saveDate='" + saveDate + '\'' +
                '}';
    }
}
