/*
 * Describes one program page as Gson decodes it: program details, paging counters, the list of
 * casts on the page and a GOODHIT number. All paging values stay as the strings the server sends,
 * so callers parse them. getArrayList never returns null, so callers can iterate or append without
 * a check even when LISTARRAY was absent.
 */
package com.peltatec.androidapp.object;

import com.free.cast.listen.one.object.CastObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CastObjects implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -6178768465764623853L;

	@SerializedName("p_idx")
	private String programId;

	@SerializedName("p_name")
	private String programName;

	@SerializedName("introduce")
	private String introduce;

	@SerializedName("p_thumbnail")
	private String programThumbnail;

	@SerializedName("update_date")
	private String programUpdateDate;

	@SerializedName("newicon")
	private String programNewIcon;

	@SerializedName("genre_name")
	private String genreName;

	/**
	 * Kept as a string, so a value such as "2" must go through Integer.parseInt before it is
	 * compared with totalPage; a missing key leaves it null.
	 */
	@SerializedName("page")
	private String currentPage;

	@SerializedName("total_page")
	private String totalPage;

	@SerializedName("total_count")
	private String totalCount;
	
	@SerializedName("LISTARRAY")
	private ArrayList<CastObject> arrayList;

	/**
	 * A primitive int, so a response without GOODHIT leaves it at 0 rather than null.
	 */
	@SerializedName("GOODHIT")
	private int goodHIT;

	/**
	 * Prints every field, including each cast in the list through its own toString, so the text
	 * grows with the page size.
	 */
	@Override
	public String toString() {
		return "CastObjects [programId=" + programId + ", programName="
				+ programName + ", introduce=" + introduce
				+ ", programThumbnail=" + programThumbnail
				+ ", programUpdateDate=" + programUpdateDate
				+ ", programNewIcon=" + programNewIcon + ", genreName="
				+ genreName + ", currentPage=" + currentPage + ", totalPage="
				+ totalPage + ", totalCount=" + totalCount + ", arrayList="
				+ arrayList + ", goodHIT=" + goodHIT + "]";
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	/**
	 * Creates and stores an empty list when Gson found no LISTARRAY or setArrayList was given
	 * null. Items added to the returned list are therefore kept in this object.
	 */
	public ArrayList<CastObject> getArrayList() {
		if(arrayList == null)
			arrayList = new ArrayList<CastObject>();
		return arrayList;
	}

	public void setArrayList(ArrayList<CastObject> arrayList) {
		this.arrayList = arrayList;
	}
	
	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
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

	public String getProgramThumbnail() {
		return programThumbnail;
	}

	public void setProgramThumbnail(String programThumbnail) {
		this.programThumbnail = programThumbnail;
	}

	public String getProgramUpdateDate() {
		return programUpdateDate;
	}

	public void setProgramUpdateDate(String programUpdateDate) {
		this.programUpdateDate = programUpdateDate;
	}

	public String getProgramNewIcon() {
		return programNewIcon;
	}

	public void setProgramNewIcon(String programNewIcon) {
		this.programNewIcon = programNewIcon;
	}

	public String getGenreName() {
		return genreName;
	}

	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}

	public int getGoodHIT() {
		return goodHIT;
	}

	public void setGoodHIT(int goodHIT) {
		this.goodHIT = goodHIT;
	}
}
