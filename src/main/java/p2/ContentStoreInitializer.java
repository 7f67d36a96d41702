package p2;

import android.content.Context;

import androidx.startup.Initializer;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

/**
 * Opens the catalog database and creates the content store at application start.
 */
public class ContentStoreInitializer implements Initializer<ContentStore> {

    @Override
    public ContentStore create(Context context) {
        // Realm must be initialised before the default instance is opened.
        Realm.init(context);
        return new ContentStore(Realm.getDefaultInstance());
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies, so it can be created first.
        return Collections.emptyList();
    }
}
