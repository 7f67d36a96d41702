package com;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ran.tv.R;

public class GlassVpnIndicator implements Runnable, View.OnClickListener {

	Activity mActivity;
	TextView mView;
	int mBgIdle;
	int mBgGreen;

	public static void attach(Activity activity) {
		// Prevents a second indicator when attach runs again on the same activity.
		if (activity.findViewById(R.id.ly_vpn) != null) return;
		TextView tv = new TextView(activity);
		tv.setId(R.id.ly_vpn);
		tv.setText("VPN");
		tv.setTextColor(0xFFffffff);
		tv.setTextSize(10f);
		tv.setGravity(Gravity.CENTER);
		// Sizes are in dp scaled by density, e.g. 10 dp at density 2.0 gives 20 px of padding.
		final float dp = activity.getResources().getDisplayMetrics().density;
		int padH = (int)(10 * dp), padV = (int)(4 * dp);
		tv.setPadding(padH, padV, padH, padV);
		tv.setFocusable(true);
		tv.setClickable(true);
		GlassVpnIndicator indicator = new GlassVpnIndicator();
		indicator.mActivity = activity;
		indicator.mView = tv;
		tv.setOnClickListener(indicator);
		indicator.mBgIdle = activity.getResources().
				getIdentifier("home_tile_rounded_bg", "drawable", activity.getPackageName());
		indicator.mBgGreen = activity.getResources().
				getIdentifier("glass_vpn_connected_bg", "drawable", activity.getPackageName());
		tv.setBackgroundResource(indicator.mBgIdle);

		int vpnIcon = activity.getResources().
				getIdentifier("vpn", "drawable", activity.getPackageName());
		// An identifier of 0 means there is no such drawable, and the indicator shows text only.
		if (vpnIcon != 0) {
			Drawable icon = activity.getDrawable(vpnIcon);
			if (icon != null) {
				int sz = (int)(13 * dp);
				icon.setBounds(0, 0, sz, sz);
				tv.setCompoundDrawablesRelative(icon, null, null, null);
				tv.setCompoundDrawablePadding((int)(6 * dp));
			}
		}

		int wtId = activity.getResources().
				getIdentifier("weather_temp", "id", activity.getPackageName());
		View wt = wtId != 0 ? activity.findViewById(wtId) : null;
		ViewParent wtParent = wt != null ? wt.getParent() : null;
		// Inserted first in the weather temperature's parent, using LinearLayout params for that
		// parent. Without that view it is overlaid at the top end of the content.
		if (wtParent instanceof ViewGroup) {
			ViewGroup pv = (ViewGroup)wtParent;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMarginEnd((int)(6 * dp));
			lp.gravity = Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(lp);
			pv.addView(tv, 0);
		} else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.END | Gravity.TOP;
			int m = (int)(16 * dp);
			lp.setMargins(m, m, m, m);
			activity.addContentView(tv, lp);
		}

		int liveId = activity.getResources().
				getIdentifier("ly_live", "id", activity.getPackageName());
		View lv = liveId != 0 ? activity.findViewById(liveId) : null;
		if (lv != null) {
			// Links D-pad focus both ways between the indicator and ly_live.
			lv.setNextFocusUpId(R.id.ly_vpn);
			tv.setNextFocusDownId(liveId);
		}

		tv.post(indicator);
	}

	@Override
	public void onClick(View view) {
		GlassVpnPicker.showPicker(mActivity);
	}

	@Override
	public void run() {
		// Polling stops for good once the view is detached.
		if (!mView.isAttachedToWindow()) return;
		int state = GlassVpn.status(mActivity);
		mView.setBackgroundResource(state == 2 ? mBgGreen : mBgIdle);
		if (state == 2) {
			mView.setText(GlassVpn.label());
		} else if (state == 1) {
			mView.setText("Connecting...");
		} else {
			mView.setText("VPN");
		}
		mView.postDelayed(this, 2000);
	}
}
