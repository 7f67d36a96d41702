package com;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class GlassVpnAdapter extends ArrayAdapter<String> {

	private View.OnClickListener mClick;

	public GlassVpnAdapter(Context context, List<String> items, View.OnClickListener click) {
		super(context, android.R.layout.simple_list_item_1, items);
		mClick = click;
	}

	/**
	 * A new drawable per row, because state drawables follow one view's state. The empty state set
	 * matches everything, so it has to be added last.
	 */
	private static StateListDrawable rowBg() {
		StateListDrawable bg = new StateListDrawable();
		ColorDrawable hi = new ColorDrawable(0xFF5A2ED4);
		bg.addState(new int[] { android.R.attr.state_pressed }, hi);
		bg.addState(new int[] { android.R.attr.state_focused }, hi);
		bg.addState(new int[] { android.R.attr.state_selected }, hi);
		bg.addState(new int[] {}, new ColorDrawable(0x00000000));
		return bg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Recycled rows keep their style and listener, so only the text is reset. The click
		// handler reads this text as the entry name.
		if (convertView instanceof TextView) {
			tv = (TextView)convertView;
		} else {
			tv = new TextView(getContext());
			tv.setTextColor(0xFFffffff);
			tv.setTextSize(18f);
			tv.setPadding(44, 36, 44, 36);
			tv.setFocusable(true);
			tv.setClickable(true);
			tv.setBackground(rowBg());
			tv.setOnClickListener(mClick);
		}
		tv.setText(getItem(position));
		return tv;
	}
}
