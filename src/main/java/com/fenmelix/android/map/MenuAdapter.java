/*
 * Supplies the map menu's rows from a string array and keeps, per row, a selected flag that only
 * the caller changes. getView paints the row from that flag and tags it with the matching TYPES
 * name, so a row's position ties its text, its flag and its group together.
 */
package com.fenmelix.android.map;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmelix.android.R;

/**
 * Rows of the map menu, one per MapActivtiy.TYPES constant in that order. Each row remembers
 * whether its markers are shown; a selected row is drawn dark with light text.
 */
public class MenuAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final String[] mRows;
	private final boolean[] mSelected;

	public MenuAdapter(Context context, String[] rows) {
		mInflater = LayoutInflater.from(context);
		mRows = rows;
		// All rows start unselected, as Java fills a new boolean array with false.
		mSelected = new boolean[rows.length];
	}

	public boolean isSelectedItem(int position) {
		return mSelected[position];
	}

	public void selectItem(int position, boolean selected) {
		// Only the flag changes; the row is repainted the next time getView runs for it.
		mSelected[position] = selected;
	}

	@Override
	public int getCount() {
		return mRows.length;
	}

	@Override
	public Object getItem(int position) {
		return mRows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row = convertView != null ? convertView
				: mInflater.inflate(R.layout.map_menu_single_item, parent, false);
		final TextView text = (TextView) row.findViewById(R.id.map_menu_single_item_text);
		text.setText(mRows[position]);
		// MapActivtiy's click handler reads this tag to know which group the row toggles.
		row.setTag(R.string.item_tag, MapActivtiy.TYPES.values()[position].toString());
		if (mSelected[position]) {
			row.setBackgroundColor(Color.rgb(0x33, 0x69, 0x9e));
			text.setTextColor(Color.WHITE);
		} else {
			row.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
			text.setTextColor(Color.rgb(0x22, 0x22, 0x22));
		}
		return row;
	}
}
