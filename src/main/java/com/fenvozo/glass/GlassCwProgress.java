package com.fenvozo.glass;

import android.view.View;
import android.view.ViewGroup;

/** Posted after layout: sizes the progress fill to percent (0..100) of the track's width. */
public class GlassCwProgress implements Runnable {

    View mFill;
    View mTrack;
    int mPercent;

    public GlassCwProgress(View fill, View track, int percent) {
        mFill = fill;
        mTrack = track;
        mPercent = percent;
    }

    @Override
    public void run() {
        // Clamped, so -5 gives an empty fill and 120 a full one.
        int pct = Math.max(0, Math.min(100, mPercent));
        ViewGroup.LayoutParams lp = mFill.getLayoutParams();
        // Multiply before dividing to keep integer precision: a width of 400 at 37% gives 148.
        lp.width = mTrack.getWidth() * pct / 100;
        mFill.setLayoutParams(lp);
    }
}
