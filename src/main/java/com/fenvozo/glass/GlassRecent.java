package com.fenvozo.glass;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the item JSON that the View All rows and GlassRecentClick open.
 */
public class GlassRecent {

    /** The home item JSON of a catalog movie (kind 0) or series (any other kind); else null. */
    public static JSONObject itemJson(Object raw, int kind) throws JSONException {
        JSONObject item = new JSONObject();
        // kind and model type must agree; a MovieModel passed with kind 1 gives null.
        if (kind == 0 && raw instanceof MovieModel) {
            MovieModel m = (MovieModel) raw;
            item.put("kind", "movie");
            item.put("item_name", m.getName());
            item.put("item_id", m.getStream_id());
            item.put("item_category_name", m.getCategory_name());
            item.put("poster_url", m.getStream_icon());
        } else if (kind != 0 && raw instanceof SeriesModel) {
            SeriesModel s = (SeriesModel) raw;
            item.put("kind", "series");
            item.put("item_name", s.getName());
            // Series use series_id as item_id, while movies use stream_id.
            item.put("item_id", s.getSeries_id());
            item.put("item_category_name", s.getCategory_name());
            item.put("poster_url", s.getStream_icon());
        } else {
            return null;
        }
        return item;
    }
}
