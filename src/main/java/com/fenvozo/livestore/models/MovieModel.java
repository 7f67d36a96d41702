package com.fenvozo.livestore.models;

import io.realm.RealmModel;

/** A catalog movie; time is the watched position in ms and pro the percent watched. */
public class MovieModel implements RealmModel {

    /**
     * Sent as vod_id to get_vod_info and used as item_id of home movie items.
     */
    private String stream_id;
    /**
     * My List matches favourites by this exact name; trending matching uses its normalized form.
     */
    private String name;
    private String category_name;
    private String stream_icon;
    private boolean is_recent;
    private long recent_mil;
    private long time;
    private int pro;
    private boolean is_favorite;

    public String getStream_id() { return stream_id; }

    public void setStream_id(String stream_id) { this.stream_id = stream_id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCategory_name() { return category_name; }

    public void setCategory_name(String category_name) { this.category_name = category_name; }

    public String getStream_icon() { return stream_icon; }

    public long getRecent_mil() { return recent_mil; }

    public long getTime() { return time; }

    public int getPro() { return pro; }

    public void setIs_favorite(boolean is_favorite) { this.is_favorite = is_favorite; }
}
