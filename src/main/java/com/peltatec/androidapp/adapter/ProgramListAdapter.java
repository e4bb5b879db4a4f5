/*
 * Binds ProgramObject rows using view-holder reuse. Each bind sets an alternating background, the
 * name and genre in fixed colours, and an optional "latest registration date" line in two-colour
 * HTML. It also sets an update badge and a thumbnail loaded through ImageLoader with a default
 * drawable. The bookmark icon appears only when the adapter was built with isShowBookmark and the
 * item is a favorite. The last row gets extra bottom space when there are more than five rows. The
 * context must be an Activity.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.R;
import com.elrotec.android.util.ImageLoader;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class ProgramListAdapter extends ArrayAdapter<ProgramObject> implements View.OnClickListener
{
    private static final int RESOURCE_ID = R.layout.row_program_list;
    private static final String TAG_FAVORITES_ACTION = "TAG_FAVORITES_ACTION";

    private LayoutInflater inflater;
    private ArrayList<ProgramObject> list;
    private Activity context;
    private ImageLoader imageLoader;
    /**
     * Fixed at construction; when it is false, the bookmark icon stays hidden whatever the item's
     * favorite state.
     */
    private boolean isShowBookmark;


    /**
     * Constructor
     *
     * @param context
     * @param list
     */
    public ProgramListAdapter(Context context, ArrayList<ProgramObject> list, boolean isShowBookmark)
    {
        super(context, RESOURCE_ID, list);
        LogUtil.d();

        // The cast throws for a context that is not an Activity.
        this.context            = (Activity) context;
        this.list               = list;
        this.inflater           = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isShowBookmark     = isShowBookmark;
        this.imageLoader        = new ImageLoader(this.context);
        // Set before any row is bound, so the first getView already has a default thumbnail for
        // ImageLoader.
        this.imageLoader        .setDefaultImage(R.drawable.row_music_thumbnail_default);
        LogUtil.d("list = " + (list != null ? list.size() : "list is null ") );
    }


    /**
     * 리스트를 전달한다.
     *
     * @return
     */
    public ArrayList<ProgramObject> getArrayList()
    {
        // Returns the same list object that the adapter reads from.
        return list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A new row is inflated and its holder built only when there is nothing to recycle;
        // otherwise the holder comes from the recycled view's tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_program_list, null);

            viewHolder = new ViewHolder();

            try {
                viewHolder.bgLayout         = (RelativeLayout)convertView.findViewById(R.id.row_program_bg_layout);
                viewHolder.thumbImageView   = (ImageView)convertView.findViewById(R.id.row_program_thumb_imageview);
                viewHolder.titleTextView    = (TextView)convertView.findViewById(R.id.row_program_title_textview);
                viewHolder.subTitleTextView = (TextView)convertView.findViewById(R.id.row_program_sub_title_textview);
                viewHolder.regDateTextView  = (TextView)convertView.findViewById(R.id.row_program_regdate_textview);
                viewHolder.upIconImageView  = (ImageView)convertView.findViewById(R.id.row_program_up_icon_imageview);
                viewHolder.favoritesImageView  = (ImageView)convertView.findViewById(R.id.row_program_bookmark_check_imagebutton);
                viewHolder.layoutSpace       = (RelativeLayout)convertView.findViewById(R.id.layout_space);



                convertView.setTag(viewHolder);
            }catch(Exception e){
                LogUtil.e(e);
            }
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 리스트가 null 값일 경우를 처리
        if(list != null)
        {
            // 해당 위치의 객체를 읽어옴
            final ProgramObject data = list.get(position);

            // Null entries leave the recycled view's old content in place.
            if(data != null)
            {

                try
                {
                    // Even positions use bg_0 and odd positions use bg_1, so position 3 gets bg_1.
                    // This is set on every bind because recycled rows carry their previous
                    // background.
                    viewHolder.bgLayout.setBackgroundResource((position % 2==0) ? R.drawable.selector_row_program_bg_0 : R.drawable.selector_row_program_bg_1);


                    viewHolder.titleTextView.setText(data.getProgramName());
                    // Colours are reset on each bind rather than only at inflation, so every
                    // recycled row ends up with the same colours.
                    viewHolder.titleTextView.setTextColor(Color.parseColor("#050505"));
                    viewHolder.subTitleTextView.setText(data.getGenreName());
                    viewHolder.subTitleTextView.setTextColor(Color.parseColor("#717171"));

                    // When there is no update date, the line is hidden, so a recycled row does not
                    // show another program's date.
                    if(data.getProgramUpdateDate() != null)
                    {
                        viewHolder.regDateTextView.setVisibility(View.VISIBLE);
                        viewHolder.regDateTextView.setText(getRegDateDefaultHtmlFormat(data.getProgramUpdateDate()));
                    }
                    else
                    {
                        viewHolder.regDateTextView.setVisibility(View.GONE);
                    }

                    if(data.getNewIcon() != null)
                    {
                        // Only a case-insensitive "Y" shows the badge; any other value hides it.
                        viewHolder.upIconImageView.setVisibility(data.getNewIcon().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                    }
                    else
                    {
                        viewHolder.upIconImageView.setVisibility(View.GONE);
                    }

                    // The thumbnail URL is stored as the image view's tag before ImageLoader is
                    // asked to display that URL into it.
                    viewHolder.thumbImageView.setTag(data.getProgramThumb());
                    imageLoader.displayImage(data.getProgramThumb(), viewHolder.thumbImageView);

                    if(isShowBookmark)
                    {
                        // The log line is written for every bookmark-enabled bind.
                        LogUtil.d("position = " + position + ", data.isFavorites()  = " + data.isFavorites());
                        if(data.isFavorites())
                        {
                            viewHolder.favoritesImageView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            viewHolder.favoritesImageView.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        viewHolder.favoritesImageView.setVisibility(View.GONE);
                    }

                    // 항목이 많을 때 마지막 행 아래에 여백을 둔다.
                    if(getCount() > 5 && position == getCount()-1)
                        viewHolder.layoutSpace.setVisibility(View.VISIBLE);
                    else
                        viewHolder.layoutSpace.setVisibility(View.GONE);
                }
                catch(Exception e)
                {
                    // A failure part-way through leaves the remaining fields of the row with
                    // whatever they held before.
                    LogUtil.e(e);
                }

            }

        }

        return convertView;
    }

    /**
     * Delegates to ArrayAdapter, so the count comes from the list passed to super; the
     * bottom-space check in getView uses this count.
     */
    @Override
    public int getCount()
    {
        return super.getCount();
    }

    /**
     * Produces the label in grey (#717171) followed by the value in orange (#f76205). The value is
     * inserted into the markup as is, so any tags it contains are parsed by Html.fromHtml.
     */
    private Spanned getRegDateDefaultHtmlFormat(String value)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<font color=#717171>");
        buffer.append("최근등록일: ");
        buffer.append("</font>");
        buffer.append("<font color=#f76205>");
        buffer.append(value);
        buffer.append("</font>");

        return Html.fromHtml(buffer.toString());
    }

    /**
     * Same layout as the default format, but both the label and the value are white.
     */
    private Spanned getRegDateSelectedHtmlFormat(String value)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<font color=#ffffff>");
        buffer.append("최근등록일: ");
        buffer.append("</font>");
        buffer.append("<font color=#ffffff>");
        buffer.append(value);
        buffer.append("</font>");

        return Html.fromHtml(buffer.toString());
    }


    /**
     * Required by View.OnClickListener; with no body, any view whose clicks are routed to this
     * adapter does nothing.
     */
    @Override
    public void onClick(View v)
    {
    }


    // ======================================================================
    // ViewHolder Class
    // ======================================================================

    /**
     * ViewHolder 객체 (뷰에 대한 인스턴스)
     * 내부 타입클래스로 static class 형태로 구성한다.
     */
    public static class ViewHolder
    {
        /**
         * Holds one row's views; it is created at inflation and reused through the row's tag.
         */
        RelativeLayout  bgLayout;
        ImageView       thumbImageView;
        TextView        titleTextView;
        TextView        subTitleTextView;
        ImageView       upIconImageView;
        ImageView       favoritesImageView;
        TextView        regDateTextView;
        RelativeLayout  layoutSpace;
    }


}
