package com.ran.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import org.junit.Test;

public class ContinueWatchingTest extends AppTestBase {

    private void lastOpened(String kind, String id) {
        pref("glass_cache", "cw_last_kind", kind);
        pref("glass_cache", "cw_last_id", id);
    }

    @Test
    public void aMovieShowsItsProgressAndTheCachedPlot() throws Exception {
        // time is the position watched in ms and pro the percent: 1800000 ms is 30m at 40%, so 1h
        // 15m long and 45m left.
        put(MovieModel.class, "[{stream_id:'9',name:'Heat (1995)',category_name:'| Crime |',time:1800000,pro:40}]");
        lastOpened("movie", "9");
        // The cache holds the plot, a newline, then the image, as the fetched case stores it; the
        // year comes from the name.
        pref("glass_cache", "glass_vodinfo_9", "A cached plot\n");
        HomeActivity a = startHome();
        assertEquals("Heat (1995)", text(a, R.id.continue_item_title));
        assertEquals("A cached plot", text(a, R.id.continue_meta_a));
        assertEquals("1995", text(a, R.id.continue_meta_b));
        assertEquals("1h 15m", text(a, R.id.continue_meta_c));
        assertEquals("45m left", text(a, R.id.continue_time_left));
        View track = a.findViewById(R.id.continue_progress_track);
        // Fill width is track width times pro over 100, in integer division; layout only settles
        // once the looper runs.
        await(() -> a.findViewById(R.id.continue_progress_fill).getWidth() == track.getWidth() * 40 / 100);
        assertTrue(track.getWidth() > 0);
        assertFalse(requests.toString().contains("get_vod_info"));
    }

    @Test
    public void aMoviePlotIsFetchedShownAndCached() throws Exception {
        put(MovieModel.class, "[{stream_id:'9',name:'Heat (1995)',category_name:'Crime'}]");
        lastOpened("movie", "9");
        login("0");
        answers.put("action=get_vod_info&vod_id=9", "{info:{plot:'A fetched plot',movie_image:'heat.png'}}");
        HomeActivity a = startHome();
        await(() -> text(a, R.id.continue_meta_a).equals("A fetched plot"));
        assertEquals("A fetched plot\nheat.png",
            app.getSharedPreferences("glass_cache", Context.MODE_PRIVATE).getString("glass_vodinfo_9", null));
        assertTrue(requests.contains("/player_api.php?username=demo&password=pw&action=get_vod_info&vod_id=9"));
    }

    @Test
    public void aSeriesShowsItsResumeProgressOrElseSeasonAndEpisode() throws Exception {
        put(SeriesModel.class, "[{series_id:'21',name:'Shogun',genre:'Drama',releaseDate:'2024-02-27',season_pos:0,episode_pos:3}]");
        // A series is remembered by its name, not its series_id.
        lastOpened("series", "Shogun");
        // Only the first entry counts: 600000 ms is 10m at 25%, so 40m long and 30m left.
        // season_pos 0 and episode_pos 3 show as S1 E4.
        pref("app_info", "resumes", "[{last_position:600000,pro:25},{last_position:1,pro:1}]");
        HomeActivity a = startHome();
        assertEquals("Shogun \u00B7 S1 E4", text(a, R.id.continue_item_title));
        assertEquals("Drama", text(a, R.id.continue_meta_a));
        assertEquals("40m", text(a, R.id.continue_meta_c));
        assertEquals("30m left", text(a, R.id.continue_time_left));

        pref("app_info", "resumes", "[]");
        HomeActivity b = startHome();
        assertEquals("S1 \u2022 E4", text(b, R.id.continue_time_left));
        assertFalse(shown(b, R.id.continue_progress_track));
    }

    @Test
    public void aLiveChannelShowsTheLivePillAndItsCurrentProgramme() throws Exception {
        put(EPGChannel.class, "[{stream_id:'301',name:'News 24',category_name:'News',category_id:'5'}]");
        lastOpened("live", "301");
        login("0");
        // The EPG title is sent Base64-encoded and shown decoded.
        String title = Base64.encodeToString("Evening News".getBytes("UTF-8"), Base64.NO_WRAP);
        answers.put("action=get_short_epg&stream_id=301&limit=1", "{epg_listings:[{title:'" + title + "'}]}");
        HomeActivity a = startHome();
        // LIVE is set at once, but the programme comes from the panel, hence the wait.
        assertEquals("LIVE", text(a, R.id.continue_time_left));
        await(() -> shown(a, R.id.continue_meta_b));
        assertEquals("Evening News", text(a, R.id.continue_meta_b));
        assertTrue(shown(a, R.id.continue_meta_dot));
    }

    @Test
    public void nothingWatchedShowsTheEmptyState() {
        assertEquals("No watch history yet", text(startHome(), R.id.continue_item_title));
    }
}
