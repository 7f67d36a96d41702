package p2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.LoginModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the login step stored in the "app_info" preferences: "playlist_id", "login" (a JSON
 * object) and "resumes" (a JSON array, newest first).
 */
public class AppInfoLoader {

    private final SharedPreferences prefs;

    public AppInfoLoader(Context context) {
        prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    public String getPlaylistId() {
        return prefs.getString("playlist_id", null);
    }

    /** The stored login, or null when none is stored. */
    public LoginModel loadLogin() {
        String json = prefs.getString("login", null);
        // Gson fills LoginModel by field name from the stored JSON.
        return json == null ? null : new Gson().fromJson(json, LoginModel.class);
    }

    public List<ResumeModel> loadResumes() {
        String json = prefs.getString("resumes", null);
        // No stored resumes gives an empty list rather than null.
        if (json == null) return new ArrayList<>();
        // The TypeToken keeps the element type so entries come back as ResumeModel. A stored JSON
        // null gives null.
        return new Gson().fromJson(json, new TypeToken<List<ResumeModel>>() {}.getType());
    }
}
