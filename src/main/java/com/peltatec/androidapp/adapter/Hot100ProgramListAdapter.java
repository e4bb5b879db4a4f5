/*
 * Renders a ranked program list in which each row shows its rank, thumbnail, name, genre, latest
 * date, new icon, a ranking-change indicator and a favorite mark. getView reuses rows through a
 * ViewHolder held in the view's tag and resets the visibility of the optional parts on each bind.
 * The rank is taken from the list position rather than from the item, and the ranking-change
 * display is chosen from the item's status letter. The click handler and isEnabled only log.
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

public class Hot100ProgramListAdapter extends ArrayAdapter<ProgramObject> implements View.OnClickListener {
	private static final int RESOURCE_ID = R.layout.row_hot100_program_list;
	private Activity context;
	private ArrayList<ProgramObject> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public Hot100ProgramListAdapter(Context context, ArrayList<ProgramObject> list) {
		super(context, RESOURCE_ID, list);
		
		LogUtil.d();
		
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException.
		this.context = (Activity) context;
		this.list = list;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(context);
		imageLoader.setDefaultImage(R.drawable.row_music_thumbnail_default);
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated only when no recycled view is given. Its child views are found once
		// and cached in a ViewHolder set as the view's tag.
		if(convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			holder = new ViewHolder();
			
			try {
				holder.lankTextView = (TextView) convertView.findViewById(R.id.row_hot100_lank_textview);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.row_hot100_thumb_imageview);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.row_hot100_title_textview);
				holder.subTitleTextView = (TextView) convertView.findViewById(R.id.row_hot100_sub_title_textview);
				holder.regDateTextView = (TextView) convertView.findViewById(R.id.row_hot100_regdate_textview);
				holder.upIconImageView = (ImageView) convertView.findViewById(R.id.row_hot100_up_icon_imageview);
				holder.statusImageView = (ImageView) convertView.findViewById(R.id.row_hot100_status_imageview);
				holder.fluctuationTextView = (TextView) convertView.findViewById(R.id.row_hot100_fluctuation_textview);
				holder.favoritesImageView = (ImageView) convertView.findViewById(R.id.row_hot100_bookmark_check_imagebutton);
				holder.layoutRanking = (RelativeLayout) convertView.findViewById(R.id.layout_ranking);
				holder.layoutSpace = (RelativeLayout) convertView.findViewById(R.id.layout_space);
				
				convertView.setTag(holder);
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null) {
			ProgramObject item = list.get(position);
			
			if(item != null) {
				try {
					// The rank is position plus one, so the first row reads 1 and the hundredth
					// reads 100.
					holder.lankTextView.setText(String.valueOf((position + 1)));
					holder.lankTextView.setTextColor(Color.parseColor("#7341f6"));
					
					holder.titleTextView.setText(item.getProgramName());
					holder.titleTextView.setTextColor(Color.parseColor("#050505"));
					
					holder.subTitleTextView.setText(item.getGenreName());
					holder.subTitleTextView.setTextColor(Color.parseColor("#717171"));
					holder.regDateTextView.setText(getRegDateDefaultHtmlFormat(item.getProgramUpdateDate()));
					
					// A null new-icon flag hides the up icon.
					holder.upIconImageView.setVisibility("Y".equalsIgnoreCase(item.getNewIcon()) ? View.VISIBLE : View.GONE);
					holder.thumbImageView.setTag(item.getProgramThumb());
					imageLoader.displayImage(item.getProgramThumb(), holder.thumbImageView);
					
					String status = item.getStatus();
					// Both status views are made visible before the branch. A row recycled from a
					// K or N item, which hid the change text, then shows it again for U or D.
					holder.statusImageView.setVisibility(View.VISIBLE);
					holder.fluctuationTextView.setVisibility(View.VISIBLE);
					
					// With no status, the whole ranking block is hidden.
					if(status == null) {
						holder.layoutRanking.setVisibility(View.GONE);
					} else {
						// a recycled row may still have the ranking hidden
						holder.layoutRanking.setVisibility(View.VISIBLE);
						
						// U and D show an up or down icon with the change value in orange or grey,
						// while K and N show only their icon and hide the change text. Letters are
						// matched ignoring case, and any other letter sets neither the icon nor
						// the text.
						if(status.equalsIgnoreCase("U")) {
							holder.statusImageView.setImageResource(R.drawable.icn_ranking_up);
							holder.fluctuationTextView.setTextColor(Color.parseColor("#fe6427"));
							holder.fluctuationTextView.setText(item.getFluctuation());
							
						} else if(status.equalsIgnoreCase("D")) {
							holder.fluctuationTextView.setTextColor(Color.parseColor("#66646e"));
							holder.statusImageView.setImageResource(R.drawable.icn_ranking_down);
							holder.fluctuationTextView.setText(item.getFluctuation());

						} else if(status.equalsIgnoreCase("K")) {
							holder.fluctuationTextView.setVisibility(View.GONE);
							holder.statusImageView.setImageResource(R.drawable.icn_ranking_maintain);
						} else if(status.equalsIgnoreCase("N")) {
							holder.fluctuationTextView.setVisibility(View.GONE);
							holder.statusImageView.setImageResource(R.drawable.icn_new);
						}
					}
					
					// Visibility follows isFavorites on each bind, so the mark does not linger on
					// a recycled row.
					holder.favoritesImageView.setVisibility(item.isFavorites() ? View.VISIBLE : View.GONE);
					
					
					{
						// The spacer shows only under the last row of a list longer than five.
						// With 100 rows, position 99 shows it; with 5 rows no row does.
						if(getCount() > 5 && position == (getCount() - 1)) {
							holder.layoutSpace.setVisibility(View.VISIBLE);
						} else {
							holder.layoutSpace.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
		}
				
		return convertView;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public boolean isEnabled(int position) {
		LogUtil.d("position = " + position);
		return super.isEnabled(position);
	}
	
	@Override
	public void onClick(View v) {
		try {
			LogUtil.d("view = " + v + "view.getTag() = " + (v != null ? v.getTag() : null));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Builds HTML with a grey fixed label followed by the date in orange, then converts it with
	 * Html.fromHtml for the date line.
	 */
	private Spanned getRegDateDefaultHtmlFormat(String regDate) {
    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("<font color=#717171>");
    	strBuf.append("최근등록일: " );
    	strBuf.append("</font>");
    	strBuf.append("<font color=#f76205>");
    	strBuf.append(regDate);
    	strBuf.append("</font>");
    	
    	return Html.fromHtml(strBuf.toString());
    }
	
	private Spanned getRegDateSelectedHtmlFormat(String regDate) {
    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("<font color=#ffffff>");
    	strBuf.append("최근등록일: " );
    	strBuf.append("</font>");
    	strBuf.append("<font color=#ffffff>");
    	strBuf.append(regDate);
    	strBuf.append("</font>");
    	
    	return Html.fromHtml(strBuf.toString());
    }
	
	/**
	 * Caches a ranked row's child views, including the ranking block and spacer, so a recycled row
	 * skips the lookups.
	 */
	public static class ViewHolder {
		TextView lankTextView;
		ImageView thumbImageView;
		TextView titleTextView;
		TextView subTitleTextView;
		TextView regDateTextView;
		ImageView upIconImageView;
		ImageView statusImageView;
		TextView fluctuationTextView;
		ImageView favoritesImageView;
		
		RelativeLayout layoutRanking;
		RelativeLayout layoutSpace;
	}
}
