/*
 * Holds one genre entry that Gson decodes from G_IDX, GENRE_NAME, GENRE_COUNT, newicon and
 * GENRE_IMG; every value, the count included, stays a string.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

public class GenreObject {

    @SerializedName("G_IDX")
    private String genreId;
    @SerializedName("GENRE_NAME")
    private String genreName;
    /**
     * A value such as "12" must be parsed before any arithmetic, and it is null when the key is
     * absent.
     */
    @SerializedName("GENRE_COUNT")
    private String genreCount;
    @SerializedName("newicon")
    private String newIcon;
    @SerializedName("GENRE_IMG")
    private String genreImageUrl;

    /**
     * Puts each field on its own line and ends with a newline, so several genres printed as a list
     * read one block per entry.
     */
    @Override
    public String toString() {
        String str = "";
        str += "genreId = " + genreId;
        str += "\n-genreName = " + genreName;
        str += "\n-genreCount = " + genreCount;
        str += "\n-newIcon = " + newIcon;
        str += "\n-genreImage = " + genreImageUrl;
        str += "\n";
        return str;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public String getGenreCount() {
        return genreCount;
    }

    public void setGenreCount(String genreCount) {
        this.genreCount = genreCount;
    }

    public String getNewIcon() {
        return newIcon;
    }

    /**
     * Stores the parameter in newIcon; the parameter's lower-case name does not affect the JSON
     * key, which stays "newicon".
     */
    public void setNewIcon(String newicon) {
        this.newIcon = newicon;
    }

    public String getGenreImageUrl() {
        return genreImageUrl;
    }

    public void setGenreImageUrl(String genreImageUrl) {
        this.genreImageUrl = genreImageUrl;
    }
}
