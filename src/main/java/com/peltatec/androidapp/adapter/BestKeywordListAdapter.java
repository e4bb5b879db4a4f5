/*
 * Supplies rows of a keyword list from a list of strings, inflating a fresh row for each getView
 * call and striping the rows by position with two alternating background colours. Count and item
 * storage stay with the ArrayAdapter superclass, which is built on the same list the adapter keeps
 * for lookups.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltatec.androidapp.R;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class BestKeywordListAdapter extends ArrayAdapter<String> {
	private static final int RESOURCE_ID = R.layout.row_best_keyword_list;
	private Activity context;
	private ArrayList<String> list;
	private LayoutInflater inflater;
	
	public BestKeywordListAdapter(Context context, ArrayList<String> list) {
		super(context, RESOURCE_ID, list);
		
		LogUtil.d();
		
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException.
		this.context = (Activity) context;
		this.list = list;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(RESOURCE_ID, null);
		
		try {
			// Even positions get white and odd ones light grey, so position 0 is ffffff, position
			// 1 is f0f0f0 and position 2 is white again.
			view.setBackgroundColor(Color.parseColor("#"+ (position % 2 == 0 ? "ffffff" : "f0f0f0")));
			((TextView) view.findViewById(R.id.row_keyword_textview)).setText(list.get(position));
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}

		return view;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
}
