package com.fenvozo.glass;

import android.app.Activity;
import android.os.Handler;

/**
 * Shows the next hero slide every 7.5 s, wrapping at the end of the list. It stops when the
 * activity is finishing or a newer bind has replaced its handler.
 */
public class GlassHeroRotator implements Runnable {

    Activity mActivity;
    Handler mHandler;

    public GlassHeroRotator(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    public void run() {
        // A newer bind replaces GlassHomeBinder.heroHandler, so an older rotator sees a different
        // handler and stops reposting itself.
        if (mActivity.isFinishing() || mHandler != GlassHomeBinder.heroHandler) return;
        org.json.JSONArray hero = GlassHomeBinder.heroResults;
        if (hero == null || hero.length() == 0) return;
        // Wraps around, for example index 4 of 5 slides gives 0.
        int next = (GlassHomeBinder.heroIndex + 1) % hero.length();
        GlassHomeBinder.heroIndex = next;
        GlassHomeBinder.bindHeroAt(mActivity, next);
        // Reposts itself; the chain ends only through the checks above.
        mHandler.postDelayed(this, 7500);
    }
}
