package com.fenvozo.glass;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.GlassVpnAdapter;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import p2.ContentStore;

/**
 * Click on a home card or View All. Mode 0 opens the item: it becomes the last launch that
 * Continue Watching shows. Modes 1 and 2 list all catalog movies or series, newest first; a
 * picked row opens that item.
 */
public class GlassRecentClick implements View.OnClickListener {

    Activity mActivity;
    JSONObject mItem;
    int mMode;
    /** Set on the listener of a View All list's rows. */
    AlertDialog mDialog;
    HashMap<String, JSONObject> mByName;

    public GlassRecentClick(Activity activity, JSONObject item, int mode) {
        mActivity = activity;
        mItem = item;
        mMode = mode;
    }

    @Override
    public void onClick(View v) {
        // mDialog is set only on the row listener made in showAll. So this branch handles a picked
        // row, and the row's text is the key into mByName.
        if (mDialog != null) {
            mDialog.dismiss();
            open(mByName.get(((TextView)v).getText().toString()));
        } else if (mMode == 0) {
            open(mItem);
        } else {
            showAll();
        }
    }

    private void open(JSONObject item) {
        if (item == null) return;
        String kind = item.optString("kind");
        // Series launches are recorded by name and movies by stream id.
        GlassHomeBinder.recordCwLaunch(mActivity, kind,
                item.optString(kind.equals("series") ? "item_name" : "item_id"));
        GlassHomeBinder.bindContinueWatching(mActivity);
    }

    private void showAll() {
        ContentStore st = ContentStore.getInstance();
        Realm db = st != null ? st.database : null;
        // With no store or open database, the click does nothing.
        if (db == null) return;
        // Mode 1 lists movies; any other non-zero mode lists series.
        int kind = mMode == 1 ? 0 : 1;
        RealmResults all = kind == 0
            ? db.where(MovieModel.class).findAll()
            : db.where(SeriesModel.class).findAll();
        // A separate listener for the rows. It has no item of its own and resolves a picked name
        // through mByName.
        GlassRecentClick rows = new GlassRecentClick(mActivity, null, mMode);
        rows.mByName = new HashMap<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            // Walked backwards so the last stored items come first.
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject item = GlassRecent.itemJson(all.get(i), kind);
                String name = item != null ? item.optString("item_name") : "";
                // Nameless items are skipped. For a repeated name, the first one seen, which is
                // the newest, keeps the row.
                if (name.length() > 0 && rows.mByName.putIfAbsent(name, item) == null) names.add(name);
            }
        } catch (Exception e) {
            Log.e("GlassRecentClick", e.toString());
        }
        ListView list = new ListView(mActivity);
        list.setAdapter(new GlassVpnAdapter(mActivity, names, rows));
        rows.mDialog = new AlertDialog.Builder(mActivity)
            .setTitle(kind == 0 ? "All Movies" : "All Series")
            .setView(list)
            .create();
        rows.mDialog.show();
    }
}
