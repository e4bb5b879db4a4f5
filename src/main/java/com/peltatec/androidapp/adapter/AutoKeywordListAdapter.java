/*
 * Supplies each row of a keyword list from a list of strings. Every getView call inflates a fresh
 * row, gives it a selector background and puts the string at that position into the row's text
 * view. The row count comes from the ArrayAdapter superclass, which is built on the same list the
 * adapter reads items from.
 */
package com.peltatec.androidapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltatec.androidapp.R;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class AutoKeywordListAdapter extends ArrayAdapter<String> {
	private static final int RESOURCE_ID = R.layout.row_auto_keyword_list;
	private Activity context;
	private ArrayList<String> list;
	private LayoutInflater inflater;
	
	public AutoKeywordListAdapter(Context context, ArrayList<String> list) {
		super(context, RESOURCE_ID, list);
		
		LogUtil.d();
		
		// The cast requires the caller to pass an Activity; any other Context throws
		// ClassCastException here, before the inflater is fetched.
		this.context = (Activity) context;
		this.list = list;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LogUtil.d("list = "+ (list != null ? list.size() : "list is null "));
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A failed lookup or cast below is only logged, and the row is still returned with
		// whatever was set before the failure.
		View view = inflater.inflate(RESOURCE_ID, null);
		
		try {
            view.setBackgroundResource(R.drawable.selector_row_cast_bg2018);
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
