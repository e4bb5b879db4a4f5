/*
 * Shows one coupon row and, when it is tapped, fetches the coupon's details from the server before
 * opening a detail screen. Binding stores the adapter and the coupon and fills the image, the
 * texts and the download icon. The click handler then sends the stored coupon's index and issue
 * index to the server. The request is added to the hosting MainActivity's composite disposable,
 * and a loading dialog stays up until the request errors or completes. A "Y" result opens
 * CouponDetailActivity with the returned coupon; any other result shows the server's message in a
 * dialog.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CouponDetailActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.recyclerview.CouponListRecyclerViewAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CouponObject;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.subscribers.ResourceSubscriber;

public class CouponListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener {
    private View itemView;
    private CouponListRecyclerViewAdapter adapter;
    private CouponObject item;

    private ImageView imgCoupon;
    private TextView textCouponTitle;
    private TextView textCouponDes;
    private TextView textCouponUseDate;
    private ImageView imgCouponDown;
    private RelativeLayout layoutSpace;

    public static CouponListViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_cast_coupon_list, parent, false);
        // The row is inflated without being attached to the parent, then set to full width and
        // content height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CouponListViewHolder(itemView);
    }

    public CouponListViewHolder(View view) {
        super(view);
        itemView = view;
        imgCoupon = view.findViewById(R.id.img_coupon);
        textCouponTitle = view.findViewById(R.id.text_coupon_title);
        textCouponDes = view.findViewById(R.id.text_coupon_des);
        textCouponUseDate = view.findViewById(R.id.text_coupon_useDate);
        imgCouponDown = view.findViewById(R.id.img_coupon_down);

        layoutSpace = view.findViewById(R.id.layout_space);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onBindView(CastObject item) {

    }

    /**
     * Binds one coupon. When the coupon is null the fields are still replaced, but no view
     * changes. An exception is logged only when logging is enabled, and it leaves the row partly
     * filled.
     */
    public void onBindView(CouponListRecyclerViewAdapter adapter, CouponObject object) {
        this.adapter = adapter;
        item = object;

        if (item != null) {
            try {
                // Glide first shows a thumbnail at a tenth of the full size while the full image
                // loads.
                Glide.with(itemView.getContext()).load(object.getImgUrl()).thumbnail(0.1f).into(imgCoupon);
                textCouponTitle.setText(object.getTitle());
                textCouponDes.setText(object.getDescription());
                // The use date goes into the localized format string; a resource without a
                // matching placeholder makes String.format throw, and the catch handles that.
                String useDate = String.format(itemView.getContext().getString(R.string.text_my_coupon_usedate), object.getUseDate());
                textCouponUseDate.setText(useDate);

                // An issue index of 0 shows the download-on icon; any other value shows the off
                // icon.
                if (object.getIssueIdx() == 0) {
                    imgCouponDown.setImageResource(R.drawable.btn_down_on);
                } else {
                    imgCouponDown.setImageResource(R.drawable.btn_down_off);
                }

                // Same spacer rule as the cast list: it shows only under the last row of a list
                // with more than five items.
                if (adapter.getItemCount() > 5) {
                    if (getAdapterPosition() == adapter.getItemCount() - 1) {
                        layoutSpace.setVisibility(View.VISIBLE);
                    } else {
                        layoutSpace.setVisibility(View.GONE);
                    }
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING)
                    LogUtil.e(e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());

            if (item == null) return;
            // Each tap sends a new detail request; nothing is cached between taps.
            netReqCouponDetail(item.getIdx(), item.getIssueIdx());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Sends the detail request for one coupon. An unknown network state shows a toast and sends
     * nothing. The context is cast to MainActivity, so the holder must live inside MainActivity.
     * Otherwise the cast throws, and the outer catch shows the error toast and hides all loading
     * dialogs.
     */
    private void netReqCouponDetail(final int couponIdx, final int issueIdx) {
        try {
            LogUtil.d("netReqCouponDetail()");
            NetworkInfo.State state = AndroidUtil.getNetworkState(itemView.getContext());
            if (state == NetworkInfo.State.UNKNOWN) {
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
                return;
            }

            // Only onError, onComplete or the outer catch hide this dialog; onNext leaves it up.
            LoadingDialog.show(itemView.getContext(), true);

            ((MainActivity) itemView.getContext()).getCompositeDisposable().add
                    (RetrofitNetworkManager.getInstance(itemView.getContext().getString(R.string.api_app_base)).requestGetCouponDetail(AppApplication.getGoogleAID(itemView.getContext()), couponIdx, issueIdx)
                            .subscribeWith(new ResourceSubscriber<CouponObject>() {
                                @Override
                                public void onNext(CouponObject couponObject) {
                                    LogUtil.d("obj = " + couponObject.toString());
                                    // The result is compared with "Y" ignoring case; any other
                                    // value, or a null message, leads to the else branch.
                                    if (couponObject.getResult().equalsIgnoreCase("Y")) {
                                        Intent intent = new Intent(itemView.getContext(), CouponDetailActivity.class);
                                        // CLEAR_TOP together with SINGLE_TOP reuses an existing
                                        // CouponDetailActivity on the back stack instead of
                                        // stacking a second copy.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("INTENT_COUPON", couponObject);

                                        // From Lollipop on, the coupon image is the shared element
                                        // of a scene transition, matched by its transition name,
                                        // so the detail screen animates from this row's image.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(((MainActivity) itemView.getContext()), imgCoupon, imgCoupon.getTransitionName());
                                            itemView.getContext().startActivity(intent, options.toBundle());
                                        } else {
                                            itemView.getContext().startActivity(intent);
                                        }
                                    } else {
                                        // Without a server message nothing is shown; the single
                                        // confirm button only dismisses the dialog.
                                        if (couponObject.getMsg() != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                                            builder.setMessage(couponObject.getMsg()).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        LogUtil.e(e);
                                                    }
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                }

                                // After an error, onComplete is not called, so this handler must
                                // hide the loading dialog itself before showing the generic error
                                // toast.
                                @Override
                                public void onError(Throwable e) {
                                    if (BuildConfig.LOGING)
                                        LogUtil.e(e.toString());
                                    LoadingDialog.hide();
                                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onComplete() {
                                    LoadingDialog.hide();
                                }
                            }));
        } catch (Exception e) {
            LogUtil.e(e);
            Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_error), Toast.LENGTH_LONG).show();
            LoadingDialog.allHide();
        }
    }
}
