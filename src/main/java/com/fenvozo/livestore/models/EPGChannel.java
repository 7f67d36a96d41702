package com.fenvozo.livestore.models;

import io.realm.RealmModel;

/** A live channel of the catalog. */
public class EPGChannel implements RealmModel {

    private String stream_id;
    private String name;
    private String category_name;
    private String category_id;
    private String stream_icon;
    private boolean is_recent;
    private long recent_pos;

    public String getStream_id() { return stream_id; }

    public String getName() { return name; }

    public String getCategory_name() { return category_name; }

    public String getCategory_id() { return category_id; }

    public String getStream_icon() { return stream_icon; }

    public long getRecent_pos() { return recent_pos; }
}
