/*
 * Pairs an int row type with an untyped payload, so program list rows of different kinds can sit
 * in one list. Callers decide how to cast the payload from the row type.
 */
package com.peltatec.androidapp.object;

/**
 * 프로그램들의 리스트 목록들의 정보를 리스트로 담는 오브젝트
 *
 */
public class RowTypeData {
    private int rowType;
    /**
     * Declared as Object, so no type is checked when storing. Reading it means casting according
     * to rowType, and a wrong cast fails only at runtime.
     */
    private Object object;

    public RowTypeData() {
    }

    public RowTypeData(int rowType, Object object) {
        this.rowType = rowType;
        this.object = object;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "RowTypeData{" +
                ", rowType=" + rowType +
                ", object=" + object +
                '}';
    }
}
