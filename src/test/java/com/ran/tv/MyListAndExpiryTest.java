package com.ran.tv;

import static org.junit.Assert.assertEquals;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.RealmModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyListAndExpiryTest extends AppTestBase {

    private int favorites(Class<? extends RealmModel> type) {
        return db.where(type).equalTo("is_favorite", true).findAll().size();
    }

    @Test
    public void myListFlagsTheShownHeroItemInTheCatalog() throws Exception {
        put(MovieModel.class, HomeTest.MOVIES);
        put(SeriesModel.class, HomeTest.SERIES);
        // Hero entries name catalog items by kind and item_name; the third has no catalog item.
        pref("glass_cache", "matched_data_json_v7", "{hero:[{kind:'movie',item_name:'Wicked (2024)'},"
            + "{kind:'series',item_name:'Shogun'},{kind:'movie',item_name:'Not In The Catalog'}]}");
        // A current matched_at makes the home use this cached hero.
        app.getSharedPreferences("glass_cache", 0).edit().putLong("matched_at", System.currentTimeMillis()).commit();
        HomeActivity a = startHome();

        a.findViewById(R.id.btn_my_list).performClick();
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast());
        assertEquals("Wicked (2024)", db.where(MovieModel.class).equalTo("is_favorite", true).findFirst().getName());
        // Shows hero entry 1 without waiting for the rotation.
        GlassHomeBinder.bindHeroAt(a, 1);
        a.findViewById(R.id.btn_my_list).performClick();
        assertEquals("Shogun", db.where(SeriesModel.class).equalTo("is_favorite", true).findFirst().getName());
        GlassHomeBinder.bindHeroAt(a, 2);
        // An entry missing from the catalog flags nothing, so each count stays 1.
        a.findViewById(R.id.btn_my_list).performClick();
        assertEquals(1, favorites(MovieModel.class));
        assertEquals(1, favorites(SeriesModel.class));
    }

    @Test
    public void theExpiryPillShowsTheStoredLoginsEndDate() {
        // Unix seconds: 1830340800 is noon UTC on 1 Jan 2028.
        login("1830340800");
        assertEquals("1 Jan 2028", text(startHome(), R.id.pill_playlist_value));
        login("");
        assertEquals("Unlimited", text(startHome(), R.id.pill_playlist_value));
        app.getSharedPreferences("app_info", 0).edit().remove("login").commit();
        assertEquals("", text(startHome(), R.id.pill_playlist_value));
    }
}
