package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.GlassVpnPicker;
import com.fenvozo.livestore.models.LoginModel;

import java.net.URLEncoder;

import org.json.JSONObject;

import p2.AppInfoLoader;

/**
 * Fetches a movie's plot and poster from the provider on its own thread, caches them as
 * "glass_vodinfo_{id}" = "plot\nposter" and shows them in Continue Watching on the UI thread.
 * A failed fetch changes nothing.
 */
public class GlassCwArt implements Runnable {

    Activity mActivity;
    String mStreamId;
    String mPlot;
    String mPoster;
    boolean mLoaded;

    public GlassCwArt(Activity activity, String streamId) {
        mActivity = activity;
        mStreamId = streamId;
    }

    /** The provider's player_api.php address for the stored login and an action with its arguments. */
    static String playerApi(Activity a, String action) throws Exception {
        // With no stored login, loadLogin gives null and this throws. run logs the exception and
        // changes nothing.
        LoginModel login = new AppInfoLoader(a).loadLogin();
        return login.getUrl() + "/player_api.php?username=" + URLEncoder.encode(login.getUsername(), "UTF-8")
            + "&password=" + URLEncoder.encode(login.getPassword(), "UTF-8") + "&action=" + action;
    }

    @Override
    public void run() {
        // The same object runs twice. On a worker thread it fetches, then it posts itself to the
        // UI thread with mLoaded set so that the second run only applies the result.
        if (mLoaded) {
            GlassHomeBinder.applyMovieInfo(mActivity, mPlot, mPoster);
            return;
        }
        try {
            // playerApi puts the action last, so the vod_id argument rides along after it.
            String json = GlassVpnPicker.httpGet(playerApi(mActivity, "get_vod_info&vod_id=" + mStreamId));
            JSONObject info = new JSONObject(json).getJSONObject("info");
            mPlot = info.optString("plot", "");
            mPoster = info.optString("movie_image", "");
            mActivity.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
                .putString("glass_vodinfo_" + mStreamId, mPlot + "\n" + mPoster)
                .apply();
            // Set before posting so the UI-thread run takes the apply branch instead of fetching
            // again.
            mLoaded = true;
            mActivity.runOnUiThread(this);
        } catch (Exception e) {
            Log.e("GlassCwArt", e.toString());
        }
    }
}
