package org.telnorex.ihoops.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current language and its strings. The keys are the English texts; "<lang>_strings.json" in
 * the assets holds a language's text for each key, and a key it lacks stands for itself. The
 * language lives in preferences of its own, so that StoryManager.clearHistory keeps it.
 */
public class LocalizationManager {
    private static LocalizationManager ourInstance = new LocalizationManager();

    private Context context;
    private SharedPreferences preferences;
    private JSONObject strings;
    private String stringsLang;

    /**
     * Like StoryManager, every call rebinds the shared instance to the given context.
     */
    public static LocalizationManager getInstance(Context context) {
        ourInstance.context = context;
        ourInstance.preferences = context.getSharedPreferences("localization", Context.MODE_PRIVATE);
        return ourInstance;
    }

    private LocalizationManager() {
    }

    public String getCurrentLang() {
        return preferences.getString("lang", "en");
    }

    public void setCurrentLang(String lang) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lang", lang);
        editor.commit();
    }

    /**
     * Drops the loaded strings, so that the next lookup reads them afresh.
     */
    public void reset() {
        strings = null;
    }

    public String getStringFor(String key) {
        String lang = getCurrentLang();
        if (strings == null || !lang.equals(stringsLang)) {
            stringsLang = lang;
            try {
                InputStream is = context.getAssets().open(lang + "_strings.json");
                strings = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
                is.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                strings = new JSONObject();
            }
        }
        return strings.optString(key, key);
    }
}
