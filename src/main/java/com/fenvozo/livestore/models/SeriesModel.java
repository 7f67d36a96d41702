package com.fenvozo.livestore.models;

import io.realm.RealmModel;

/** A catalog series; season_pos and episode_pos count from 0. */
public class SeriesModel implements RealmModel {

    /**
     * Used as item_id of home series items.
     */
    private String series_id;
    /**
     * Series launches and My List both identify a series by this name.
     */
    private String name;
    private String category_name;
    private String stream_icon;
    /**
     * Only the first four characters are read, as the year for trending matches.
     */
    private String releaseDate;
    private String genre;
    private int season_pos;
    private int episode_pos;
    private boolean is_recent;
    private boolean is_favorite;

    public String getSeries_id() { return series_id; }

    public String getName() { return name; }

    public String getCategory_name() { return category_name; }

    public String getStream_icon() { return stream_icon; }

    public String getReleaseDate() { return releaseDate; }

    public String getGenre() { return genre; }

    public int getSeason_pos() { return season_pos; }

    public int getEpisode_pos() { return episode_pos; }

    public void setIs_favorite(boolean is_favorite) { this.is_favorite = is_favorite; }
}
