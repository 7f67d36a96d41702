/*
 * Builds and binds the home screen of an Android activity: a rotating hero banner, a 12-card
 * trending strip, rows of recently added movies and series, a Continue Watching panel, the
 * playlist expiry pill and a playlist-change check. bindToActivity reads the private "glass_cache"
 * preferences. It either reuses a stored matched JSON or builds one with buildMatchedJson from a
 * cached day list of TMDB-style items, keeping only titles found in the local Realm catalog
 * through GlassState lookups. It tops short lists up from catalogNewestJson and then binds hero
 * and trending views. Hero rotation state lives in the static volatile fields here, while the
 * current hero item, the Continue Watching item, the recent-row caches and refresh flags live in
 * GlassState. Work that may be slow, such as EPG, movie art and a full home rebuild, is handed to
 * daemon threads. View lookups skip ids missing from the layout, and most methods catch Throwable
 * and leave the views as they are.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.ran.tv.R;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.List;

import p2.AppInfoLoader;
import p2.ContentStore;

import t2.ExpiryFormat;

/**
 * All members are static and there is no instance state, so every activity that binds the home
 * screen shares the hero fields below.
 */
public class GlassHomeBinder {

    // ---- Hero rotation ----
    public static volatile org.json.JSONArray heroResults = null;
    /**
     * Position of the hero item on screen; bindToActivity sets it to 0 on each bind. It is
     * volatile because the rotation runnable reads and writes it from posted callbacks.
     */
    public static volatile int heroIndex = 0;
    /**
     * Main-looper handler that drives hero rotation. startHeroRotation clears this handler's
     * pending callbacks before replacing it, so only one rotation chain stays scheduled.
     */
    public static volatile Handler heroHandler = null;

    // Trending (12) view IDs
    private static final int[] TRENDING_CARD_IDS  = {
        R.id.trending_card_1,  R.id.trending_card_2,  R.id.trending_card_3,
        R.id.trending_card_4,  R.id.trending_card_5,  R.id.trending_card_6,
        R.id.trending_card_7,  R.id.trending_card_8,  R.id.trending_card_9,
        R.id.trending_card_10, R.id.trending_card_11, R.id.trending_card_12
    };
    /**
     * Parallel to TRENDING_CARD_IDS: index ti pairs a card with its poster. Both arrays hold 12
     * ids, which matches the 12-item trending cap in buildMatchedJson and fillHomeFromCatalog.
     */
    private static final int[] TRENDING_POSTER_IDS = {
        R.id.trending_poster_1,  R.id.trending_poster_2,  R.id.trending_poster_3,
        R.id.trending_poster_4,  R.id.trending_poster_5,  R.id.trending_poster_6,
        R.id.trending_poster_7,  R.id.trending_poster_8,  R.id.trending_poster_9,
        R.id.trending_poster_10, R.id.trending_poster_11, R.id.trending_poster_12
    };

    // ---- Recently Added Movies (Home): latest 5 ----
    private static final int[] REC_MOVIE_CARDS  = {R.id.movie_card_1, R.id.movie_card_2, R.id.movie_card_3, R.id.movie_card_4, R.id.movie_card_5};
    /**
     * Parallel to REC_MOVIE_CARDS, index for index; recentRowJson yields at most 5 items, one per
     * slot.
     */
    private static final int[] REC_MOVIE_POSTERS = {R.id.movie_poster_1, R.id.movie_poster_2, R.id.movie_poster_3, R.id.movie_poster_4, R.id.movie_poster_5};
    /**
     * Title views for the same 5 movie slots, filled from each item's item_name.
     */
    private static final int[] REC_MOVIE_TITLES  = {R.id.movie_title_1, R.id.movie_title_2, R.id.movie_title_3, R.id.movie_title_4, R.id.movie_title_5};

    // Recently Added Series (Home): latest 5
    private static final int[] REC_SERIES_CARDS  = {R.id.series_card_1, R.id.series_card_2, R.id.series_card_3, R.id.series_card_4, R.id.series_card_5};
    /**
     * Poster views for the 5 series slots, parallel to REC_SERIES_CARDS.
     */
    private static final int[] REC_SERIES_POSTERS = {R.id.series_poster_1, R.id.series_poster_2, R.id.series_poster_3, R.id.series_poster_4, R.id.series_poster_5};
    /**
     * Title views for the 5 series slots, filled by bindRecentRow like the movie titles.
     */
    private static final int[] REC_SERIES_TITLES  = {R.id.series_title_1, R.id.series_title_2, R.id.series_title_3, R.id.series_title_4, R.id.series_title_5};

    /**
     * Entry point for the hero and trending sections; a null activity is ignored.
     */
    public static void bindToActivity(Activity a) {
        if (a == null) return;
        try {
            // Every key this class persists lives in this one private preferences file, which
            // checkPlaylistChange wipes when the playlist changes.
            SharedPreferences sp = a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            String cached = null;
            // When GlassState reports the matched cache as fresh, the stored JSON is used as is
            // and no catalog matching runs.
            if (GlassState.isMatchedCacheFresh(a)) {
                cached = sp.getString("matched_data_json_v7", null);
                android.util.Log.d("GlassHomeBinder", "cache_hit len=" + (cached == null ? -1 : cached.length()) + " json=" + cached);
            } else {
                // Raw day list JSON whose "results" array feeds the matching step. Without it the
                // method returns and leaves the views untouched.
                String tmdb = sp.getString("tmdb_day", null);
                if (tmdb == null) return;
                org.json.JSONObject json = new org.json.JSONObject(tmdb);
                org.json.JSONArray results = json.optJSONArray("results");
                if (results == null) return;
                android.util.Log.d("GlassHomeBinder", "tmdb_results_len=" + results.length());
                // Matching can return null when no item is found in the catalog or parsing fails.
                // In that case nothing is cached and nothing is bound.
                cached = buildMatchedJson(results);
                if (cached == null) return;
                SharedPreferences.Editor ce = sp.edit();
                ce.putString("matched_data_json_v7", cached);
                // Build time in epoch milliseconds is stored next to the JSON under "matched_at".
                ce.putLong("matched_at", System.currentTimeMillis());
                // apply() writes asynchronously, so binding goes on without waiting for the disk
                // write.
                ce.apply();
                android.util.Log.d("GlassHomeBinder", "cache_built len=" + cached.length() + " json=" + cached);
            }
            if (cached == null) return;

            org.json.JSONObject data = new org.json.JSONObject(cached);
            org.json.JSONArray hero = data.optJSONArray("hero");
            org.json.JSONArray trending = data.optJSONArray("trending");
            // Missing arrays become empty ones, so fillHomeFromCatalog can append catalog items
            // instead of bailing out.
            if (hero == null) hero = new org.json.JSONArray();
            if (trending == null) trending = new org.json.JSONArray();

            // If stored data is empty or partial, fill from local catalog (item_id kept).
            fillHomeFromCatalog(a, hero, trending);

            if (hero != null) {
                // Publish the list before binding, because bindHeroAt reads heroResults rather
                // than taking the array as an argument.
                heroResults = hero;
                heroIndex = 0;
                bindHeroAt(a, 0);
                // Restarting rotation on every bind cancels any chain left over from a previous
                // bind.
                startHeroRotation(a);
            }
            // Trending cards beyond the available items are hidden inside bindTrending.
            if (trending != null) bindTrending(a, trending);

        } catch (Throwable t) {
            // Any parse or view failure is logged. Views already bound before the failure keep
            // their new content.
            android.util.Log.w("GlassHomeBinder", "bind_err", t);
        }
    }

    /**
     * Shows hero item idx and highlights its dot. An index with no object in the list makes
     * optJSONObject return null, and the call does nothing.
     */
    public static void bindHeroAt(Activity a, int idx) {
        if (a == null) return;
        try {
            // Read the volatile field once into a local, so a concurrent replacement cannot swap
            // the array between the null check and the lookup.
            org.json.JSONArray hr = heroResults;
            if (hr == null) return;
            org.json.JSONObject item = hr.optJSONObject(idx);
            if (item == null) return;
            bindHero(a, item);
            updateHeroDots(a, idx);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Schedules the first hero advance 7500 ms after binding, through GlassHeroRotator, on the
     * main looper.
     */
    private static void startHeroRotation(final Activity a) {
        try {
            // Clears the old handler's queue before it is replaced; otherwise a previous
            // GlassHeroRotator could keep posting alongside the new one.
            if (heroHandler != null) heroHandler.removeCallbacksAndMessages(null);
            heroHandler = new Handler(Looper.getMainLooper());
            heroHandler.postDelayed(new GlassHeroRotator(a, heroHandler), 7500);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Five fixed dots. The dot at idx gets full opacity and the others 0.4; for example, idx 2
     * lights the third dot, and an idx of 5 or more dims all five.
     */
    private static void updateHeroDots(Activity a, int idx) {
        try {
            final int[] dots = {R.id.hero_dot_1, R.id.hero_dot_2, R.id.hero_dot_3, R.id.hero_dot_4, R.id.hero_dot_5};
            for (int i = 0; i < dots.length; i++) {
                View dv = a.findViewById(dots[i]);
                if (dv != null) dv.setAlpha(i == idx ? 1.0f : 0.4f);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Turns day-list items into the stored {"hero":[...],"trending":[...]} JSON. Items are walked
     * in order and only those matched in the local catalog are kept. The first 5 matches go to
     * hero and the next 12 to trending. If every item matches, items 0–4 become hero, items 5–16
     * become trending, and the loop stops at item 17.
     */
    private static String buildMatchedJson(org.json.JSONArray tmdbItems) {
        if (tmdbItems == null) return null;
        try {
            org.json.JSONArray hero = new org.json.JSONArray();
            org.json.JSONArray trending = new org.json.JSONArray();
            int n = tmdbItems.length();
            for (int i = 0; i < n; i++) {
                boolean isHero;
                // The slot is chosen before matching. An unmatched item is skipped without using a
                // slot, so hero keeps filling until 5 matches are found.
                if (hero.length() < 5) {
                    isHero = true;
                } else {
                    // Stop once both lists are full; later items are never examined.
                    if (trending.length() >= 12) break;
                    isHero = false;
                }
                org.json.JSONObject tmdb = tmdbItems.optJSONObject(i);
                if (tmdb == null) continue;
                String title = tmdb.optString("title", "");
                // Items without "title" fall back to "name" for matching and display.
                if (title.length() == 0) title = tmdb.optString("name", "");
                String date = tmdb.optString("release_date", "");
                // "release_date" is preferred; a value shorter than 4 characters falls back to
                // "first_air_date".
                if (date.length() < 4) date = tmdb.optString("first_air_date", "");
                // The year is the first four characters, e.g. "2023-05-01" gives "2023". Shorter
                // dates give "", which is still passed to the lookup.
                String year = date.length() >= 4 ? date.substring(0, 4) : "";
                RealmModel matched = null;
                // Only media_type "tv" is searched among series; any other or missing type is
                // searched as a movie.
                if (tmdb.optString("media_type", "").equals("tv")) {
                    matched = GlassState.lookupSeriesByYear(title, year);
                } else {
                    matched = GlassState.lookupMovieByYear(title, year);
                }
                // Items with no catalog match are dropped, so every stored entry carries a
                // playable item_id.
                if (matched == null) continue;
                org.json.JSONObject nj = new org.json.JSONObject();
                nj.put("title", title);
                nj.put("overview", tmdb.optString("overview", ""));
                String relDate = tmdb.optString("release_date", "");
                if (relDate.length() < 4) relDate = tmdb.optString("first_air_date", "");
                // Same year derivation as above, stored for the hero meta line.
                nj.put("year", relDate.length() >= 4 ? relDate.substring(0, 4) : "");
                // vote_average is stored as its string form; bindHero trims it to one decimal.
                nj.put("rating", tmdb.optString("vote_average", ""));
                if (isHero) {
                    // Hero banners use the w1280 size and prefer the wide backdrop, falling back
                    // to the poster path.
                    String bd = tmdb.optString("backdrop_path", "");
                    if (bd.length() == 0) bd = tmdb.optString("poster_path", "");
                    nj.put("poster_url", "https://image.tmdb.org/t/p/w1280" + bd);
                } else {
                    // Trending cards use the smaller w500 poster size.
                    nj.put("poster_url", "https://image.tmdb.org/t/p/w500" + tmdb.optString("poster_path", ""));
                }
                if (tmdb.optString("media_type", "").equals("tv")) {
                    // The cast is consistent with the lookup: the same media_type test chose the
                    // series lookup above.
                    SeriesModel sm = (SeriesModel) matched;
                    nj.put("kind", "series");
                    nj.put("item_name", sm.getName());
                    // For series, item_id is the catalog series_id; for movies it is the
                    // stream_id.
                    nj.put("item_id", sm.getSeries_id());
                    nj.put("item_category_name", sm.getCategory_name());
                } else {
                    MovieModel mm = (MovieModel) matched;
                    nj.put("kind", "movie");
                    nj.put("item_name", mm.getName());
                    nj.put("item_id", mm.getStream_id());
                    nj.put("item_category_name", mm.getCategory_name());
                }
                org.json.JSONArray gids = tmdb.optJSONArray("genre_ids");
                int gid0 = 0;
                // Only the first genre id is used. A missing or empty list gives 0, which
                // genreName maps to "".
                if (gids != null && gids.length() > 0) gid0 = gids.optInt(0, 0);
                nj.put("genre_name", genreName(gid0));
                boolean isSeriesItem = tmdb.optString("media_type", "").equals("tv");
                // The type label is shown in the hero runtime slot by bindHero.
                nj.put("type", isSeriesItem ? "TV Show" : "Movie");
                if (isHero) hero.put(nj); else trending.put(nj);
            }
            // No matches at all yields null, so the caller neither caches nor binds an empty
            // result.
            if (hero.length() <= 0 && trending.length() <= 0) return null;
            org.json.JSONObject result = new org.json.JSONObject();
            result.put("hero", hero);
            result.put("trending", trending);
            return result.toString();
        } catch (Throwable e) {
            // Any JSON error discards the whole build rather than returning a partial list.
            return null;
        }
    }

    /**
     * Maps a numeric genre id to a display label; any id without a case returns "".
     */
    private static String genreName(int id) {
        switch (id) {
            case 28: return "Action";
            case 12: return "Adventure";
            case 16: return "Animation";
            case 35: return "Comedy";
            case 80: return "Crime";
            case 99: return "Documentary";
            case 18: return "Drama";
            case 10751: return "Family";
            case 14: return "Fantasy";
            case 36: return "History";
            case 27: return "Horror";
            case 10734: return "";
            case 9648: return "Mystery";
            case 10749: return "Romance";
            case 878: return "Sci-Fi";
            case 10770: return "TV Movie";
            case 53: return "Thriller";
            case 10752: return "War";
            case 37: return "Western";
            case 10759: return "Action & Adventure";
            case 10762: return "Kids";
            case 10763: return "News";
            case 10764: return "Reality";
            case 10765: return "Sci-Fi & Fantasy";
            case 10766: return "Soap";
            case 10767: return "Talk";
            case 10768: return "War & Politics";
            case 10402: return "Music";
            default: return "";
        }
    }

    /** Fill hero/trending arrays from local catalog when stored data is not complete. */
    private static void fillHomeFromCatalog(Activity a, org.json.JSONArray hero, org.json.JSONArray trending) {
        // Tops up the arrays in place with newest catalog movies. It only acts when hero is empty
        // or trending has fewer than 12 items.
        if (hero == null || trending == null) return;
        try {
            // Hero is refilled only when it has no items at all; a partial hero list is left as
            // is.
            boolean needHero = hero.length() == 0;
            boolean needTrending = trending.length() < 12;
            if (!needHero && !needTrending) return;

            // Without a store or open Realm the arrays stay as received.
            ContentStore store = ContentStore.getInstance();
            if (store == null) return;
            Realm db = store.database;
            if (db == null) return;

            // Only movies (kind 0) are drawn, at most 20 of the newest with a poster.
            org.json.JSONArray catalog = catalogNewestJson(db, 0, 20);
            if (catalog == null) return;
            int ci = 0;
            int cn = catalog.length();
            // Trending is filled first from the front of the catalog list, and hero takes what
            // follows. With 3 trending items and 20 catalog items, trending gains items 0–8 and
            // hero gets 9–13.
            while (trending.length() < 12 && ci < cn) {
                org.json.JSONObject item = catalog.optJSONObject(ci++);
                if (item != null) trending.put(item);
            }
            if (needHero) {
                // If trending was already full, this loop starts at catalog item 0.
                while (hero.length() < 5 && ci < cn) {
                    org.json.JSONObject item = catalog.optJSONObject(ci++);
                    if (item != null) hero.put(item);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Binds up to 12 trending cards by position and hides any card with no item or no poster URL,
     * including cards left over from an earlier, longer list.
     */
    private static void bindTrending(Activity a, org.json.JSONArray items) {
        try {
            int[] cardIds = TRENDING_CARD_IDS;
            int[] posterIds = TRENDING_POSTER_IDS;
            int posterCount = items.length();
            for (int ti = 0; ti < cardIds.length; ti++) {
                View card = a.findViewById(cardIds[ti]);
                if (card == null) continue;
                // Slots past the end of the list are hidden, so shrinking data does not leave
                // stale cards.
                if (ti >= posterCount) { card.setVisibility(View.GONE); continue; }
                org.json.JSONObject item = items.optJSONObject(ti);
                if (item == null) { card.setVisibility(View.GONE); continue; }
                String pUrl = item.optString("poster_url");
                // An item without a poster URL hides its card; its slot is not given to the next
                // item.
                if (pUrl == null || pUrl.length() <= 0) { card.setVisibility(View.GONE); continue; }
                card.setVisibility(View.VISIBLE);
                // The item JSON travels as both the view tag and the click handler's payload; mode
                // 0 opens that item.
                card.setTag(item);
                card.setOnClickListener(new GlassRecentClick(a, item, 0));
                View iv = a.findViewById(posterIds[ti]);
                if (iv != null && iv instanceof ImageView) {
                    loadImage(a, (ImageView) iv, pUrl);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Copies hero fields into the banner views and records the item as the current hero. Views
     * that are missing or of the wrong type are skipped one by one.
     */
    private static void bindHero(Activity a, org.json.JSONObject item) {
        try {
            View tv = a.findViewById(R.id.hero_title);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(item.optString("title", ""));
            }
            tv = a.findViewById(R.id.hero_description);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(item.optString("overview", ""));
            }
            tv = a.findViewById(R.id.hero_rating_value);
            if (tv instanceof TextView) {
                String r = item.optString("rating", "");
                // The rating is cut after the first decimal digit, not rounded: "7.456" shows
                // "7.4". "8" shows unchanged, and "7." also stays as is because no digit follows
                // the dot.
                int dot = r.indexOf('.');
                if (dot >= 0 && r.length() > dot + 1) {
                    ((TextView) tv).setText(r.substring(0, dot + 2));
                } else {
                    ((TextView) tv).setText(r);
                }
            }
            tv = a.findViewById(R.id.hero_meta_year);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(item.optString("year", ""));
            }
            tv = a.findViewById(R.id.hero_meta_genre);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(item.optString("genre_name", ""));
            }
            // The runtime slot shows the "Movie"/"TV Show" type. Catalog-filled items have no
            // "type", so it is blank for them.
            tv = a.findViewById(R.id.hero_meta_runtime);
            if (tv instanceof TextView) {
                ((TextView) tv).setText(item.optString("type", ""));
            }
            View iv = a.findViewById(R.id.hero_poster);
            if (iv instanceof ImageView) {
                loadImage(a, (ImageView) iv, item.optString("poster_url", ""));
            }
            // addHeroToMyList reads this to know which item the banner currently shows.
            GlassState.heroItem = item;
        } catch (Throwable t) {
        }
    }

    /**
     * Builds up to 5 row items from the end of the unsorted findAll result for movies (kind 0) or
     * series (any other kind). Entries without an icon are skipped, and at most 1000 entries are
     * scanned.
     */
    private static org.json.JSONArray recentRowJson(Realm db, int kind) {
        org.json.JSONArray arr = new org.json.JSONArray();
        if (db == null) return arr;
        try {
            RealmResults list = kind == 0
                ? db.where(MovieModel.class).findAll()
                : db.where(SeriesModel.class).findAll();
            if (list == null) return arr;
            int n = list.size();
            if (n <= 0) return arr;
            int idx = 0;
            // The loop stops at 5 items, after 1000 entries, or when idx runs below 0; n = 3 gives
            // indexes 2, 1, 0.
            for (int i = 0; arr.length() < 5 && i < 1000; i++) {
                idx = n - 1 - i;
                if (idx < 0) break;
                Object raw = list.get(idx);
                if (raw == null) continue;
                String name = "", streamId = "", cat = "", img = "";
                String ck = "";
                if (kind == 0) {
                    MovieModel m = (MovieModel) raw;
                    name = m.getName();
                    streamId = m.getStream_id();
                    cat = m.getCategory_name();
                    img = m.getStream_icon();
                    ck = "movie";
                } else {
                    SeriesModel s = (SeriesModel) raw;
                    name = s.getName();
                    streamId = s.getSeries_id();
                    cat = s.getCategory_name();
                    img = s.getStream_icon();
                    ck = "series";
                }
                // Items without an icon do not count toward the 5, so the scan goes on to older
                // entries.
                if (img == null || img.length() <= 0) continue;
                org.json.JSONObject item = new org.json.JSONObject();
                item.put("kind", ck);
                item.put("item_name", name);
                item.put("item_id", streamId);
                item.put("item_category_name", cat);
                item.put("poster_url", img);
                arr.put(item);
            }
        } catch (Throwable ignore) {
        }
        // Returns an empty array, never null, so callers can call length() directly.
        return arr;
    }

    /**
     * Loads the trimmed URL with Glide tied to the given context. Null or empty arguments leave
     * the ImageView unchanged.
     */
    private static void loadImage(Context ctx, ImageView iv, String url) {
        if (ctx == null || iv == null || url == null || url.length() <= 0) {
            return;
        }
        try {
            Glide.with(ctx).load(url.trim()).into(iv);
        } catch (Throwable t) {
        }
    }

    // ---- Continue Watching ----

    /**
     * Restore a MovieModel shell from a cached item JSON.
     * Only identity fields are set (stream_id, name, category_name).
     */
    private static MovieModel movieFromCacheItem(org.json.JSONObject o) {
        // Builds a detached MovieModel carrying only stream id, name and category from "movie_*"
        // keys. A missing or empty id yields null.
        if (o == null) return null;
        try {
            String id = o.optString("movie_stream_id", "");
            if (id.length() <= 0) return null;
            MovieModel mv = new MovieModel();
            mv.setStream_id(id);
            mv.setName(o.optString("movie_name", ""));
            mv.setCategory_name(o.optString("movie_category_name", ""));
            return mv;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Among movies flagged is_recent, picks the one with the largest recent_mil; the first of
     * equal values wins.
     */
    private static MovieModel pickRecentMovie(Realm db) {
        if (db == null) return null;
        try {
            RealmResults results = db.where(MovieModel.class).equalTo("is_recent", true).findAll();
            if (results == null) return null;
            int n = results.size();
            if (n <= 0) return null;
            MovieModel best = null;
            long bestMil = 0L;
            for (int i = 0; i < n; i++) {
                Object o = results.get(i);
                if (o == null) continue;
                MovieModel mv = (MovieModel) o;
                long r = mv.getRecent_mil();
                if (r > bestMil) { bestMil = r; best = mv; }
            }
            // If no entry had a positive recent_mil, the last result is used instead.
            if (best == null) {
                Object o = results.get(n - 1);
                if (o != null) best = (MovieModel) o;
            }
            return best;
        } catch (Throwable e) { return null; }
    }

    /**
     * Same choice for live channels by largest recent_pos, but with no fallback. If all positions
     * are 0 or less, or nothing is flagged, it returns null.
     */
    private static EPGChannel pickRecentLive(Realm db) {
        if (db == null) return null;
        try {
            RealmResults results = db.where(EPGChannel.class).equalTo("is_recent", true).findAll();
            if (results == null) return null;
            int n = results.size();
            EPGChannel best = null;
            long bestPos = 0L;
            for (int i = 0; i < n; i++) {
                Object o = results.get(i);
                if (o == null) continue;
                EPGChannel ch = (EPGChannel) o;
                long r = ch.getRecent_pos();
                if (r > bestPos) { bestPos = r; best = ch; }
            }
            return best;
        } catch (Throwable e) { return null; }
    }

    /**
     * Returns the first series flagged is_recent, with no ordering by time.
     */
    private static SeriesModel pickRecentSeries(Realm db) {
        if (db == null) return null;
        try {
            return db.where(SeriesModel.class).equalTo("is_recent", true).findFirst();
        } catch (Throwable e) { return null; }
    }

    /**
     * Strips runs of whitespace and ASCII punctuation from both ends only. "| Action |" becomes
     * "Action", "--" becomes "", and "Sci-Fi" keeps its inner hyphen.
     */
    private static String cleanCategoryName(String s) {
        if (s == null) return "";
        try {
            s = s.replaceAll("^[\\s\\p{Punct}]+", "");
            s = s.replaceAll("[\\s\\p{Punct}]+$", "");
            return s.trim();
        } catch (Throwable e) { return ""; }
    }

    /**
     * The cw helpers treat a missing view as a no-op, so layouts without a slot do not fail.
     */
    private static void cwShow(Activity a, int viewId) {
        if (a == null) return;
        View v = a.findViewById(viewId);
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    private static void cwHide(Activity a, int viewId) {
        if (a == null) return;
        View v = a.findViewById(viewId);
        if (v != null) v.setVisibility(View.GONE);
    }

    /** set text (empty for null) and show the view */
    private static void cwSetText(Activity a, int id, CharSequence text) {
        // Only TextViews are touched; showing the view undoes an earlier cwHide of the same slot.
        if (a == null) return;
        View v = a.findViewById(id);
        if (v == null || !(v instanceof TextView)) return;
        ((TextView) v).setText(text != null ? text : "");
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Splits milliseconds into whole hours and minutes. 5400000 gives "1h 30m" and 90000 gives
     * "1m", with the hour part left out when 0. A negative input gives "".
     */
    private static String formatHm(long ms) {
        if (ms < 0L) return "";
        long hours = ms / 3600000L;
        long mins = (ms % 3600000L) / 60000L;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append((int)hours).append("h ");
        sb.append((int)mins).append("m");
        return sb.toString();
    }

    /** cached movie info in prefs "glass_vodinfo_{id}" = "plot\nposter" */
    public static boolean applyMovieInfoCached(Activity a, String streamId) {
        // Reads plot and poster for one movie from "glass_vodinfo_<streamId>". It returns true on
        // a cache hit, which tells bindCwMovie to skip the background fetch.
        if (streamId == null || streamId.length() <= 0) return false;
        try {
            SharedPreferences sp = a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            String v = sp.getString("glass_vodinfo_" + streamId, null);
            if (v == null) return false;
            // Split at first newline; without one the whole value is the plot.
            int nl = v.indexOf("\n");
            // "Plot text\nposter" splits into plot "Plot text" and poster "poster". A value with
            // no newline is all plot and no poster.
            String plot = nl < 0 ? v : v.substring(0, nl);
            String poster = nl < 0 ? "" : v.substring(nl + 1);
            // Any stored value, even an empty one, counts as a hit and returns true.
            applyMovieInfo(a, plot, poster);
            return true;
        } catch (Throwable e) { return false; }
    }

    /** apply plot (meta slot) + poster URL */
    public static void applyMovieInfo(Activity a, String plot, String posterUrl) {
        // Writes plot into the first meta slot, replacing the category text set there, and loads
        // the poster. An empty plot or URL leaves that part as it was.
        if (a == null) return;
        try {
            // plot
            if (plot != null && plot.length() > 0) {
                cwSetText(a, R.id.continue_meta_a, plot);
                cwShow(a, R.id.continue_meta_dot);
            }
            // poster load if URL present
            if (posterUrl != null && posterUrl.length() > 0) {
                View ci = a.findViewById(R.id.continue_poster);
                if (ci != null && ci instanceof ImageView) {
                    loadImage(a, (ImageView) ci, posterUrl);
                }
            }
        } catch (Throwable e) { /* ignore */ }
    }

    /** Continue Watching panel - bind from database or clear if none */
    public static void bindContinueWatching(Activity a) {
        // Fills the Continue Watching panel in this order: the item recorded by recordCwLaunch,
        // then the most recent movie, series and live channel. When the store is unavailable or
        // nothing matches, it shows the empty state. An exception is logged and returns without
        // showing that state.
        if (a == null) return;
        View panel = a.findViewById(R.id.continue_panel);
        if (panel == null) return;
        try {
            ContentStore st = ContentStore.getInstance();
            if (st != null && st.database != null) {
                Realm db = st.database;
                SharedPreferences sp = a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);

                // Prefer the item the user opened last
                if (sp != null) {
                    String lastKind = sp.getString("cw_last_kind", null);
                    String lastId = sp.getString("cw_last_id", null);
                    // Both keys must be present and non-empty, or the recorded launch is ignored.
                    if (lastKind != null && lastId != null && lastKind.length() > 0 && lastId.length() > 0) {
                        if (lastKind.equals("movie")) {
                            MovieModel mv = db.where(MovieModel.class).equalTo("stream_id", lastId).findFirst();
                            if (mv != null) { bindCwMovie(a, panel, mv); return; }
                        } else if (lastKind.equals("series")) {
                            // Series are matched on name, not series_id, so the id recorded for a
                            // series launch must be the series name to be found.
                            SeriesModel s = db.where(SeriesModel.class).equalTo("name", lastId).findFirst();
                            if (s != null) { bindCwSeries(a, panel, s); return; }
                        } else if (lastKind.equals("live")) {
                            EPGChannel ch = db.where(EPGChannel.class).equalTo("stream_id", lastId).findFirst();
                            // A recorded item that no longer exists in the database falls through
                            // to the recency fallbacks below.
                            if (ch != null) { bindCwLive(a, panel, ch); return; }
                        }
                    }
                }

                // Fallback: recent movie, then series, then live channel
                MovieModel last = pickRecentMovie(db);
                EPGChannel lastLive = pickRecentLive(db);
                SeriesModel lastSeries = pickRecentSeries(db);
                if (last != null) last.getRecent_mil();
                if (lastLive != null) lastLive.getRecent_pos();
                // A recent movie wins over a recent series, which wins over a live channel,
                // whatever their timestamps.
                if (last != null) {
                    bindCwMovie(a, panel, last);
                    return;
                }
                if (lastSeries != null) {
                    bindCwSeries(a, panel, lastSeries);
                    return;
                }
                if (lastLive != null) {
                    bindCwLive(a, panel, lastLive);
                    return;
                }
            }
        } catch (Throwable t) {
            android.util.Log.w("GlassHomeBinder", "cw_bind_err", t);
            return;
        }

        // Nothing was ever watched -> show an empty Continue Watching slot
        GlassState.cwItem = null;
        panel.setVisibility(View.VISIBLE);
        cwSetText(a, R.id.continue_item_title, "No watch history yet");
        cwHide(a, R.id.continue_meta_a);
        cwHide(a, R.id.continue_meta_dot);
        cwHide(a, R.id.continue_meta_b);
        cwHide(a, R.id.continue_meta_dot2);
        cwHide(a, R.id.continue_meta_c);
        cwHide(a, R.id.continue_time_left);
        cwHide(a, R.id.continue_progress_track);
        cwHide(a, R.id.continue_progress_fill);
        View ph = a.findViewById(R.id.continue_poster);
        // Clearing the drawable removes a poster left by an earlier bind.
        if (ph != null && ph instanceof ImageView) ((ImageView) ph).setImageDrawable(null);
    }

    /**
     * Binds a live channel: category as meta, a red "LIVE" pill in place of time left, the channel
     * logo, and no progress bar. Guide data is loaded on a background thread.
     */
    private static void bindCwLive(Activity a, View panel, EPGChannel ch) {
        try {
            String name = ch.getName(); if (name == null) name = "";
            String sid = ch.getStream_id(); if (sid == null) sid = "";
            String catRaw = ch.getCategory_name();
            String cat = cleanCategoryName(catRaw);
            String picon = ch.getStream_icon(); if (picon == null) picon = "";

            // build cw_item for the live channel
            org.json.JSONObject cwItem = new org.json.JSONObject();
            cwItem.put("kind", "live");
            cwItem.put("item_name", name);
            cwItem.put("item_id", sid);
            cwItem.put("item_category_name", cat);
            cwItem.put("poster_url", picon);
            // GlassState.cwItem holds what the panel currently shows, keyed the same way as the
            // row items.
            GlassState.cwItem = cwItem;

            // seed placeholders
            panel.setVisibility(View.VISIBLE);
            cwSetText(a, R.id.continue_item_title, name);
            if (cat != null && cat.length() > 0) cwSetText(a, R.id.continue_meta_a, cat);
            else cwHide(a, R.id.continue_meta_a);
            cwHide(a, R.id.continue_meta_b);
            cwHide(a, R.id.continue_meta_dot);
            cwHide(a, R.id.continue_meta_c);
            cwHide(a, R.id.continue_meta_dot2);

            // LIVE badge
            cwSetText(a, R.id.continue_time_left, "LIVE");
            View timeLeft = a.findViewById(R.id.continue_time_left);
            if (timeLeft instanceof TextView) {
                timeLeft.setBackgroundResource(R.drawable.bg_live_pill_red);
                ((TextView) timeLeft).setTextColor(0xFFFF3B5C);
                // padding for the pill
                float d = a.getResources().getDisplayMetrics().density;
                // Pill padding is 12 dp horizontally and 3 dp vertically converted to pixels; at
                // density 2.0 that is 24 and 6 px.
                int ph = (int)(12 * d), pv = (int)(3 * d);
                timeLeft.setPadding(ph, pv, ph, pv);
            }

            // logo poster
            View posterView = a.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                ((ImageView) posterView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                loadImage(a, (ImageView) posterView, picon);
            }

            // hide episode progress
            cwHide(a, R.id.continue_progress_fill);
            cwHide(a, R.id.continue_progress_track);

            // fetch EPG in background
            String epgId = ch.getStream_id();
            String catId = ch.getCategory_id();
            GlassEpg cwEpg = new GlassEpg(a, epgId, catId);
            Thread thEpg = new Thread(cwEpg);
            // A daemon thread does not keep the process alive. GlassEpg receives the activity plus
            // stream and category ids.
            thEpg.setName("GlassEpg"); thEpg.setDaemon(true); thEpg.start();
        } catch (Throwable ignore) {}
    }

    /**
     * Binds a movie: title, cleaned category, a year taken from the name, progress text and bar,
     * and poster. Plot and art come from cache or a background GlassCwArt fetch.
     */
    private static void bindCwMovie(Activity a, View panel, MovieModel m) {
        try {
            String name = m.getName(); if (name == null) name = "";
            String sid = m.getStream_id(); if (sid == null) sid = "";
            String cat = cleanCategoryName(m.getCategory_name());
            String icon = m.getStream_icon(); if (icon == null) icon = "";
            String year = null;
            try {
                // The year must stand alone as a word between 1900 and 2039; "Heat (1995)" gives
                // "1995". Digits inside longer numbers are not matched.
                java.util.regex.Matcher yc = java.util.regex.Pattern
                    .compile("\\b(19\\d{2}|20[0-3]\\d)\\b").matcher(name);
                if (yc.find()) year = yc.group();
            } catch (Throwable ignore) {}

            // progress: watched time and percent
            long pos = m.getTime();
            // getTime is the saved position and getPro the value passed to the progress bar and
            // shown in the "% watched" text.
            int dur = m.getPro();

            // build cw_item
            org.json.JSONObject cwItem = new org.json.JSONObject();
            cwItem.put("kind", "movie");
            cwItem.put("item_name", name);
            cwItem.put("item_id", sid);
            cwItem.put("item_category_name", cat);
            cwItem.put("poster_url", icon);
            GlassState.cwItem = cwItem;

            // seed placeholders
            panel.setVisibility(View.VISIBLE);
            cwSetText(a, R.id.continue_item_title, name);
            if (cat != null && cat.length() > 0) {
                cwSetText(a, R.id.continue_meta_a, cat);
                cwShow(a, R.id.continue_meta_dot);
            } else { cwHide(a, R.id.continue_meta_a); cwHide(a, R.id.continue_meta_dot); }
            if (year != null) {
                cwSetText(a, R.id.continue_meta_b, year);
            } else { cwHide(a, R.id.continue_meta_b); cwHide(a, R.id.continue_meta_dot); }
            if (dur > 0) {
                long pct = pos * 100L / dur;
                String posStr = formatHm(pct);
                String leftStr = formatHm(pct - pos);
                cwSetText(a, R.id.continue_meta_c, posStr);
                cwShow(a, R.id.continue_meta_dot2);
                cwSetText(a, R.id.continue_time_left, leftStr + " left");
            } else {
                // Without a positive pro value, the meta_c slot and its dot are hidden.
                cwHide(a, R.id.continue_meta_c); cwHide(a, R.id.continue_meta_dot2);
                cwSetText(a, R.id.continue_time_left, dur + "% watched");
            }

            // movie poster
            View posterView = a.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                loadImage(a, (ImageView) posterView, icon);
            }

            // load movie info in background unless cached
            String movieSid = m.getStream_id();
            // The cache is checked first, so the background fetch runs only when no plot/poster
            // entry exists for this stream id.
            if (movieSid != null && !applyMovieInfoCached(a, movieSid)) {
                GlassCwArt cwArt = new GlassCwArt(a, movieSid);
                Thread thArt = new Thread(cwArt);
                thArt.setDaemon(true); thArt.start();
            }

            // progress bar: post() so layout is measured first
            View trackFill = a.findViewById(R.id.continue_progress_fill);
            View trackBar = a.findViewById(R.id.continue_progress_track);
            if (trackFill != null && trackBar != null) {
                trackFill.setVisibility(View.VISIBLE);
                trackBar.setVisibility(View.VISIBLE);
                // post() runs after the next layout pass, when the track has a measured width for
                // GlassCwProgress to size the fill against.
                trackBar.post(new GlassCwProgress(trackFill, trackBar, dur));
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Series row: title + genre + year + season/episode,
     * with resume progress when available.
     */
    private static void bindCwSeries(Activity a, View panel, SeriesModel q) {
        // Binds a series: title, genre or category, year, and either resume progress or the
        // season/episode position.
        try {
            String name = q.getName(); if (name == null) name = "";
            String sid = q.getSeries_id(); if (sid == null) sid = "";
            String cat = cleanCategoryName(q.getCategory_name());
            String icon = q.getStream_icon(); if (icon == null) icon = "";
            String year = q.getReleaseDate();
            // Season and episode positions are zero-based and shown plus one: season_pos 0 and
            // episode_pos 2 display as "S1" and "E3".
            int season = q.getSeason_pos(), episode = q.getEpisode_pos();

            // build cw_item (series launches details by item_id = series_id)
            org.json.JSONObject cwItem = new org.json.JSONObject();
            cwItem.put("item_name", name);
            cwItem.put("kind", "series");
            cwItem.put("item_id", sid);
            cwItem.put("item_category_name", cat);
            cwItem.put("poster_url", icon);
            GlassState.cwItem = cwItem;

            panel.setVisibility(View.VISIBLE);
            cwSetText(a, R.id.continue_item_title, q.getName()==null?"":q.getName());
            String genre = q.getGenre();
            // A non-empty genre replaces the category in the first meta slot.
            if (genre != null && genre.length() > 0) cat = cleanCategoryName(genre);
            if (cat.length() > 0) {
                cwSetText(a, R.id.continue_meta_a, cat);
                cwShow(a, R.id.continue_meta_dot);
            } else { cwHide(a, R.id.continue_meta_a); cwHide(a, R.id.continue_meta_dot); }
            if (year != null && year.length() >= 4) {
                // Only the first four characters of the release date are shown, e.g. "2019-03-08"
                // shows "2019".
                cwSetText(a, R.id.continue_meta_b, year.substring(0, 4)); // header row: year only
            } else { cwHide(a, R.id.continue_meta_b); cwHide(a, R.id.continue_meta_dot); }

            // resume progress when available, else season/episode only
            ResumeModel r = cwSeriesResume(a);
            if (r != null) {
                cwSetText(a, R.id.continue_item_title, (q.getName()==null?"":q.getName()) + " \u00B7 S" + (season+1) + " E" + (episode+1));
                long pos = r.getLast_position();
                int du = r.getPro();
                // du is above 0 here because cwSeriesResume returns an entry only when pro > 0, so
                // this division cannot be by zero.
                long pct = pos * 100L / du;
                cwSetText(a, R.id.continue_meta_c, formatHm(pct));
                cwShow(a, R.id.continue_meta_dot2);
                cwSetText(a, R.id.continue_time_left, formatHm(pct - pos) + " left");
                View fill = a.findViewById(R.id.continue_progress_fill);
                View track = a.findViewById(R.id.continue_progress_track);
                if (fill != null && track != null) {
                    fill.setVisibility(View.VISIBLE); track.setVisibility(View.VISIBLE);
                    track.post(new GlassCwProgress(fill, track, du));
                }
            } else {
                cwSetText(a, R.id.continue_item_title, q.getName()==null?"":q.getName());
                cwHide(a, R.id.continue_meta_c); cwHide(a, R.id.continue_meta_dot2);
                // Without resume data, the time-left slot shows the episode position and the
                // progress bar is hidden.
                cwSetText(a, R.id.continue_time_left, "S" + (season+1) + " \u2022 E" + (episode+1));
                cwHide(a, R.id.continue_progress_fill); cwHide(a, R.id.continue_progress_track);
            }

            View posterView = a.findViewById(R.id.continue_poster);
            if (posterView != null && posterView instanceof ImageView) {
                loadImage(a, (ImageView) posterView, icon);
            }
        } catch (Throwable ignore) {}
    }

    /** latest series resume entry when the last launch was a series and it has progress; else null. */
    private static ResumeModel cwSeriesResume(Activity a) {
        // Returns the first entry from loadResumes when cw_last_kind is "series" and both pro and
        // last_position are above 0. The entry is not checked against the series being bound.
        try {
            SharedPreferences sp = a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            if ("series".equals(sp.getString("cw_last_kind", ""))) {
                AppInfoLoader loader = new AppInfoLoader(a);
                List<ResumeModel> rs = loader.loadResumes();
                if (rs != null && !rs.isEmpty()) {
                    // apply only if progress is real (pro > 0 && last_position > 0)
                    ResumeModel top = rs.get(0);
                    if (top.getPro() > 0 && top.getLast_position() > 0) return top;
                }
            }
        } catch (Throwable ignore) {}
        return null;
    }

    /** remember the last CW item the user opened so the panel can mirror it */
    public static void recordCwLaunch(android.content.Context ctx, String kind, String id) {
        // Stores kind, id and a timestamp. bindContinueWatching reads kind and id back to prefer
        // this item; any null argument stores nothing.
        if (ctx == null || kind == null || id == null) return;
        try {
            SharedPreferences.Editor ed = ctx.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).edit();
            ed.putString("cw_last_kind", kind);
            ed.putString("cw_last_id", id);
            ed.putLong("cw_last_at", System.currentTimeMillis());
            ed.apply();
        } catch (Throwable ignore) {}
    }

    /**
     * Add the currently shown hero item to My List favourites through the store.
     */
    public static void addHeroToMyList(android.app.Activity a) {
        if (a == null) return;
        try {
            // Acts on the banner item last recorded by bindHero; with no hero bound, nothing is
            // added.
            org.json.JSONObject hero = GlassState.heroItem;
            if (hero == null) return;
            String name = hero.optString("item_name");
            if (name == null || name.length() <= 0) return;
            // optString gives "" for a missing kind, and anything other than "series" is added as
            // a movie.
            String kind = hero.optString("kind");
            ContentStore st = ContentStore.getInstance();
            if (st == null) return;
            GlassFavCb cb = new GlassFavCb();
            if (kind.equals("series")) {
                st.addSeries(name, true, cb);
            } else {
                st.addMovie(name, true, cb);
            }
            // The toast is shown right after the store call, without waiting for GlassFavCb.
            android.widget.Toast.makeText(a, "Added to My List", android.widget.Toast.LENGTH_SHORT).show();
        } catch (Throwable ignore) {}
    }

    /**
     * Recently Added Movies and Series rows (Home).
     */
    public static void bindRecentlyAdded(Activity a) {
        // Fills the Recently Added movie and series rows. Row data comes from the GlassState
        // caches when set, otherwise from recentRowJson on the store's Realm.
        View mv1 = a.findViewById(R.id.movie_card_1);
        // Layouts without this section end the method before anything is looked up.
        if (mv1 == null) return; // section not in layout
        try {
            Realm db = null;

            // ----- Home Recently Added Movies (5) -----
            org.json.JSONArray movies = GlassState.recentMoviesJson;
            if (movies == null) {
                ContentStore st = ContentStore.getInstance();
                if (st != null) db = st.database;
                movies = recentRowJson(db, 0);
                // Only non-empty results are cached, so an empty catalog is queried again on the
                // next call.
                if (movies.length() > 0) GlassState.recentMoviesJson = movies;
            }

            // ----- Home Recently Added Series (5) -----
            org.json.JSONArray series = GlassState.recentSeriesJson;
            if (series == null) {
                // The Realm is looked up at most once, reusing the one fetched for movies.
                if (db == null) {
                    ContentStore st = ContentStore.getInstance();
                    if (st != null) db = st.database;
                }
                series = recentRowJson(db, 1);
                if (series.length() > 0) GlassState.recentSeriesJson = series;
            }

            bindRecentRow(a, movies, REC_MOVIE_CARDS, REC_MOVIE_POSTERS, REC_MOVIE_TITLES);
            bindRecentRow(a, series, REC_SERIES_CARDS, REC_SERIES_POSTERS, REC_SERIES_TITLES);

            // View All
            View vaM = a.findViewById(R.id.movies_view_all_t5);
            // Mode 1 opens the full movie list and mode 2 the full series list; no item is passed.
            if (vaM != null) vaM.setOnClickListener(new GlassRecentClick(a, null, 1));
            View vaS = a.findViewById(R.id.series_view_all_t5);
            if (vaS != null) vaS.setOnClickListener(new GlassRecentClick(a, null, 2));
        } catch (Throwable ignore) {}
    }

    /**
     * Binds items to slots by index. Slots beyond the list, and items without a poster URL, are
     * hidden.
     */
    private static void bindRecentRow(Activity a, org.json.JSONArray items, int[] cards, int[] posters, int[] titles) {
        if (items == null || cards == null) return;
        try {
            int slots = cards.length;
            int n = items.length();
            for (int i = 0; i < slots; i++) {
                View card = a.findViewById(cards[i]);
                if (card == null) continue;
                if (i >= n) {
                    card.setVisibility(View.GONE);
                    continue;
                }
                org.json.JSONObject item = items.optJSONObject(i);
                // A null item is treated like a missing poster and hides its card.
                String img = item != null ? item.optString("poster_url") : "";
                if (img == null || img.length() <= 0) {
                    card.setVisibility(View.GONE);
                    continue;
                }
                card.setVisibility(View.VISIBLE);
                card.setTag(item);
                // The same click class as trending cards, in mode 0 with the item JSON.
                card.setOnClickListener(new GlassRecentClick(a, item, 0));
                View pv = a.findViewById(posters[i]);
                if (pv != null && pv instanceof ImageView) {
                    loadImage(a, (ImageView) pv, img);
                }
                View tv = a.findViewById(titles[i]);
                if (tv != null && tv instanceof TextView) {
                    ((TextView) tv).setText(item.optString("item_name"));
                }
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Set Playlist pill label to expiry date from stored login data.
     */
    public static void bindExpiry(Activity a) {
        // Shows the login's expiry date, formatted by ExpiryFormat, in the playlist pill. Without
        // a stored login the pill text is left unchanged.
        if (a == null) return;
        try {
            View pill = a.findViewById(R.id.pill_playlist_value);
            if (!(pill instanceof TextView)) return;
            AppInfoLoader ldr = new AppInfoLoader(a);
            LoginModel login = ldr.loadLogin();
            if (login == null) return;
            String s = ExpiryFormat.format(login.getExp_date());
            ((TextView) pill).setText(s);
        } catch (Throwable ignore) {}
    }

    /** Cheap playlist-change detector. */
    public static void checkPlaylistChange(Activity a) {
        // Compares the current playlist id with the one stored. On a change it wipes cached data
        // and starts a background home rebuild.
        if (a == null) return;
        try {
            String pl = new AppInfoLoader(a).getPlaylistId();
            if (pl == null) return;
            SharedPreferences sp = a.getSharedPreferences("glass_cache", Context.MODE_PRIVATE);
            // Before any id is stored this is "", so the first call with a non-empty id counts as
            // a change.
            String cur = sp.getString("glass_pl_id", "");
            if (cur.equals(pl)) return;

            SharedPreferences.Editor e = sp.edit();
            // clear() drops every key in "glass_cache", including matched home data, the day list,
            // movie info and the last Continue Watching launch.
            e.clear();
            e.putString("glass_pl_id", pl);
            // The new id is written in the same edit, so the next call sees no change.
            e.apply();

            // invalidate in-RAM indexes/strips for this playlist
            GlassState.recentMoviesJson = null;
            GlassState.recentSeriesJson = null;
            GlassState.cachedMovieIndexMap = null;
            GlassState.cachedMovieIndexMapWithYear = null;
            GlassState.cachedSeriesIndexMap = null;
            GlassState.cachedSeriesIndexMapWithYear = null;
            GlassState.cachedMovieIndexNames = null;
            GlassState.cachedMovieIndexRefs = null;
            GlassState.heroItem = null;
            GlassState.cwItem = null;
            // Flag that the home screen must be rebuilt for the new playlist.
            GlassState.homeNeedsRefresh = true;

            // Rebuild home in the background
            Thread th = new Thread(new GlassHomeRefresh(a, 0));
            // Daemon thread, so the rebuild does not hold the process open.
            th.setDaemon(true);
            th.start();
        } catch (Throwable ignore) {}
    }

    /** Newest items from local catalog for home rows (item_id kept). */
    private static org.json.JSONArray catalogNewestJson(Realm db, int kind, int limit) {
        // Collects up to limit items from the end of the unsorted result for movies (kind 0) or
        // series, scanning at most 1000 entries. Item JSON comes from GlassRecent.itemJson.
        org.json.JSONArray arr = new org.json.JSONArray();
        if (db == null) return arr;
        try {
            RealmResults list = kind == 0
                ? db.where(MovieModel.class).findAll()
                : db.where(SeriesModel.class).findAll();
            if (list == null) return arr;
            int n = list.size();
            if (n <= 0) return arr;
            int seen = 0;
            // i counts down from the last entry while seen caps the scan; with n = 1500 and few
            // posters, entries 1499 down to 500 are checked.
            for (int i = n - 1; i >= 0 && arr.length() < limit && seen < 1000; i--, seen++) {
                Object raw = list.get(i);
                if (raw == null) continue;
                org.json.JSONObject item = GlassRecent.itemJson(raw, kind);
                if (item == null) continue;
                // The item name is copied into "title" so bindHero can show catalog items in the
                // banner.
                item.put("title", item.optString("item_name", ""));
                // Items without a poster URL are skipped, since bindTrending would hide them.
                if (item.optString("poster_url", "").length() <= 0) continue;
                arr.put(item);
            }
        } catch (Throwable ignore) {}
        return arr;
    }

    /** Start a background home refresh when no hero items are bound. */
    public static void refreshHomeIfEmpty(Activity a) {
        // Starts GlassHomeRefresh on a daemon thread only when no refresh is flagged as running
        // and no hero items are bound.
        if (a == null) return;
        if (GlassState.homeRefreshing) return;
        org.json.JSONArray hero = heroResults;
        if (hero != null && hero.length() > 0) return;
        try {
            // The flag is set before the thread starts, so repeated calls return early at the
            // check above.
            GlassState.homeRefreshing = true;
            GlassHomeRefresh r = new GlassHomeRefresh(a, 0);
            Thread t = new Thread(r);
            t.setName("GlassHomeRefresh");
            t.setDaemon(true);
            t.start();
        } catch (Throwable ignore) {
            // The flag is reset here only if creating or starting the thread throws.
            GlassState.homeRefreshing = false;
        }
    }
}
