package p2;

import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;

/**
 * The app's catalog database and its favourites (My List).
 */
public class ContentStore {

    /** Told whether the catalog item was found and its favourite flag set. */
    public interface Callback {
        void onResult(boolean found);
    }

    private static ContentStore instance;

    public Realm database;

    public ContentStore(Realm database) {
        this.database = database;
        // The most recently constructed store becomes the instance; getInstance is null until
        // ContentStoreInitializer has run.
        instance = this;
    }

    public static ContentStore getInstance() {
        return instance;
    }

    public void addMovie(String name, boolean favorite, Callback cb) {
        // Exact name match; when names repeat, the first one found is flagged.
        MovieModel movie = database.where(MovieModel.class).equalTo("name", name).findFirst();
        if (movie != null) movie.setIs_favorite(favorite);
        // The callback runs at once on the caller's thread, whether or not the item was found.
        cb.onResult(movie != null);
    }

    public void addSeries(String name, boolean favorite, Callback cb) {
        SeriesModel series = database.where(SeriesModel.class).equalTo("name", name).findFirst();
        if (series != null) series.setIs_favorite(favorite);
        cb.onResult(series != null);
    }
}
