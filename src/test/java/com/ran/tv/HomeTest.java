package com.ran.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.GlassState;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Hero, trending, recently added rows, View All, and the home refreshes. */
public class HomeTest extends AppTestBase {

    /**
     * Item 4 has no poster and item 3 has a prefix before its title; the rows below depend on
     * both.
     */
    static final String MOVIES = "[{stream_id:'1',name:'Dune (1984)',stream_icon:'m1.png'},"
        + "{stream_id:'2',name:'Dune (2021)',stream_icon:'m2.png'},"
        + "{stream_id:'3',name:'EN - Oppenheimer (2023)',stream_icon:'m3.png'},"
        + "{stream_id:'4',name:'No Poster (2020)'},"
        + "{stream_id:'5',name:'Wicked (2024)',stream_icon:'m5.png'},"
        + "{stream_id:'6',name:'Gladiator II (2024)',stream_icon:'m6.png'},"
        + "{stream_id:'7',name:'Moana 2 (2024)',stream_icon:'m7.png'}]";
    /**
     * Two series share a name and differ only by year, so matching must use the release date.
     */
    static final String SERIES = "[{series_id:'21',name:'Shogun',releaseDate:'2024-02-27',stream_icon:'s1.png'},"
        + "{series_id:'22',name:'The Office',releaseDate:'2001-07-09',stream_icon:'s2.png'},"
        + "{series_id:'23',name:'The Office',releaseDate:'2005-03-24',stream_icon:'s3.png'}]";
    /**
     * Unknown Title has no catalog item; Moana 2 is the sixth match, past the five the hero holds.
     */
    static final String TRENDING = "{results:["
        + "{media_type:'movie',title:'Dune',release_date:'2021-09-15',vote_average:'8.15',genre_ids:[878]},"
        + "{media_type:'tv',name:'The Office',first_air_date:'2005-03-24'},"
        + "{media_type:'movie',title:'Oppenheimer',release_date:'2023-07-19'},"
        + "{media_type:'movie',title:'Unknown Title',release_date:'2023-01-01'},"
        + "{media_type:'movie',title:'Wicked',release_date:'2024-11-20',genre_ids:[10402]},"
        + "{media_type:'movie',title:'Gladiator II',release_date:'2024-11-13'},"
        + "{media_type:'movie',title:'Moana 2',release_date:'2024-11-21'}]}";

    private HomeActivity homeWithTrendingList() throws Exception {
        put(MovieModel.class, MOVIES);
        put(SeriesModel.class, SERIES);
        pref("glass_cache", "tmdb_day", TRENDING);
        return startHome();
    }

    private static String itemId(Object tag) {
        return ((JSONObject) tag).optString("item_id");
    }

    @Test
    public void heroIsMatchedByTitleAndYearAndRotates() throws Exception {
        HomeActivity a = homeWithTrendingList();
        assertEquals("Dune", text(a, R.id.hero_title));
        assertEquals("2021", text(a, R.id.hero_meta_year));
        assertEquals("Sci-Fi", text(a, R.id.hero_meta_genre));
        // vote_average 8.15 is expected to show as 8.1.
        assertEquals("8.1", text(a, R.id.hero_rating_value));
        assertEquals("Movie", text(a, R.id.hero_meta_runtime));
        // same year first, then a catalog name that holds the title; unmatched titles left out
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < GlassHomeBinder.heroResults.length(); i++) ids.append(itemId(GlassHomeBinder.heroResults.get(i))).append(' ');
        // Dune 2021 picks item 2 over item 1 by year, The Office 2005 picks 23, and Oppenheimer
        // matches the prefixed name.
        assertEquals("2 23 3 5 6 ", ids.toString());
        // Entry 3 is Wicked, whose genre 10402 shows as Music.
        assertEquals("Music", GlassHomeBinder.heroResults.getJSONObject(3).getString("genre_name"));

        // The hero turns every 7500 ms; the shown dot is opaque and the others sit at 0.4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertEquals("The Office", text(a, R.id.hero_title));
        assertEquals(1f, a.findViewById(R.id.hero_dot_2).getAlpha(), 0f);
        assertEquals(0.4f, a.findViewById(R.id.hero_dot_1).getAlpha(), 0f);
        // Four more turns plus a margin wrap the five entries back to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * 7500 + 100));
        assertEquals("Dune", text(a, R.id.hero_title));
        assertEquals(0, GlassHomeBinder.heroIndex);
    }

    @Test
    public void trendingIsToppedUpFromTheCatalogAndATapOpensTheItem() throws Exception {
        HomeActivity a = homeWithTrendingList();
        // the one match after the hero, then catalog movies with a poster, newest first
        String[] expected = {"7", "7", "6", "5", "3", "2", "1"};
        for (int i = 0; i < expected.length; i++) {
            int card = a.getResources().getIdentifier("trending_card_" + (i + 1), "id", a.getPackageName());
            assertEquals(expected[i], itemId(a.findViewById(card).getTag()));
        }
        // Seven cards are filled, so the eighth is hidden.
        assertFalse(shown(a, R.id.trending_card_8));

        a.findViewById(R.id.trending_card_3).performClick();
        assertEquals("Gladiator II (2024)", text(a, R.id.continue_item_title));
    }

    @Test
    public void aFreshMatchedCacheIsUsedAndAStaleOneIsMatchedAgain() throws Exception {
        put(MovieModel.class, MOVIES);
        pref("glass_cache", "tmdb_day", TRENDING);
        // A matched result with a current matched_at is shown as is, without matching the trending
        // list.
        pref("glass_cache", "matched_data_json_v7", "{hero:[{title:'Cached Hero'}]}");
        app.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
            .putLong("matched_at", System.currentTimeMillis()).commit();
        assertEquals("Cached Hero", text(startHome(), R.id.hero_title));

        app.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit()
            .putLong("matched_at", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        assertEquals("Dune", text(startHome(), R.id.hero_title));
    }

    @Test
    public void recentRowsShowTheNewestAndATapShowsInContinueWatching() throws Exception {
        put(MovieModel.class, MOVIES);
        put(SeriesModel.class, SERIES);
        HomeActivity a = startHome();
        assertEquals("Moana 2 (2024)", text(a, R.id.movie_title_1));
        assertEquals("EN - Oppenheimer (2023)", text(a, R.id.movie_title_4));
        assertEquals("Dune (2021)", text(a, R.id.movie_title_5));
        assertEquals("Shogun", text(a, R.id.series_title_3));
        // Three series fill three cards, so the fourth is hidden.
        assertFalse(shown(a, R.id.series_card_4));

        a.findViewById(R.id.series_card_3).performClick();
        assertEquals("Shogun", text(a, R.id.continue_item_title));
        // A series tap stores its name as the last opened id.
        assertEquals("Shogun", app.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getString("cw_last_id", null));
    }

    @Test
    public void viewAllListsTheCatalogAndAPickOpensTheItem() throws Exception {
        put(MovieModel.class, MOVIES);
        HomeActivity a = startHome();
        a.findViewById(R.id.movies_view_all_t5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The list holds all seven movies, including the one without a poster.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Moana 2 (2024)", list.getAdapter().getItem(0));
        assertEquals("Dune (1984)", list.getAdapter().getItem(6));

        // Picking the second entry dismisses the dialog and opens Gladiator II.
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Gladiator II (2024)", text(a, R.id.continue_item_title));
    }

    @Test
    public void aPlaylistChangeClearsTheCachesAndRebuildsTheHome() throws Exception {
        put(MovieModel.class, MOVIES);
        put(SeriesModel.class, SERIES);
        // The stored playlist id differs from the current one, so the cached trending list, which
        // would put Gladiator II first, is dropped and fetched again.
        pref("glass_cache", "glass_pl_id", "old");
        pref("glass_cache", "tmdb_day", "{results:[{title:'Gladiator II',release_date:'2024-11-13'}]}");
        pref("app_info", "playlist_id", "new");
        answers.put("/tmdb.php", TRENDING);
        HomeActivity a = startHome();
        // Both refresh flags are static; the base class clears them after each test.
        await(() -> !GlassState.homeNeedsRefresh && !GlassState.homeRefreshing && text(a, R.id.hero_title).equals("Dune"));
        assertEquals("new", app.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getString("glass_pl_id", null));
        assertTrue(requests.contains("/tmdb.php"));
    }

    @Test
    public void anEmptyHomeIsRefreshedAndAFailedFetchEndsTheRefresh() throws Exception {
        put(MovieModel.class, MOVIES);
        // With no trending list and no answer, the fetch gets a 404 and the refresh must still
        // end, leaving the hero empty.
        HomeActivity failed = startHome();
        await(() -> !GlassState.homeRefreshing);
        assertEquals("", text(failed, R.id.hero_title));

        answers.put("/tmdb.php", TRENDING);
        HomeActivity a = startHome();
        await(() -> !GlassState.homeRefreshing && text(a, R.id.hero_title).equals("Dune"));
    }
}
