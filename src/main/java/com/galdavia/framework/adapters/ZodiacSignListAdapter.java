/*
 * Shows AdapterItem rows as plain TextViews, each with its sign's title and its picture at the
 * left. setItems swaps in a new list and tells the attached view to redraw.
 */
package com.galdavia.framework.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signs with their pictures, one row an item, in the order given to setItems.
 */
public class ZodiacSignListAdapter extends BaseAdapter {

	Context ctx;
	List<AdapterItem> items = new ArrayList<AdapterItem>();

	public ZodiacSignListAdapter(Context context) {
		ctx = context;
	}

	public void setItems(List<AdapterItem> items) {
		// The caller's list is held as given, not copied.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, so ids follow the list order, not the signs.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row comes in as convertView and must be a TextView made here; only a new row
		// gets padding and text size.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(ctx);
			row.setPadding(16, 16, 16, 16);
			row.setCompoundDrawablePadding(16);
			row.setTextSize(18);
		}
		AdapterItem item = items.get(position);
		row.setText(item.sign.title);
		// A null image leaves the row with text only.
		row.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
		return row;
	}
}
