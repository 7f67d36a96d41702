package com.fenvozo.glass;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import p2.ContentStore;

/**
 * Home screen state shared by every Activity: the bound items, the recent rows, and the catalog
 * indexes that trending titles are matched against. The indexes are built from the catalog on
 * first use and kept until checkPlaylistChange drops them.
 */
public class GlassState {

    /**
     * Volatile because worker threads and the UI thread read and replace these.
     */
    public static volatile org.json.JSONObject heroItem;
    public static volatile org.json.JSONObject cwItem;
    public static volatile org.json.JSONArray recentMoviesJson;
    public static volatile org.json.JSONArray recentSeriesJson;

    /** Normalized title to catalog item; the WithYear maps are keyed by title + "|" + year. */
    public static volatile HashMap<String, RealmModel> cachedMovieIndexMap;
    public static volatile HashMap<String, RealmModel> cachedMovieIndexMapWithYear;
    public static volatile HashMap<String, RealmModel> cachedSeriesIndexMap;
    public static volatile HashMap<String, RealmModel> cachedSeriesIndexMapWithYear;
    /** Normalized full catalog names of the movies, parallel to cachedMovieIndexRefs. */
    public static volatile List<String> cachedMovieIndexNames;
    public static volatile List<RealmModel> cachedMovieIndexRefs;

    /**
     * Cleared together by GlassHomeRefresh once it has rebound the home screen.
     */
    public static volatile boolean homeNeedsRefresh;
    public static volatile boolean homeRefreshing;

    /**
     * A four-digit year from 1900 to 2039 standing alone as a word, so "2019" matches but "20190"
     * does not.
     */
    private static final Pattern YEAR = Pattern.compile("\\b(19\\d{2}|20[0-3]\\d)\\b");
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    /** True when the matched home data is stored and was matched less than a day ago. */
    public static boolean isMatchedCacheFresh(Context c) {
        SharedPreferences sp = c.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
        // A missing matched_at reads as 0 and so counts as stale. GlassHomeRefresh removes it for
        // that reason.
        return sp.contains("matched_data_json_v7")
            && System.currentTimeMillis() - sp.getLong("matched_at", 0L) < DAY_MS;
    }

    /**
     * A catalog movie for a trending title: same title and year first, then the title alone,
     * then the first catalog name that contains the title. Null when nothing matches.
     */
    public static RealmModel lookupMovieByYear(String title, String year) {
        String key = normalize(title);
        if (key.isEmpty()) return null;
        // Built on first lookup. If the catalog is not open, the index stays null, this lookup
        // gives null, and the next call tries again.
        if (cachedMovieIndexMap == null) buildMovieIndex();
        RealmModel hit = lookup(cachedMovieIndexMap, cachedMovieIndexMapWithYear, key, year);
        List<String> names = cachedMovieIndexNames;
        // Linear in catalog size, and the first containing name wins. For example, "dune" hits
        // "duneparttwo2024".
        for (int i = 0; hit == null && names != null && i < names.size(); i++) {
            if (names.get(i).contains(key)) hit = cachedMovieIndexRefs.get(i);
        }
        return hit;
    }

    /** A catalog series for a trending title: same title and year first, then the title alone. */
    public static RealmModel lookupSeriesByYear(String title, String year) {
        String key = normalize(title);
        if (key.isEmpty()) return null;
        if (cachedSeriesIndexMap == null) buildSeriesIndex();
        // Series have no substring fallback.
        return lookup(cachedSeriesIndexMap, cachedSeriesIndexMapWithYear, key, year);
    }

    private static RealmModel lookup(HashMap<String, RealmModel> byTitle, HashMap<String, RealmModel> byYear, String key, String year) {
        // Null when the catalog was not open at build time.
        if (byTitle == null) return null;
        // An empty year gives the key "title|". index never stores that key, so the lookup falls
        // through to the title alone.
        RealmModel hit = byYear.get(key + "|" + year);
        return hit != null ? hit : byTitle.get(key);
    }

    /** Lower case, with everything but letters and digits dropped. */
    private static String normalize(String s) {
        // "Spider-Man: No Way Home" becomes "spidermannowayhome". Accented letters and other
        // scripts are kept.
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "");
    }

    private static Realm catalog() {
        ContentStore st = ContentStore.getInstance();
        return st == null ? null : st.database;
    }

    private static void buildMovieIndex() {
        Realm db = catalog();
        if (db == null) return;
        HashMap<String, RealmModel> byTitle = new HashMap<>(), byYear = new HashMap<>();
        List<String> names = new ArrayList<>();
        List<RealmModel> refs = new ArrayList<>();
        for (MovieModel m : db.where(MovieModel.class).findAll()) {
            String name = m.getName();
            if (name == null) continue;
            // The release year is the last year-like number in the name, as in "1917 (2019)".
            Matcher y = YEAR.matcher(name);
            String year = "";
            int at = -1;
            // The last match wins. In "1917 (2019)" the year is 2019 and the title left is "1917
            // ()", which normalizes to "1917". The cut is 4 characters because the pattern always
            // matches four digits.
            while (y.find()) { year = y.group(); at = y.start(); }
            String title = at < 0 ? name : name.substring(0, at) + name.substring(at + 4);
            index(byTitle, byYear, normalize(title), year, m);
            // The full name, year included, is kept for the substring fallback.
            names.add(normalize(name));
            refs.add(m);
        }
        // cachedMovieIndexMap is published last because lookups test it for null to decide whether
        // to build. Everything else must be set before it turns non-null.
        cachedMovieIndexNames = names;
        cachedMovieIndexRefs = refs;
        cachedMovieIndexMapWithYear = byYear;
        cachedMovieIndexMap = byTitle;
    }

    private static void buildSeriesIndex() {
        Realm db = catalog();
        if (db == null) return;
        HashMap<String, RealmModel> byTitle = new HashMap<>(), byYear = new HashMap<>();
        for (SeriesModel s : db.where(SeriesModel.class).findAll()) {
            String date = s.getReleaseDate();
            // The year is the first four characters of the release date, as "2019-05-01" gives
            // "2019". Shorter or null dates index by title only.
            index(byTitle, byYear, normalize(s.getName()), date != null && date.length() >= 4 ? date.substring(0, 4) : "", s);
        }
        // Same order as the movie index: the title map goes last.
        cachedSeriesIndexMapWithYear = byYear;
        cachedSeriesIndexMap = byTitle;
    }

    private static void index(HashMap<String, RealmModel> byTitle, HashMap<String, RealmModel> byYear, String title, String year, RealmModel item) {
        // Titles that normalize to nothing, such as pure punctuation, are not indexed.
        if (title.isEmpty()) return;
        // On duplicate titles, the first catalog item keeps the entry.
        byTitle.putIfAbsent(title, item);
        if (!year.isEmpty()) byYear.putIfAbsent(title + "|" + year, item);
    }
}
