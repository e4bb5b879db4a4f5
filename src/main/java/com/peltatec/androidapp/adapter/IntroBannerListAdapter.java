/*
 * Builds the rows of an intro banner list. Each BannerObject whose id is "adlibr" becomes an ad
 * container, which is handed to the hosting IntroActivity. Every other banner becomes an image row
 * that Glide fills and whose tap runs AppApplication.bannerClickAction. The last row also holds a
 * notice link that opens NoticeActivity. That link and its "new" badge depend on the isNotice and
 * isNew flags, which are set through setters and read only while a row is bound. The context must
 * be an Activity, and ad rows also require an IntroActivity.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.IntroActivity;
import com.peltatec.androidapp.activity.NoticeActivity;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.view.AdjustableImageView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class IntroBannerListAdapter extends ArrayAdapter<BannerObject>
{
    /**
     * Passed to ArrayAdapter only; getView inflates its layouts itself and never uses the base row
     * inflation.
     */
    private static final int RESOURCE_ID = R.layout.row_intro_banner_list;

    /**
     * Created from the Activity in the constructor, so Glide ties image loads to that Activity's
     * lifecycle.
     */
    public RequestManager mGlideRequestManager;

    // xml 을 인플레이팅하여 뷰를 띄우는 데 사용
    private LayoutInflater inflater;
    /**
     * Inflated once and returned for the first "adlibr" position only: a view can sit in the list
     * once, so any other ad position gets an empty row.
     */
    private View adlibrView;
    /**
     * Holds the position that was bound when the ad view was first inflated; it stays 0 until
     * then.
     */
    private int adlibrPosition;


    // 보여질 리스트를 저장하는 array
    private ArrayList<BannerObject> list;
    /**
     * Kept as an Activity because it is used to start NoticeActivity and to cast to IntroActivity.
     */
    private Activity context;

    private boolean isNew = false;
    private boolean isNotice = false;

    /**
     * Constructor
     *
     * @param context
     * @param list
     */
    public IntroBannerListAdapter(Context context, ArrayList<BannerObject> list)
    {
        super(context, RESOURCE_ID, list);
        LogUtil.d();

        // The cast throws ClassCastException for a non-Activity context, so the adapter can only
        // be built from an Activity.
        this.context = (Activity) context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LogUtil.d("list = " + (list != null ? list.size() : "list is null ") );

        mGlideRequestManager = Glide.with(context);

    }


    /**
     * Ignores convertView and inflates a new row on each call. Any exception, such as a null
     * banner id or a host that is not an IntroActivity, is logged, and an empty View is returned.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        try{
            if(list.get(position).getBannerId().equals("adlibr"))
            {
                if(adlibrView ==null) {

                    adlibrView = inflater.inflate(R.layout.adview_layout, null);


                    AdlibAdViewContainer ads = (AdlibAdViewContainer) adlibrView.findViewById(R.id.ads);
                    ((IntroActivity)context).bindAdsContainer(ads);
                    adlibrPosition = position;
                }

                // Example: ads at positions 2 and 5, with 2 bound first. Position 2 gets
                // adlibrView and position 5 gets a blank view. If 5 were bound first, 5 would keep
                // the ad instead.
                return position == adlibrPosition ? adlibrView : new View(context);
            }else {


                View view = inflater.inflate(R.layout.row_intro_banner_list, null);
                view.setBackgroundColor(0x00000000);
                AdjustableImageView imageView = (AdjustableImageView) view.findViewById(R.id.row_intro_banner_imageview);

                // Queues the image load and click wiring to run later on the UI thread through the
                // view's message queue, not during getView.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGlideRequestManager.load(list.get(position).getBannerImageUrl()).into(imageView);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The banner is looked up by position in AppApplication's intro
                                // banner list, not in this adapter's list, so both lists must have
                                // the same order for the right banner to act.
                                BannerObject bannerObject = AppApplication.getMainApiObject().getIntroBanners().get(position);
                                if (bannerObject != null) {
                                    LogUtil.d("bannerObject.toString() = " + bannerObject.toString());
                                    AppApplication.bannerClickAction(context, bannerObject);
                                }

                            }
                        });

                    }

                });

                // 마지막 항목에만 공지사항 영역을 보여준다.
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_notice);
                // With 4 items, positions 0 to 2 hide the notice area and position 3 shows it.
                if(position < list.size()-1)
                    relativeLayout.setVisibility(View.GONE);
                else {
                    relativeLayout.setVisibility(View.VISIBLE);

                    ImageView imageViewNew = (ImageView) view.findViewById(R.id.img_new);
                    TextView textViewNotice = (TextView) view.findViewById(R.id.text_notice);

                    // Wraps the notice label in <u> so Html renders it underlined.
                    textViewNotice.setText(Html.fromHtml("<u>" + context.getString(R.string.string_notice) + "</u>"));

                    textViewNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, NoticeActivity.class);
                            // SINGLE_TOP reuses a NoticeActivity that is already on top instead of
                            // stacking a second one.
                            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(i);
                        }
                    });

                    // The badge is shown only when both isNotice and isNew are true; when isNotice
                    // is false, the link and badge are both hidden.
                    if (isNotice) {
                        textViewNotice.setVisibility(View.VISIBLE);

                        LogUtil.d (  "isNew = "+isNew);
                        if (isNew)
                            imageViewNew.setVisibility(View.VISIBLE);
                        else
                            imageViewNew.setVisibility(View.GONE);
                    } else {
                        textViewNotice.setVisibility(View.GONE);
                        imageViewNew.setVisibility(View.GONE);
                    }
                }

                return view;
            }

        }catch(Exception e){
        LogUtil.e(e.toString());
        }
        return new View(context);
    }

    /**
     * Delegates to ArrayAdapter, which counts the list given to super.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Reads the tapped view's tag as a decimal String index. A tag of "2" selects intro banner 2.
     * A tag that is not a String, or that does not parse, throws.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            BannerObject bannerObject = AppApplication.getMainApiObject().getIntroBanners().get(Integer.parseInt((String)v.getTag()));
            if(bannerObject != null){
                LogUtil.d("bannerObject.toString() = " + bannerObject.toString());
                AppApplication.bannerClickAction(context, bannerObject);
            }

        }
    };

    /**
     * Same lookup as onClickListener, but it logs the view and its tag first.
     */
    public void onClickBanner(View v)
    {
        LogUtil.d("v = " + v + ", v.tag = " + v.getTag());
        BannerObject bannerObject = AppApplication.getMainApiObject().getIntroBanners().get(Integer.parseInt((String)v.getTag()));
        if(bannerObject != null){
            LogUtil.d("bannerObject.toString() = " + bannerObject.toString());
            AppApplication.bannerClickAction(context, bannerObject);
        }

    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Takes effect the next time the last row is bound.
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isNotice() {
        return isNotice;
    }

    /**
     * Read only when the last row is bound, so rows already shown keep the old state until they
     * are rebound.
     */
    public void setNotice(boolean notice) {
        isNotice = notice;
    }

}
