/*
 * Renders genre rows with a striped background, the genre name, a thumbnail and an up icon for new
 * genres, reusing rows through a ViewHolder stored as each view's tag. The adapter keeps the same
 * list it hands to ArrayAdapter, so the count comes from the superclass while items are read from
 * the field. Thumbnails are loaded through an ImageLoader that the constructor creates with a
 * default thumbnail drawable.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.GenreObject;
import com.elrotec.android.util.ImageLoader;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class GenreListAdapter extends ArrayAdapter<GenreObject> {
	private static final int RESOURCE_ID = R.layout.row_genre_list;
	private Activity context;
	private ArrayList<GenreObject> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	public GenreListAdapter(Context context, ArrayList<GenreObject> list) {
		super(context, RESOURCE_ID, list);
		
		LogUtil.d();
		
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException.
		this.context = (Activity) context;
		this.list = list;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
		
		imageLoader = new ImageLoader(context);
		imageLoader.setDefaultImage(R.drawable.row_music_thumbnail_default);
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LogUtil.d("position = " + position + ", convertView "+ convertView + ", parent = "+ parent);

		// A row is inflated only when no recycled view is given. Its child views are found once
		// and cached in a ViewHolder set as the view's tag, which the else branch reads back.
		if(convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			holder = new ViewHolder();
			
			try {
				holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.row_genre_bg_layout);
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.row_genre_thumb_imageview);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.row_genre_title_textview);
				holder.upImageView = (ImageView) convertView.findViewById(R.id.row_genre_up_icon_imageview);
				holder.layoutSpace = (RelativeLayout) convertView.findViewById(R.id.layout_space);
				
				convertView.setTag(holder);
			} catch (Exception e) {
				LogUtil.e(e.toString());
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(list != null) {
			GenreObject genre = list.get(position);
			
	        if(genre != null) {
	            try {
	            	// Even positions use the first background drawable and odd ones the second, so
	            	// rows 0, 2 and 4 share a background.
	            	holder.bgLayout.setBackgroundResource(position % 2 == 0 ? R.drawable.row_genre_list_bg_1 : R.drawable.row_genre_list_bg_2);
	            	holder.titleTextView.setText(genre.getGenreName());
	            	
	            	// A null new-icon flag is treated as not new and hides the up icon.
	            	if("Y".equalsIgnoreCase(genre.getNewIcon())) {
	            		holder.upImageView.setVisibility(View.VISIBLE);
	            		holder.upImageView.setImageResource(R.drawable.icn_up);
	            	} else {
	            		holder.upImageView.setVisibility(View.GONE);
	            	}
	                
	            	// The thumbnail URL is stored as the image view's tag and then passed to the
	            	// ImageLoader together with that same view.
	            	holder.thumbImageView.setTag(genre.getGenreImageUrl());
	            	imageLoader.displayImage(genre.getGenreImageUrl(), holder.thumbImageView);
	            	
	                {
	                    // The spacer appears only after the last row of a list longer than five,
	                    // for example position 9 of 10. Shorter lists never show it, and every
	                    // other row hides it so a recycled row loses it.
	                    if(getCount() > 5 && position == (getCount() - 1)) {
	                        holder.layoutSpace.setVisibility(View.VISIBLE);
	                    } else {
	                        holder.layoutSpace.setVisibility(View.GONE);
	                    }
	                }
	            } catch(Exception e) {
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
	
	private Spanned getGenreNameHtmlFormat(String genreName) {
    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("\u2022 <font color=#000000>");
    	strBuf.append(genreName);
    	strBuf.append("</font>");
    	
    	return Html.fromHtml(strBuf.toString());
    }
	
	/**
	 * Caches a genre row's child views so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
    	LinearLayout bgLayout;
    	ImageView thumbImageView;
        TextView titleTextView;
        ImageView upImageView;
        
        RelativeLayout layoutSpace;
    }
}
