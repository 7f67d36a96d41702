package com.fenvozo.glass;

import android.util.Log;

import p2.ContentStore;

/** Logs whether My List found the hero item in the catalog. */
public class GlassFavCb implements ContentStore.Callback {

    @Override
    public void onResult(boolean found) {
        // found is false when no catalog item has exactly the hero's name.
        Log.d("GlassHomeBinder", found ? "my_list_added" : "my_list_not_in_catalog");
    }
}
