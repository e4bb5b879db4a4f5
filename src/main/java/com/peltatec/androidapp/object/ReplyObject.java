/*
 * Represents one comment or reply from the server, filled by Gson from upper-case keys such as
 * NICK_NAME and COM_IDX. Every value, including the index and the secret and owner markers, is
 * kept as a string, and nothing here converts or checks them.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

/**
 * 댓글/답글 - 1건의 정보를 다루기 위한 오브젝트
 *
 */
public class ReplyObject {
    //DB 정보
    @SerializedName("NICK_NAME")
    String nickName;
    /**
     * nickName, comment, regDate, comIdx and ownerYn have no access modifier, so other classes in
     * this package can read and write them without the getters.
     */
    @SerializedName("COMMENT")
    String comment;
    @SerializedName("REG_DATE")
    String regDate;
    /**
     * The comment index arrives as a string under COM_IDX, not as a number.
     */
    @SerializedName("COM_IDX")
    String comIdx;
    /**
     * Private, unlike the package-visible fields, so outside code reaches it only through the
     * getter and setter.
     */
    @SerializedName("SECRET_MODE")
    private String secretMode;          //비밀글 모드
    /**
     * Kept as the raw OWNER string; this class never interprets it.
     */
    @SerializedName("OWNER")
    String ownerYn;           //소유권 여부
    /**
     * Filled from WRITER_IDX and, like secretMode, private.
     */
    @SerializedName("WRITER_IDX")
    private String writerIDX;                 //작성자 아이디

    /**
     * Lists all seven fields, but not in declaration order: secretMode comes last.
     */
    @Override
    public String toString() {
        return "ReplyObject [nickName=" + nickName + ", comment=" + comment + ", regDate=" + regDate + ", comIdx="
                + comIdx + ", ownerYn=" + ownerYn + ", writerIDX=" + writerIDX + ", secretMode=" + secretMode
                + "]";
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getComIdx() {
        return comIdx;
    }

    public void setComIdx(String comIdx) {
        this.comIdx = comIdx;
    }

    public String getOwnerYn() {
        return ownerYn;
    }

    public void setOwnerYn(String ownerYn) {
        this.ownerYn = ownerYn;
    }

    public String getWriterIDX() {
        return writerIDX;
    }

    public void setWriterIDX(String writerIDX) {
        this.writerIDX = writerIDX;
    }

    public String getSecretMode() {
        return secretMode;
    }

    public void setSecretMode(String secretMode) {
        this.secretMode = secretMode;
    }

}
