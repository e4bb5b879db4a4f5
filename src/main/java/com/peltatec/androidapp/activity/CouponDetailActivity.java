/*
 * Shows one coupon that arrives as a Parcelable extra under INTENT_COUPON, and closes at once when
 * the extra is missing. It loads the coupon image with Glide, fills the text views from the
 * coupon, and routes all three buttons to one click handler. The back button closes the screen.
 * The copy button puts the coupon number on the clipboard without hyphens. The insert button opens
 * the coupon's move URL in a browser.
 */
package com.peltatec.androidapp.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.CouponObject;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;

public class CouponDetailActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "CouponDetailActivity";

    private static final String CLIPBOARD_COUPON = "CLIPBOARD_COUPON";

    public static final String INTENT_COUPON = "INTENT_COUPON";

    private CouponObject couponObject;

    private ImageButton btnBack;
    private Button btnCouponCopy;
    private Button btnCouponInsert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Enable the Transitions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window features must be requested before setContentView below, or Android throws, so
            // this block has to stay ahead of it.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setAllowEnterTransitionOverlap(true);
        }

        setContentView(R.layout.activity_coupon_detail);

        // With no coupon in the intent, the screen finishes and returns before any view is bound,
        // so everything after this point can use couponObject without a null check.
        couponObject = getIntent().getParcelableExtra(INTENT_COUPON);
        if (couponObject == null) {
            finish();
            return;
        }
        LogUtil.d("couponObject = " + couponObject.toString());

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        ImageView imgCoupon = (ImageView) findViewById(R.id.img_coupon);
        Glide.with(this).load(couponObject.getImgUrl()).into(imgCoupon);
        ((TextView) findViewById(R.id.text_coupon_title)).setText(couponObject.getTitle());
        ((TextView) findViewById(R.id.text_coupon_des)).setText(couponObject.getDescription());
        ((TextView) findViewById(R.id.text_coupon_useDate)).setText(String.format(getString(R.string.text_my_coupon_usedate), couponObject.getUseDate()));
        ((TextView) findViewById(R.id.text_coupon_num)).setText(couponObject.getCouponNum());
        btnCouponCopy = (Button) findViewById(R.id.btn_coupon_copy);
        btnCouponCopy.setOnClickListener(this);
        btnCouponInsert = (Button) findViewById(R.id.btn_coupon_insert);
        btnCouponInsert.setOnClickListener(this);
        ((TextView) findViewById(R.id.text_use_guide)).setText(couponObject.getUseGuide());

    }

    @Override
    public void onClick(View v) {
        // Any exception from a click, such as a failed clipboard or browser call, is only printed,
        // so a bad coupon value cannot crash the screen.
        try {
            if (v.equals(btnBack)) { // 백버튼
                finish();
            } else if (v.equals(btnCouponCopy)) { // 쿠폰 복사
                // A coupon with an empty number makes the copy button do nothing.
                if (couponObject != null && !TextUtils.isEmpty(couponObject.getCouponNum())) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Hyphens are stripped so only the digits are copied: for example
                    // "1234-5678-9012" becomes "123456789012". CLIPBOARD_COUPON is only the clip's
                    // label.
                    ClipData clip = ClipData.newPlainText(CLIPBOARD_COUPON, couponObject.getCouponNum().replaceAll("-", ""));
                    clipboard.setPrimaryClip(clip);
                }
            } else if (v.equals(btnCouponInsert)) { // 쿠폰 이동 URL 열기
                // An empty move URL makes the button do nothing instead of opening an empty
                // browser page.
                if (couponObject != null && !TextUtils.isEmpty(couponObject.getMoveUrl())) {
                    CommonUtil.callBrowser(this, couponObject.getMoveUrl());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
