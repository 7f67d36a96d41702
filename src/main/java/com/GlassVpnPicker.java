package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance per opening. run executes first on a background thread to load the list, then on
 * the UI thread to show the dialog.
 */
public class GlassVpnPicker implements Runnable, TextWatcher, View.OnClickListener {

	static ArrayList<String> sNames;
	static HashMap<String, String[]> sByName;

	Activity mActivity;
	AlertDialog mDialog;
	ArrayAdapter<String> mAdapter;
	ArrayList<String> mNames;
	HashMap<String, String[]> mByName;
	boolean mLoaded;

	public GlassVpnPicker(Activity activity) {
		mActivity = activity;
	}

	public static void showPicker(Activity activity) {
		// The network fetch has to stay off the main thread.
		new Thread(new GlassVpnPicker(activity)).start();
	}

	public static String httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("GET");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream is = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
		} finally {
			conn.disconnect();
		}
		// The whole body is buffered, then decoded as UTF-8. Connect and read each time out after
		// 15 s.
		return bos.toString("UTF-8");
	}

	private static String[] entryArray(JSONObject e) {
		return new String[] {
			e.optString("ovpn", ""),
			e.optString("username", ""),
			e.optString("password", "")
		};
	}

	private void loadData() {
		try {
			String json = httpGet(PanelUrl._panelUrl + "vpns.php");
			JSONArray arr = new JSONObject(json).getJSONArray("vpns");
			ArrayList<String> names = new ArrayList<>();
			// The first row is the disconnect action, and onClick matches it by this exact text. A
			// server entry with the same name therefore only disconnects.
			names.add("Disconnect VPN");
			HashMap<String, String[]> by = new HashMap<>();
			for (int i = 0, sz = arr.length(); i < sz; i++) {
				JSONObject e = arr.getJSONObject(i);
				String name = e.optString("name", "");
				String[] entry = entryArray(e);
				// With duplicate names both rows appear, but the map keeps the last entry for
				// both.
				names.add(name);
				by.put(name, entry);
			}
			mNames = names;
			mByName = by;
			sNames = names;
			sByName = by;
		} catch (Exception e) {
			Log.e("GlassVpn", e.toString());
			if (sNames != null) {
				mNames = sNames;
				mByName = sByName;
			}
		}
		// Set before posting, so the second run shows the dialog instead of loading again.
		mLoaded = true;
		mActivity.runOnUiThread(this);
	}

	@Override
	public void run() {
		if (mLoaded) {
			showDialog();
		} else {
			loadData();
		}
	}

	private void showDialog() {
		Activity activity = mActivity;
		ArrayList<String> names = mNames;
		if (names == null) {
			Toast.makeText(activity, "Could not load VPN list", Toast.LENGTH_LONG).show();
			return;
		}

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFF1A1A24);
		bg.setCornerRadius(28);
		root.setBackground(bg);

		TextView title = new TextView(activity);
		title.setText("Select VPN");
		title.setTextColor(0xFFffffff);
		title.setTextSize(20f);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(0, 0, 0, 24);
		root.addView(title);

		EditText search = new EditText(activity);
		search.setHint("Search");
		search.setSingleLine(true);
		search.setTextColor(0xFFffffff);
		search.setHintTextColor(0xFFaaaaaa);
		search.setTextSize(18f);
		root.addView(search, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		search.addTextChangedListener(this);

		// The list takes 60% of the screen height, e.g. 1080 px gives 648 px.
		int listHeight = activity.getResources().getDisplayMetrics().heightPixels * 6 / 10;
		ListView list = new ListView(activity);
		list.setItemsCanFocus(true);
		root.addView(list, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
		mAdapter = new GlassVpnAdapter(activity, names, this);
		list.setAdapter(mAdapter);

		// The activity may have finished during the fetch, and a dialog cannot be shown on a
		// finished activity.
		if (activity.isFinishing() || activity.isDestroyed()) return;
		AlertDialog dlg = new AlertDialog.Builder(activity).setView(root).create();
		mDialog = dlg;
		Window w = dlg.getWindow();
		if (w != null) w.setBackgroundDrawable(new ColorDrawable(0x00000000));
		dlg.show();
		list.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (!(v instanceof TextView)) return;
		// Rows are identified by their visible text, which is the key into mByName.
		String name = ((TextView)v).getText().toString();
		if (mDialog != null) mDialog.dismiss();
		Activity act = mActivity;
		if ("Disconnect VPN".equals(name)) {
			GlassVpn.disconnect(act);
			return;
		}
		String[] entry = mByName.get(name);
		if (entry != null) GlassVpn.connect(act, name, entry[0], entry[1], entry[2]);
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		ArrayAdapter<String> a = mAdapter;
		if (a == null) return;
		// Filtering runs asynchronously and changes only what the adapter displays.
		a.getFilter().filter(s);
	}
}
