/*
 * Shows favorite programs as rows with thumbnail, name, genre, update date and new icon, and lets
 * the user remove one through the row's delete image. getView fills recycled rows through a
 * ViewHolder kept in the view's tag, and stores the action and the row position as tags on the
 * delete image, which onClick reads back. onClick deletes the program from the favorites database
 * first, then from the shared list, refreshes the view and, once the list is empty, tells the
 * hosting Activity if it implements the listener interface.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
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
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.elrotec.android.util.ImageLoader;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class FavoritesProgramListAdapter  extends ArrayAdapter<ProgramObject> implements View.OnClickListener {
	private static final int RESOURCE_ID = R.layout.row_program_list;
	private Activity context;
	private ArrayList<ProgramObject> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	/**
	 * Plain tag set on the delete image so onClick can recognise its clicks; a clicked view with a
	 * null tag is ignored.
	 */
	private static final String TAG_DELETE_ACTION = "TAG_DELETE_ACTION";
	/**
	 * Set only when the constructor's context implements the interface; otherwise it stays null
	 * and onClick skips the empty-list callback.
	 */
	FavoritesProgramListAdapterListener listener;
	public interface FavoritesProgramListAdapterListener {
		public void onClearProgramList();
	}
	
	public FavoritesProgramListAdapter(Context context, ArrayList<ProgramObject> list) {
		super(context, RESOURCE_ID, list);
		
		LogUtil.d();
		
		this.context = (Activity) context;
		this.list = list;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(context);
		imageLoader.setDefaultImage(R.drawable.row_music_thumbnail_default);
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
		
		if(context instanceof FavoritesProgramListAdapterListener) {
			listener = (FavoritesProgramListAdapterListener) context;
		}
	}
	
	/**
	 * Returns the same list object the adapter renders and removes rows from.
	 */
	public ArrayList<ProgramObject> getArrayList() {
		return list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is given. Its child views are looked up
		// once and cached in a ViewHolder stored as the view's tag, which the else branch reads
		// back.
		if(convertView == null) {
			convertView = inflater.inflate(RESOURCE_ID, null);
			holder = new ViewHolder();
			
			try {
				holder.thumbImageView = (ImageView) convertView.findViewById(R.id.row_program_thumb_imageview);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.row_program_title_textview);
				holder.subTitleTextView = (TextView) convertView.findViewById(R.id.row_program_sub_title_textview);
				holder.regDateTextView = (TextView) convertView.findViewById(R.id.row_program_regdate_textview);
				holder.upIconImageView = (ImageView) convertView.findViewById(R.id.row_program_up_icon_imageview);
				holder.deleteImageView = (ImageView) convertView.findViewById(R.id.row_program_bookmark_check_imagebutton);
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
					holder.titleTextView.setText(item.getProgramName());
					holder.titleTextView.setTextColor(Color.parseColor("#050505"));
					
					holder.subTitleTextView.setText(item.getGenreName());
					holder.subTitleTextView.setTextColor(Color.parseColor("#717171"));
					
					// With no update date the date line is set to GONE, so a recycled row does not
					// keep the previous item's date.
					if(item.getProgramUpdateDate() != null) {
						holder.regDateTextView.setVisibility(View.VISIBLE);
						holder.regDateTextView.setText(getRegDateDefaultHtmlFormat(item.getProgramUpdateDate()));
					} else {
						holder.regDateTextView.setVisibility(View.GONE);
					}
					
					// Only a flag of Y, in any case, shows the up icon; null or any other value
					// hides it.
					if(item.getNewIcon() != null) {
						holder.upIconImageView.setVisibility(item.getNewIcon().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
					} else {
						holder.upIconImageView.setVisibility(View.GONE);
					}
					
					holder.thumbImageView.setTag(item.getProgramThumb());
					imageLoader.displayImage(item.getProgramThumb(), holder.thumbImageView);
					
					holder.deleteImageView.setVisibility(View.VISIBLE);
					holder.deleteImageView.setOnClickListener(this);
					// The delete image carries two tags: the plain tag names the action, and the
					// keyed tag holds the row position as a String, which onClick parses back to
					// an int. Both are rewritten on every bind, so a recycled row points at its
					// current position.
					holder.deleteImageView.setTag(TAG_DELETE_ACTION);
					holder.deleteImageView.setTag(R.string.tag_position_key, String.valueOf(position));
			        holder.deleteImageView.setImageResource(R.drawable.subscribe_icon);
					
					{
						// The spacer shows only under the last row of a list longer than five.
						// With 7 rows, position 6 shows it and positions 0 to 5 hide it; with 5
						// rows none shows it.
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
	public void onClick(View v) {
		LogUtil.d("view = " + v + "view.getTag() = " + (v != null ? v.getTag() : null));
		
		try {
			String action = (String)v.getTag();
			
			if(action == null) {
				return;
			}
			
			if(action.equals(TAG_DELETE_ACTION)) {
				LogUtil.d("favorites delete image click");
	            
				LogUtil.d("v.tag position = "+ v.getTag(R.string.tag_position_key));
	            // A missing position tag makes parseInt throw, and the outer catch only logs it.
	            int position = Integer.parseInt((String)v.getTag(R.string.tag_position_key));
	            LogUtil.d("list.get("+position+").isFavorites() = "+ list.get(position).isFavorites()); 

	            try {
                    // The DB delete ("D") runs before the list removal. If it fails, the error is
                    // logged and the row stays in the list.
                    AppFavoritesDB.getInstance(context).iFavoritesProgramT("D", list.get(position));
                } catch(SQLiteException e) {
                    LogUtil.e(e);
                    return;
                } catch (Exception e) {
                    LogUtil.e(e);
                    return;
                }
				
	            // Removing from the list the ArrayAdapter was built on and then calling
	            // notifyDataSetChanged drops the row and shifts later rows up by one. Their
	            // position tags are refreshed when they are bound again.
	            list.remove(position);
	            notifyDataSetChanged();
	            
	            // The callback fires only when this delete emptied the list, for example when the
	            // single remaining favorite is removed.
	            if(list != null && list.size() == 0) {
	            	if(listener != null) {
	            		listener.onClearProgramList();
	            	}
	            }
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Builds HTML with a grey fixed label followed by the date in orange, then turns it into
	 * styled text with Html.fromHtml. getView calls it only with a non-null date.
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
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView thumbImageView;
		TextView titleTextView;
		TextView subTitleTextView;
		TextView regDateTextView;
		ImageView upIconImageView;
		ImageView deleteImageView;
		
		RelativeLayout layoutSpace;
	}
}
