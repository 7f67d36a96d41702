package com.ran.tv;

import android.app.Application;
import android.content.pm.PackageManager;

import app.startup.AppInitializer;

/**
 * Runs the start-up initializers listed in the manifest's application meta-data.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Reads the app's own manifest meta-data. The listed initializers and their
            // dependencies are created before this call returns.
            AppInitializer.getInstance(this).discoverComponents(getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, start-up
            // stops.
            throw new IllegalStateException(e);
        }
    }
}
