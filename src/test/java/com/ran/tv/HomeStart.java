package com.ran.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PanelUrl;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p2.ContentStore;

/**
 * The start (start.sh), not a test: runs the app under Robolectric from its launcher intent, with
 * the panel at -Dpanel.url and the device state of -Ddevice.data (catalog, stored login, playlist
 * id, resume entries), then prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    @Test
    public void start() throws Exception {
        // Without panel.url, the replaceAll below throws a NullPointerException.
        String server = System.getProperty("panel.url");
        PanelUrl._panelUrl = server;
        Context app = RuntimeEnvironment.getApplication();
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("device.data"))), StandardCharsets.UTF_8);
        // ${server} placeholders get the URL with one trailing slash removed.
        JSONObject device = new JSONObject(text.replace("${server}", server.replaceAll("/$", "")));
        Realm db = ContentStore.getInstance().database;
        db.createAllFromJson(MovieModel.class, device.getJSONArray("movies"));
        db.createAllFromJson(SeriesModel.class, device.getJSONArray("series"));
        db.createAllFromJson(EPGChannel.class, device.getJSONArray("channels"));
        // The device data must hold movies, series, channels, playlist_id, login and resumes, or a
        // JSONException ends the run.
        app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
            .putString("playlist_id", device.getString("playlist_id"))
            .putString("login", device.getJSONObject("login").toString())
            .putString("resumes", device.getJSONArray("resumes").toString())
            .commit();

        // The launcher activity is resolved from the manifest, as on a device; a null result fails
        // on the next line.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, home.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
            Class.forName(home.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // A fixed four seconds of idling, with no end condition, lets background fetches post
        // their results.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("home screen of " + home.activityInfo.name + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
        // Only ids of the app's own package, whose top byte is 0x7f, are printed; framework views
        // are still walked.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            String line = v.getResources().getResourceEntryName(v.getId())
                + (v.isShown() ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (hidden)");
            if (v instanceof TextView) line += " \"" + ((TextView) v).getText() + "\"";
            if (v instanceof ImageView) line += ((ImageView) v).getDrawable() != null ? " [image]" : " [no image]";
            System.out.println("  " + line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
