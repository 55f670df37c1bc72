/*
 * Adapter that shows each TitleMenuItem as one full-width TextView row, 40dp high, with the item's
 * icon on its left.
 */
package com.videogo.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.videogo.util.Utils;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<TitleMenuItem> {

	private Context mContext = null;

	public MenuAdapter(Context context, List<TitleMenuItem> list) {
		// Resource id 0 is passed because getView builds its rows in code and never inflates a
		// layout.
		super(context, 0, list);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		// A new row is styled only when there is no recycled view; a recycled view already has
		// this styling and gets only new text and icon.
		if (convertView == null) {
			textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Ten dp of horizontal padding, converted to pixels for the screen density.
			textView.setPadding(Utils.dip2px(getContext(), 10), 0, Utils.dip2px(getContext(), 10), 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setCompoundDrawablePadding(Utils.dip2px(getContext(), 4));
			textView.setTextColor(mContext.getResources().getColorStateList(R.color.title_down_text_selector));
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 40)));
			convertView = textView;
		} else {
			textView = (TextView) convertView;
		}
		TitleMenuItem item = getItem(position);
		textView.setText(item.text);
		// Setting the icon on every bind clears the recycled row's old icon; an iconResId of 0
		// shows no drawable.
		textView.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
		return convertView;
	}
}
