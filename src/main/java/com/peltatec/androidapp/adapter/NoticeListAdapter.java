/*
 * Lists notices with view-holder reuse. Each row shows the title, a "new" badge when the notice's
 * flag equals "Y", and a formatted registration date. Each row also holds contents that start
 * collapsed and toggle when the row is tapped. getCount and getView read the adapter's own list
 * field, so setList changes what they show, while ArrayAdapter keeps the list passed to its
 * constructor.
 */
package com.peltatec.androidapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.NoticeObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class NoticeListAdapter extends ArrayAdapter<NoticeObject>
{
    private static final int RESOURCE_ID = R.layout.row_notice;

    // xml 을 인플레이팅하여 뷰를 띄우는 데 사용
    private LayoutInflater inflater;

    // 보여질 리스트를 저장하는 array
    private ArrayList<NoticeObject> list;
    private Context context;


    /**
     * Constructor
     *
     * @param context
     * @param list
     */
    public NoticeListAdapter(Context context, ArrayList<NoticeObject> list)
    {
        // Passing the list to super means that ArrayAdapter methods such as getItem keep using
        // this original list, even after setList is called.
        super(context, RESOURCE_ID, list);
        LogUtil.d();

        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LogUtil.d("list = " + (list != null ? list.size() : "list is null ") );
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // The holder's views are looked up only when a row is inflated; recycled rows reuse the
        // holder stored in the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_notice, null);

            viewHolder = new ViewHolder();

            try {

                viewHolder.layoutRow = (LinearLayout)convertView.findViewById(R.id.layout_row);

                viewHolder.textNoticeTitle = (TextView) convertView.findViewById(R.id.text_notice_title);
                viewHolder.imgNew = (ImageView) convertView.findViewById(R.id.img_new);
                viewHolder.textNoticeDate = (TextView) convertView.findViewById(R.id.text_notice_date);
                viewHolder.textNoticeContents = (TextView) convertView.findViewById(R.id.text_notice_contents);

                convertView.setTag(viewHolder);

            }catch(Exception e){
                LogUtil.e(e.toString());
            }

        }
        else
        {
            // This relies on setTag having run when the row was first inflated; if that lookup
            // failed, the holder here is null and binding fails inside the try.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 리스트가 null 값일 경우를 처리
        if(list != null)
        {
            // 해당 위치의 객체를 읽어옴
            final NoticeObject noticeObject = list.get(position);

            if(noticeObject != null)
            {
                try{
                    viewHolder.textNoticeTitle.setText(noticeObject.getTitle());
                    // The flag is compared without regard to case, so both "y" and "Y" show the
                    // badge; null or empty hides it.
                    if(!TextUtils.isEmpty(noticeObject.getNewIcon()) && noticeObject.getNewIcon().equalsIgnoreCase("Y"))
                        viewHolder.imgNew.setVisibility(View.VISIBLE);
                    else
                        viewHolder.imgNew.setVisibility(View.GONE);
                    viewHolder.textNoticeDate.setText(DateUtil.transDateyyyyMMdd(noticeObject.getRegDate()));
                    viewHolder.textNoticeContents.setText(noticeObject.getContents());
                    // Collapsing on every bind means a recycled row that was expanded for another
                    // notice starts closed again.
                    viewHolder.textNoticeContents.setVisibility(View.GONE);

                    // 행을 누르면 내용을 펼치거나 접는다.
                    final ViewHolder finalViewHolder = viewHolder;
                    // The listener captures this row's holder, so a tap toggles only the contents
                    // of the row that was tapped.
                    viewHolder.layoutRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(finalViewHolder.textNoticeContents.getVisibility() == View.GONE)
                                finalViewHolder.textNoticeContents.setVisibility(View.VISIBLE);
                            else
                                finalViewHolder.textNoticeContents.setVisibility(View.GONE);
                        }
                    });

                }catch(Exception e){
                    LogUtil.e(e.toString());
                }
            }

        }

        return convertView;
    }

    @Override
    public int getCount()
    {
        // A null list gives 0 rows, which keeps getView from reading the list.
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isEnabled(int position)
    {
        LogUtil.d("position = " + position);

        // Only logs the position; whether the row is enabled is left to ArrayAdapter.
        return super.isEnabled(position);
    }


    public ArrayList<NoticeObject> getList()
    {
        return list;
    }

    /**
     * Replaces the list read by getView and getCount.
     */
    public void setList(ArrayList<NoticeObject> list)
    {
        this.list = list;
    }


    /**
     * ViewHolder 객체
     *
     * 내부 타입클래스로 static class 형태로 구성한다.
     */
    public static class ViewHolder
    {
        /**
         * The clickable row container; its listener is replaced on each bind.
         */
        LinearLayout layoutRow;
        TextView     textNoticeTitle;
        ImageView   imgNew;
        TextView     textNoticeDate;
        TextView     textNoticeContents;
    }
}
