/*
 * Feeds a list view from an in-memory list of Control rows that callers fill with addItem and
 * empty with clear. getView inflates control_item only when no recycled row is passed in, then
 * rebinds that row's icon and label from the item at the given position.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter of Control rows, each shown with control_item: the icon, then the name.
 */
public class ControlListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Control> mItems = new ArrayList<Control>();

	public ControlListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(Control item) {
		mItems.add(item);
	}

	public void clear() {
		mItems.clear();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own, so the position is the id, and it moves whenever the list
		// is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.control_item, parent, false);
		}
		Control item = mItems.get(position);
		((ImageView) row.findViewById(R.id.imageViewIcon)).setImageResource(item.getImage());
		((TextView) row.findViewById(R.id.textViewLabel)).setText(item.getName());
		return row;
	}
}
