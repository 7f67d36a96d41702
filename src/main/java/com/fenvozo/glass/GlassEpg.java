package com.fenvozo.glass;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.GlassVpnPicker;
import com.ran.tv.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * Fetches a live channel's current programme on its own thread and shows its title in the
 * Continue Watching panel on the UI thread. No programme leaves the panel as it is.
 */
public class GlassEpg implements Runnable {

    Activity mActivity;
    String mStreamId;
    String mTitle;

    public GlassEpg(Activity activity, String streamId, String categoryId) {
        mActivity = activity;
        mStreamId = streamId;
    }

    @Override
    public void run() {
        // A non-null title means the worker run has finished. This is the UI-thread pass that
        // shows it next to the dot.
        if (mTitle != null) {
            TextView now = mActivity.findViewById(R.id.continue_meta_b);
            now.setText(mTitle);
            now.setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.continue_meta_dot).setVisibility(View.VISIBLE);
            return;
        }
        try {
            String json = GlassVpnPicker.httpGet(GlassCwArt.playerApi(mActivity,
                "get_short_epg&stream_id=" + mStreamId + "&limit=1"));
            JSONArray listings = new org.json.JSONObject(json).getJSONArray("epg_listings");
            // An empty listing returns without posting, so the panel keeps whatever it showed.
            if (listings.length() == 0) return;
            // The protocol sends programme titles base64-encoded.
            byte[] title = Base64.decode(listings.getJSONObject(0).getString("title"), Base64.DEFAULT);
            // The decoded bytes are read as UTF-8 text.
            mTitle = new String(title, StandardCharsets.UTF_8);
            mActivity.runOnUiThread(this);
        } catch (Exception e) {
            Log.e("GlassEpg", e.toString());
        }
    }
}
