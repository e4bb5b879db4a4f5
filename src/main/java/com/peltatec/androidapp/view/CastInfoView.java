/*
 * Fills one card of a home list with a program's thumbnail, title lines and date. Construction
 * inflates the card layout into this LinearLayout and caches its child views. setData then loads
 * the thumbnail through Glide and picks one of two text layouts, depending on whether the section
 * title passed in equals HomeCastView's episode constant. The episode layout shows the play icon,
 * a two-line HTML title, the program name and the air date; every other section hides the icon and
 * shows the program name, the genre and the last update date.
 */
package com.peltatec.androidapp.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.R;
import com.elrotec.android.util.DateUtil;

public class CastInfoView extends LinearLayout {

    private static final String TAG = "CastInfoView";

    /**
     * Kept for the Glide request in setData.
     */
    private Context context;

    private ImageView imgCast;
    private ImageView imgCastPlayico;
    private TextView txtProgramTitle;
    private TextView txtCastTitle;
    private TextView txtCastDate;

    public CastInfoView(Context context) {
        super(context);
        init(context);
    }

    public CastInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shared by both constructors; inflating with this as the root attaches the layout's views to
     * this LinearLayout, so the lookups below search that inflated tree.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_cast_info, this);

        imgCast = view.findViewById(R.id.img_cast);
        imgCastPlayico = view.findViewById(R.id.img_cast_playico);
        txtProgramTitle = view.findViewById(R.id.txt_program_title);
        txtCastTitle = view.findViewById(R.id.txt_cast_title);
        txtCastDate = view.findViewById(R.id.txt_cast_date);

    } // end init()

    /**
     * Both arguments must be non-null, since equals is called on title and getters are called on
     * programObject.
     */
    public void setData(String title, ProgramObject programObject) {

        // Image Url
        Glide.with(context)
                .load(programObject.getProgramThumb())
                .placeholder(R.drawable.row_music_thumbnail_default)
                .thumbnail(0.1f)
                .into(imgCast);

        // Exact string comparison; any other title, including the other HomeCastView constants,
        // takes the else branch.
        if (title.equals(HomeCastView.HOME_CAST_TITLE_EPISODE)) {

            imgCastPlayico.setVisibility(VISIBLE);
            // Single-line mode is switched off explicitly because the other branch switches it on
            // for the same view.
            txtProgramTitle.setSingleLine(false);
            txtProgramTitle.setMaxLines(2);
            // Program Title
            if (programObject.getTitle() != null && programObject.getTitle().length() > 0) {
                // The Html.fromHtml overload that takes flags exists only from API 24, so older
                // devices use the one-argument form.
                if (Build.VERSION.SDK_INT < 24) {
                    txtProgramTitle.setText(Html.fromHtml(programObject.getTitle()));
                } else {
                    txtProgramTitle.setText(Html.fromHtml(programObject.getTitle(), Html.FROM_HTML_MODE_LEGACY));
                }
            }
            // Program Name
            txtCastTitle.setText(programObject.getProgramName());
            // Air Date
            txtCastDate.setText(DateUtil.transDateHome(programObject.getAirdate()));

        } else {

            // GONE also frees the icon's space in the layout, unlike INVISIBLE.
            imgCastPlayico.setVisibility(GONE);
            txtProgramTitle.setSingleLine(true);
            // Program Name
            txtProgramTitle.setText(programObject.getProgramName());
            // Genre Name
            txtCastTitle.setText(programObject.getGenreName());
            // Program UpdateDate
            txtCastDate.setText(DateUtil.transDateHome(programObject.getProgramUpdateDate()));

        }


    } // end setData()

} // end class
