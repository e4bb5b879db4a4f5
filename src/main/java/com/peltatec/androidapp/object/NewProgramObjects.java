/*
 * Wraps one response carrying a result string under RESULT and a ProgramObject list under
 * LISTARRAY, both filled by Gson from the annotated keys.
 */
package com.peltatec.androidapp.object;

import com.free.cast.listen.one.object.ProgramObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 최신화 프로그램 목록
 *
 */
public class NewProgramObjects {

    /**
     * Kept as returned by the server; this class never checks its value.
     */
    @SerializedName("RESULT")
    private String result;
    /**
     * Stays null when LISTARRAY is absent, so check it before iterating.
     */
    @SerializedName("LISTARRAY")
    private ArrayList<ProgramObject> arrayList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<ProgramObject> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ProgramObject> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public String toString() {
        return "NewProgramObjects{" +
                "result='" + result + '\'' +
                ", arrayList=" + arrayList +
                '}';
    }
}
