package com;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

public class GlassVpnButton implements Runnable, View.OnClickListener {

	Activity mActivity;
	View mView;
	TextView mText;
	int mBgIdle;
	int mBgGreen;

	public static void attach(Activity activity) {
		Resources res = activity.getResources();
		int btnId = res.getIdentifier("btn_glass_vpn", "id", activity.getPackageName());
		// Returns quietly when the layout lacks these views, so the button is optional.
		if (btnId == 0) return;
		View btn = activity.findViewById(btnId);
		if (btn == null) return;
		int txtId = res.getIdentifier("btn_glass_vpn_text", "id", activity.getPackageName());
		View txt = activity.findViewById(txtId);
		if (txt == null) return;
		GlassVpnButton glassVpnButton = new GlassVpnButton();
		glassVpnButton.mActivity = activity;
		glassVpnButton.mView = btn;
		glassVpnButton.mText = (TextView)txt;
		glassVpnButton.mBgIdle = res.getIdentifier("home_tile_rounded_bg", "drawable", activity.getPackageName());
		glassVpnButton.mBgGreen = res.getIdentifier("glass_vpn_connected_bg", "drawable", activity.getPackageName());
		btn.setOnClickListener(glassVpnButton);
		// First refresh runs after layout. run then schedules itself again every 2 s.
		btn.post(glassVpnButton);
	}

	@Override
	public void onClick(View view) {
		GlassVpnPicker.showPicker(mActivity);
	}

	@Override
	public void run() {
		View v = mView;
		// Ends the polling loop once the view is detached. Reattaching does not restart it.
		if (!v.isAttachedToWindow()) return;

		TextView label = mText;
		int state = GlassVpn.status(mActivity);
		v.setBackgroundResource(state == 2 ? mBgGreen : mBgIdle);
		if (state == 2) {
			label.setText("Connected: " + GlassVpn.label());
		} else if (state == 1) {
			label.setText("Connecting...");
		} else {
			label.setText("Connect VPN");
		}
		v.postDelayed(this, 2000);
	}
}
