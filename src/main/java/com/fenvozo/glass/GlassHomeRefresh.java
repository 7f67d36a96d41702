package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.GlassVpnPicker;
import com.PanelUrl;

/**
 * Fetches today's trending list from the panel on its own thread, then rebinds the home screen
 * on the UI thread and clears the refresh flags, whether or not the fetch worked.
 */
public class GlassHomeRefresh implements Runnable {

    Activity mActivity;
    boolean mLoaded;

    /** @param mode 0, the full refresh that both callers ask for */
    public GlassHomeRefresh(Activity activity, int mode) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // UI-thread pass. It rebinds from whatever is now cached and clears both flags, so a
        // failed fetch still ends the refresh.
        if (mLoaded) {
            GlassHomeBinder.bindToActivity(mActivity);
            GlassHomeBinder.bindRecentlyAdded(mActivity);
            GlassHomeBinder.bindContinueWatching(mActivity);
            GlassState.homeRefreshing = false;
            GlassState.homeNeedsRefresh = false;
            return;
        }
        try {
            // _panelUrl is joined with no separator, so it carries its own trailing slash.
            String json = GlassVpnPicker.httpGet(PanelUrl._panelUrl + "tmdb.php");
            // Without matched_at the stored matches are stale, so the new list is matched.
            mActivity.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
                .putString("tmdb_day", json)
                .remove("matched_at")
                .apply();
        } catch (Exception e) {
            Log.e("GlassHomeRefresh", e.toString());
        }
        // Outside the try on purpose: the UI pass must run even when the fetch threw.
        mLoaded = true;
        mActivity.runOnUiThread(this);
    }
}
