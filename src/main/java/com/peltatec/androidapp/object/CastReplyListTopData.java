package com.peltatec.androidapp.object;

/**
 * 방송 댓글, 대댓글 리스트 top 공용 데이터
 * 방송 댓글 리스트, 방송 대댓글 리스트 요청 파라메터 모음
 *
 */
public class CastReplyListTopData {



    private int listCnt; //리스트 개수 요청 count
    private String ordering;

    /**
     * listCnt stays 0 and ordering null until the setters are called.
     */
    public CastReplyListTopData() {
        super();
    }

    public CastReplyListTopData(int listCnt, String ordering) {
        super();
        this.listCnt = listCnt;
        this.ordering = ordering;
    }


    public int getListCnt() {
        return listCnt;
    }

    public void setListCnt(int listCnt) {
        this.listCnt = listCnt;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    @Override
    public String toString() {
        // Output is labelled "CastSearchData", so log searches for this class need that label.
        return "CastSearchData{" +
                "listCnt=" + listCnt +
                ", ordering='" + ordering + '\'' +
                '}';
    }
}
