/*
 * Network response for the notice list: Gson puts the RESULT string in result and NOTICELIST
 * entries into NoticeObject items.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 공지사항 목록 - 네트워크 통신용 오브젝트
 *
 */
public class NoticeObjectNet {

    @SerializedName("RESULT")
    private String result;
    /**
     * Each entry is decoded with NoticeObject's own key mapping; a response without NOTICELIST
     * leaves this null.
     */
    @SerializedName("NOTICELIST")
    private ArrayList<NoticeObject> noticeList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<NoticeObject> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(ArrayList<NoticeObject> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public String toString() {
        return "NoticeObjectNet [result=" + result + ", noticeList=" + noticeList + "]";
    }
}
