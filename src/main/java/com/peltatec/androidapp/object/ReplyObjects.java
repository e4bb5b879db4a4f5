/*
 * Network response for a paged comment list: Gson fills the result, the paging strings and a list
 * of ReplyObject entries from COMMENTLIST.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 댓글/답글 목록 - 네트워크 통신용 오브젝트
 *
 */
public class ReplyObjects {

    @SerializedName("RESULT")
    private String result;
    /**
     * Has no default value, so a missing TOTAL_COUNT, TOTAL_PAGE or PAGE leaves these null,
     * whereas the paging fields in ProgramObjects fall back to "0".
     */
    @SerializedName("TOTAL_COUNT")
    private String totalCount;
    @SerializedName("TOTAL_PAGE")
    private String totalPage;
    @SerializedName("PAGE")
    private String currentPage;
    /**
     * Each entry is decoded with ReplyObject's own key mapping; the list is null when the key is
     * absent.
     */
    @SerializedName("COMMENTLIST")
    private ArrayList<ReplyObject> arrayList;

    /**
     * ReplyObject entries are printed through their own toString inside the list text.
     */
    @Override
    public String toString() {
        return "ReplyObjects [result=" + result + ", totalCount=" + totalCount + ", totalPage=" + totalPage
                + ", currentPage=" + currentPage + ", arrayList=" + arrayList + "]";
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public ArrayList<ReplyObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ReplyObject> arrayList) {
        this.arrayList = arrayList;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }
}
