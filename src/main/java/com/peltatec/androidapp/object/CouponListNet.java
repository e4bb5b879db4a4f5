package com.peltatec.androidapp.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wraps the COUPON_LIST array of a coupon response so that Gson can decode it into CouponObject
 * items.
 */
public class CouponListNet {

    @SerializedName("COUPON_LIST")
    private ArrayList<CouponObject> couponObjectArrayList;

    public CouponListNet() {
    }

    public CouponListNet(ArrayList<CouponObject> couponObjectArrayList) {
        this.couponObjectArrayList = couponObjectArrayList;
    }

    /**
     * Returns the stored list unchanged; it is null when the response had no COUPON_LIST and
     * nothing was set, so callers check before iterating.
     */
    public ArrayList<CouponObject> getCouponObjectArrayList() {
        return couponObjectArrayList;
    }

    public void setCouponObjectArrayList(ArrayList<CouponObject> couponObjectArrayList) {
        this.couponObjectArrayList = couponObjectArrayList;
    }

    @Override
    public String toString() {
        return "CouponListNet{" +
                "couponObjectArrayList=" + couponObjectArrayList +
                '}';
    }
}
