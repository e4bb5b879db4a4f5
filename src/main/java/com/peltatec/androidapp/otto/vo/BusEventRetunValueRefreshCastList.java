/*
 * Pairs a cancel flag with the affected cast for RefreshCastListBusEvent. The cast may be any
 * value the caller passes, null included. Both fields are mutable through setters after
 * construction.
 */
package com.peltatec.androidapp.otto.vo;

import com.free.cast.listen.one.object.CastObject;

public class BusEventRetunValueRefreshCastList {
    private boolean isCancle;//취소면 true 아니면 false
    private CastObject castObject;

    public BusEventRetunValueRefreshCastList(boolean isCancle, CastObject castObject) {
        this.isCancle = isCancle;
        this.castObject = castObject;
    }

    public boolean isCancle() {
        return isCancle;
    }

    public void setCancle(boolean cancle) {
        isCancle = cancle;
    }

    public CastObject getCastObject() {
        return castObject;
    }

    public void setCastObject(CastObject castObject) {
        this.castObject = castObject;
    }

    @Override
    public String toString() {
        // The label printed here is BusEventRetunRefreshCastList rather than the class name, so
        // logs show that text.
        return "BusEventRetunRefreshCastList{" +
                "isCancle=" + isCancle +
                ", castObject=" + castObject +
                '}';
    }
}
