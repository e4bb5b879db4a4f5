/*
 * Renders one home-screen section: a title, a "more" link and a row of CastInfoView cards built
 * from a list of programs. The view starts hidden and becomes visible once setData has rebuilt the
 * row. The section title also acts as a mode key and is compared with the public title constants
 * in two places. A card click chooses between direct playback and opening the program screen, and
 * a click on the more link switches the MainActivity pager to the matching page. CastInfoView
 * checks the episode constant the same way to pick its layout.
 */
package com.peltatec.androidapp.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;

import java.util.ArrayList;

public class HomeCastView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "HomeCastView";

    /**
     * Matched by exact equality against the displayed title, so setData must receive one of these
     * strings for the section-specific behavior to apply.
     */
    public static final String HOME_CAST_TITLE_EPISODE = "NEW에피소드100";
    public static final String HOME_CAST_TITLE_HOT100 = "HOT100";
    public static final String HOME_CAST_TITLE_HOT_RECOMMEND = "추천";
    public static final String HOME_CAST_TITLE_NEW = "신규방송";

    /**
     * Used to build cards and start activities; onClick casts it to MainActivity, so the more link
     * works only when this view was created with that activity.
     */
    private Context context;

    private TextView txtTitle;
    private TextView txtMore;
    private LinearLayout layoutCastList;



    public HomeCastView(Context context) {
        super(context);
        init(context);
    }

    public HomeCastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Leaves the section hidden until the first setData call.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_home_cast, this);

        txtTitle = view.findViewById(R.id.txt_title);
        txtMore = view.findViewById(R.id.txt_more);
        txtMore.setOnClickListener(this);
        layoutCastList = view.findViewById(R.id.layout_cast_list);

        setVisibility(View.GONE);
    }

    /**
     * Removes and rebuilds every card on each call; an empty list leaves the row empty but still
     * makes the section visible.
     */
    public void setData(String title, ArrayList<ProgramObject> programObjects) {
        txtTitle.setText(title);

        // The array only holds the cards while the loop configures them; the layout keeps the real
        // references.
        CastInfoView[] castInfoViews = new CastInfoView[programObjects.size()];
        layoutCastList.removeAllViews();
        for (int i=0; i<programObjects.size(); i++) {
            castInfoViews[i] = new CastInfoView(context);
            // Each card gets weight 1, so the cards share the row's space evenly along its
            // orientation.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    1f);
            // Only cards after the first get a 7dp left margin, so gaps fall between cards and not
            // at the row's edge.
            if (i > 0) {
                layoutParam.setMargins(
                        AndroidUtil.getDpToPix(context, 7),
                        0,
                        0,
                        0);
            }
            castInfoViews[i].setData(title, programObjects.get(i));
            // The program is stored as the tag so the click listener can recover it from the
            // clicked view.
            castInfoViews[i].setTag(programObjects.get(i));
            castInfoViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProgramObject temp = (ProgramObject) view.getTag();
                    if (temp != null) {
                        // The title is read at click time, so it follows the latest setData call:
                        // episode cards start playback directly, and other sections open the
                        // program screen.
                        if (txtTitle.getText().equals(HOME_CAST_TITLE_EPISODE)) {
                            // Copies only the fields the player needs from the program into a
                            // fresh CastObject.
                            CastObject clickObject = new CastObject();
                            clickObject.setCastId(temp.getCastId());
                            clickObject.setTitle(temp.getTitle());
                            clickObject.setMp3Url(temp.getMp3Url());
                            clickObject.setAirDate(temp.getAirdate());
                            clickObject.setContentType(temp.getContentType());
                            clickObject.setProgramId(temp.getProgramId());
                            clickObject.setProgramTitle(temp.getProgramName());

                            // 캐스트 자동재생
                            CommonUtil.clickListCastPlay(context, clickObject,null, true);

                        } else {
                            // 액티비티 이동
                            Intent intent = new Intent(context, CastActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP reuses a CastActivity already on
                            // the back stack and clears any activities above it, instead of
                            // stacking a new instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // This putExtra overload only accepts a ProgramObject that is
                            // Serializable or Parcelable; CastActivity reads it back under this
                            // key.
                            intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", temp);
                            context.startActivity(intent);

                            // Program 클릭 통계
                            NetClickLog.netProgramClickLog(temp.getProgramId());
                        }
                    }
                }
            });

            // The layout params, including the margin set above, go in with the view.
            layoutCastList.addView(castInfoViews[i], layoutParam);
        } // end for

        // Shown even when the list was empty.
        setVisibility(View.VISIBLE);

    } // end setData

    @Override
    public void onClick(View v) {
        // Only the more link is registered with this listener; a title that matches none of the
        // constants does nothing.
        if (v.equals(txtMore)) {
            if (txtTitle.getText().equals(HOME_CAST_TITLE_EPISODE)) {
                ((MainActivity) context).moveViewPageEpisode();
            } else if ( txtTitle.getText().equals(HOME_CAST_TITLE_HOT100) ) {
                ((MainActivity) context).moveViewPageHOT100();
            } else if ( txtTitle.getText().equals(HOME_CAST_TITLE_HOT_RECOMMEND) ) {
                ((MainActivity) context).moveViewPageHOTRecommend();
            } else if ( txtTitle.getText().equals(HOME_CAST_TITLE_NEW) ) {
                ((MainActivity) context).moveViewPageNew();
            }
        }
    }
}
