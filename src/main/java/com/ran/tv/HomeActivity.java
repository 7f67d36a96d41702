package com.ran.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.GlassVpnButton;
import com.GlassVpnIndicator;
import com.fenvozo.glass.GlassHomeBinder;

/**
 * The home screen: hero carousel, trending, recently added rows, Continue Watching, the expiry
 * pill and the VPN controls.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        GlassVpnButton.attach(this);
        GlassVpnIndicator.attach(this);
        findViewById(R.id.btn_my_list).setOnClickListener(this);

        // Runs first so catalog indexes from a changed playlist are dropped before anything binds
        // from them.
        GlassHomeBinder.checkPlaylistChange(this);
        GlassHomeBinder.bindToActivity(this);
        GlassHomeBinder.refreshHomeIfEmpty(this);
        GlassHomeBinder.bindRecentlyAdded(this);
        GlassHomeBinder.bindContinueWatching(this);
        GlassHomeBinder.bindExpiry(this);
    }

    /** The hero's My List button. */
    @Override
    public void onClick(View v) {
        GlassHomeBinder.addHeroToMyList(this);
    }
}
