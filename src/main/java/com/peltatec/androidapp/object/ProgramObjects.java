/*
 * Carries a paged request and response for program lists. Gson fills the annotated keys, and
 * ordering and keyword, which have no annotation, are matched by field name under Gson's default
 * naming. Paging fields are strings that start as "0", so an instance built with the default
 * constructor and then filled by Gson keeps "0" for any key the response leaves out.
 */
package com.peltatec.androidapp.object;

import com.free.cast.listen.one.object.ProgramObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 최신화 및 추천 프로그램 -네트워크 통신 정보를 다루기 위한 오브젝트
 *
 */
public class ProgramObjects {

    /**
     * The g_idx key maps to groupIdx.
     */
    @SerializedName("g_idx")
    private String groupIdx;
    private String ordering;
    /**
     * Starts as "0". If the response carries no page key, getCurrentPage returns "0" rather than
     * null.
     */
    @SerializedName("page")
    private String currentPage = "0";
    /**
     * Also defaults to "0", so a response without total_page reads as zero pages rather than null.
     */
    @SerializedName("total_page")
    private String totalPage = "0";
    @SerializedName("total_count")
    private String totalCount = "0";
    /**
     * Like ordering, matched by its field name "keyword".
     */
    private String keyword;
    @SerializedName("LISTARRAY")
    private ArrayList<ProgramObject> arrayList;
    @SerializedName("NEWEPISODEARRAY")
    private ArrayList<ProgramObject> episodeList;
    @SerializedName("HOTARRAY")
    private ArrayList<ProgramObject> recommendList;
    /**
     * Fixed page size of 50 rows, shared through the class rather than any instance.
     */
    public static final int LIST_PAGE_PER_ROW = 50;       //네트워크로 주고 받을 한 페이지에 가져올 리스트 수

    /**
     * 멤버 변수 정보를 리턴
     */
    @Override
    public String toString() {
        // Builds a multi-line text, one field per line. arrayList is always printed, even when
        // null, while episodeList and recommendList are added only when non-null.
        StringBuilder sb = new StringBuilder();

        sb.append("groupIdx = " + groupIdx);
        sb.append("\n-ordering = " + ordering);
        sb.append("\n-currentPage = " + currentPage);
        sb.append("\n-totalPage = " + totalPage);
        sb.append("\n-totalCount = " + totalCount);
        sb.append("\n-keyword = " + keyword);
        sb.append("\n-arrayList = " + arrayList);
        if (episodeList != null)
            sb.append("\n-episodeList = " + episodeList.toString());
        if (recommendList != null)
            sb.append("\n-recommendList = " + recommendList.toString());

        return sb.toString();
    }


    public ArrayList<ProgramObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ProgramObject> arrayList) {
        this.arrayList = arrayList;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getGroupIdx() {
        return groupIdx;
    }

    public void setGroupIdx(String groupIdx) {
        this.groupIdx = groupIdx;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<ProgramObject> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(ArrayList<ProgramObject> episodeList) {
        this.episodeList = episodeList;
    }

    public ArrayList<ProgramObject> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(ArrayList<ProgramObject> recommendList) {
        this.recommendList = recommendList;
    }
}
