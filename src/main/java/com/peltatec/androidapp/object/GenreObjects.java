/*
 * Wraps the GENRE array so that Gson can decode a list of GenreObject; getArrayList returns null
 * when the key is missing.
 */
package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GenreObjects {

    @SerializedName("GENRE")
    private ArrayList<GenreObject> arrayList;

    @Override
    public String toString() {
        String str = "";
        str += "\n-arrayList = " + arrayList;
        return str;
    }

    public ArrayList<GenreObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<GenreObject> arrayList) {
        this.arrayList = arrayList;
    }
}
