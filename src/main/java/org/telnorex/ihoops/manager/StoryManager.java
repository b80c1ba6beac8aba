/*
 * Keeps the story state of a chat-style narrative in one shared instance: it loads the localized
 * story JSON from assets and caches it, and it stores the player's progress in one
 * SharedPreferences file. That progress covers chosen suggestions with their order indexes, custom
 * values, a checkpoint, delayed-block flags, the next scheduled block and activation. Suggestions
 * and their indexes are cached in memory after the first read, while the other values are read
 * from preferences on each call. Scheduling methods set AlarmManager broadcasts to TimeAlarm and
 * record the wake time and next block key for later reads. getInstance must run before any other
 * call, because it sets the context and preferences that every method uses.
 */
package org.telnorex.ihoops.manager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telnorex.ihoops.AnalyticsApplication;
import org.telnorex.ihoops.TimeAlarm;
import org.telnorex.ihoops.models.MessageBlock;

public class StoryManager {
    private static StoryManager ourInstance = new StoryManager();
    public static String CONNECTING_KEY = "connecting";
    public static String FINISH_NOW_KEY = "finishnow";
    public static String FINISH_NOW_KEY_1 = "finishnow1";
    public static String AGAIN_ME_KEY = "againme";

    public static String ARE_YOU_HERE_KEY = "areyouhere";
    public static String SAME_HALL_KEY = "samehall";
    public static String TURN_LEFT_KEY = "turnleft";
    public static String STORY_ENDING_KEY = "storyending1";
    public static String THE_BAD_END_KEY = "thebadend";
    private Context context;

    /**
     * Each call replaces the shared context and preferences, so the most recent caller's context
     * is the one used by later calls on any reference.
     */
    public static StoryManager getInstance(Context context) {
        ourInstance.context = context;
        ourInstance.preferences = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
        return ourInstance;
    }

    private StoryManager() {
    }

    private JSONObject story;
    private JSONObject suggesstions;
    private JSONObject suggestionIndexes;
    private SharedPreferences preferences;

    /**
     * Parses the asset once and caches it; a failed read or parse returns a fresh empty object
     * without caching it, so the next call tries the asset again.
     */
    public JSONObject getStory() {
        if (story != null) {
            return story;
        }

        AssetManager am = context.getAssets();
        InputStream is;
        byte[] buffer;
        try {
            // The asset name depends on the current language, so after a language change the cache
            // must be dropped (clearHistory does this) before the other file is read.
            String filename = LocalizationManager.getInstance(context).getCurrentLang() + "_object17Story.json";
            is = am.open(filename);
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected to arrive in one read.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();

            String text = new String(buffer);
            Log.v("TAG", "Text File: " + text);
            story = new JSONObject(text);
            return story;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public JSONObject getStoryBlocks() {
        // optJSONObject yields null when the "story" key is missing, so callers may get null here.
        return getStory().optJSONObject("story");
    }

    public String getStartingBlockKey() {
        if (getStory() == null) {
            Log.e("getStartingBlockKey", "story is null");
            return null;
        }

        // optString gives an empty string when "startingBlockKey" is absent.
        return getStory().optString("startingBlockKey");
    }

    public String getLastBlockKey() {
        return preferences.getString("lastBlockKey", "");
    }

    /**
     * Reads the stored map of block key to chosen suggestion text once and keeps it; malformed
     * stored JSON falls back to an empty map.
     */
    public JSONObject suggestions() {
        if (suggesstions != null) {
            return suggesstions;
        }

        String suggesstionStr = preferences.getString("suggestions", new JSONObject().toString());
        try {
            suggesstions = new JSONObject(suggesstionStr);
            return suggesstions;
        } catch (JSONException e) {
            e.printStackTrace();
            suggesstions = new JSONObject();
            return suggesstions;
        }
    }

    /**
     * The index is taken before the put, so it equals the number of entries already present: the
     * first suggestion gets 0 and the second gets 1. Re-adding an existing key with two entries
     * stored gives it index 2, because the length does not grow.
     */
    public void addSuggestion(String str, String blockKey) {
        try {
            addSuggestionIndexes(blockKey, suggestions().length());

            // The in-memory cache is changed first and then the whole map is written back, so the
            // cache and the preferences stay equal.
            suggestions().put(blockKey, str);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("suggestions", suggestions().toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeSuggestion(String blockKey) {
        suggestions().remove(blockKey);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("suggestions", suggestions().toString());
        editor.commit();
    }

    /**
     * Lazily loads the map of block key to its order index, which clearProgresFrom uses to find
     * later entries.
     */
    public JSONObject suggestionIndexes() {
        if (suggestionIndexes != null) {
            return suggestionIndexes;
        }

        String indexesStr = preferences.getString("suggestionIndexes", new JSONObject().toString());
        try {
            suggestionIndexes = new JSONObject(indexesStr);
            return suggestionIndexes;
        } catch (JSONException e) {
            e.printStackTrace();
            suggestionIndexes = new JSONObject();
            return suggestionIndexes;
        }
    }

    public void removeSuggestionIndex(String key) {
        suggestionIndexes().remove(key);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("suggestionIndexes", suggestionIndexes().toString());
        editor.commit();
    }


    public void addSuggestionIndexes(String blockKey, int index) {
        try {

            suggestionIndexes().put(blockKey, index);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("suggestionIndexes", suggestionIndexes().toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh list from the stored JSON array on every call; a parse failure returns
     * whatever was read before the error.
     */
    public List<String> getCustomValues() {
        List<String> values = new ArrayList<String>();

        String valuesStr = preferences.getString("my_custom_values", new JSONArray().toString());
        try {
            JSONArray valuesJs = new JSONArray(valuesStr);
            for (int i = 0; i < valuesJs.length(); i++) {
                String value = valuesJs.optString(i);
                values.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Appends only when the value is not already stored, so the list stays free of duplicates.
     */
    public void addCustomValue(String value) {
        if (!getCustomValues().contains(value)) {
            JSONArray array = new JSONArray();
            for (String lvalue : getCustomValues()) {
                array.put(lvalue);
            }
            array.put(value);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("my_custom_values", array.toString());
            editor.commit();
        }
    }

    /**
     * Drops every stored entry equal to the value; the value must be non-null, since equals is
     * called on it.
     */
    public void removeCustomValue(String value) {
        JSONArray array = new JSONArray();
        for (String lvalue : getCustomValues()) {
            if (!value.equals(lvalue)) {
                array.put(lvalue);
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("my_custom_values", array.toString());
        editor.commit();
    }

    public void clearCustomValues() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("my_custom_values");
        editor.commit();
    }

    /**
     * Only the AGAIN_ME_KEY and ARE_YOU_HERE_KEY blocks become checkpoints, and a later one
     * overwrites the earlier. The application must be an AnalyticsApplication, because it is cast
     * to reach the tracker.
     */
    public void setCheckPoint(MessageBlock block, Application application) {
        if (block.getStoryBlockKey().equals(StoryManager.AGAIN_ME_KEY) ||
                block.getStoryBlockKey().equals(StoryManager.ARE_YOU_HERE_KEY)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("checkPoint", block.getStoryBlockKey());
            editor.commit();

            // Google Analytics event
            Tracker tracker = ((AnalyticsApplication) application).getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Check Points")
                    .setAction("block " + block.getStoryBlockKey())
                    .build());
        }
    }

    /**
     * Nothing happens unless a checkpoint was saved and its key is still a block in the loaded
     * story.
     */
    public void clearProgressFromCheckPoint() {
        String checkPoint = preferences.getString("checkPoint", null);
        if (checkPoint != null) {
            if (getStoryBlocks().optJSONObject(checkPoint) != null) {
                MessageBlock nextBlock = new MessageBlock();
                nextBlock.deserialize(getStoryBlocks().optJSONObject(checkPoint));
                clearProgresFrom(nextBlock);
            }
        }
    }


    /**
     * Removes the suggestion of this block and of every block recorded at or after its index. For
     * example, with indexes {a:0, b:1, c:2}, clearing from b removes b and c. A block with no
     * index reads as 0, so all suggestions are removed.
     */
    public void clearProgresFrom(MessageBlock block) {

        int index = suggestionIndexes().optInt(block.getStoryBlockKey());

        // Keys are gathered first and removed afterwards, so the map is not changed while its key
        // iterator is in use.
        List<String> keys = new ArrayList<String>();
        Iterator<String> iterator = suggestionIndexes().keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int value = suggestionIndexes().optInt(key);
            if (value >= index) {
                keys.add(key);
            }
        }

        for (String key : keys) {
            removeSuggestion(key);
            removeSuggestionIndex(key);
        }
    }

    /**
     * Dropping the caches forces the story, suggestions and indexes to be reloaded on next access.
     * The clear wipes every key in the file, including custom values, alarms, delay flags and
     * activation flags.
     */
    public void clearHistory() {
        story = null;
        suggesstions = null;
        suggestionIndexes = null;

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public void scheduleBlock(MessageBlock block) {
        // The block delay is in seconds and is multiplied by 1000L as a long; a 30-second delay
        // gives now plus 30,000 ms.
        long timeInterval = new Date().getTime() + block.getNextStoryBlockDelay() * 1000L;
        AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // The current time cut down to an int serves as the request code, so alarms set at
        // different moments get separate PendingIntents and do not replace each other.
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra("action", TimeAlarm.ACTION_SCHEDULE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarms.set(AlarmManager.RTC_WAKEUP, timeInterval, pendingIntent);

        // store next block info
        SharedPreferences.Editor editor = preferences.edit();
        // Despite the key name, the stored value is the absolute wake-up time in epoch
        // milliseconds, not the delay.
        editor.putLong("nextStoryBlockDelay", timeInterval);
        editor.putString("nextStoryBlockKey", block.getNextStoryBlockKey1());
        editor.commit();

        // The block is flagged as delayed so isStoryBlockDelayed reports true for it from now on.
        setStoryDelayed(block.getStoryBlockKey());
    }

    /**
     * Same as scheduleBlock, but the caller supplies the delay in seconds and the next block key
     * instead of reading them from the block.
     */
    public void schedule(MessageBlock block, long delay, String nextBlockKey) {
        long timeInterval = new Date().getTime() + delay * 1000;
        AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra("action", TimeAlarm.ACTION_SCHEDULE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarms.set(AlarmManager.RTC_WAKEUP, timeInterval, pendingIntent);

        // store next block info
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("nextStoryBlockDelay", timeInterval);
        editor.putString("nextStoryBlockKey", nextBlockKey);
        editor.commit();

        setStoryDelayed(block.getStoryBlockKey());
    }

    public void scheduleOfflineCalls() {
        // Two hours ahead: 2 × 3600 × 1000 = 7,200,000 ms.
        long timeInterval = new Date().getTime() + 2 * 3600 * 1000;
        AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // The request code is fixed, so with FLAG_UPDATE_CURRENT a new call updates the same
        // PendingIntent rather than adding another alarm.
        int id = 4321;
        // The id is stored as the string "4321"; addAlarm does not check for duplicates, so each
        // call adds another entry.
        getInstance(context).addAlarm(id + "");

        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra("action", TimeAlarm.ACTION_OFFLINE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarms.set(AlarmManager.RTC_WAKEUP, timeInterval, pendingIntent);
    }


    /**
     * Unlike suggestions, the alarm ids are read from preferences on every call and are not
     * cached.
     */
    public JSONArray alarms() {
        JSONArray array;
        try {
            array = new JSONArray(preferences.getString("alarms", new JSONArray().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    public void addAlarm(String id) {
        JSONArray array = alarms();
        array.put(id);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alarms", array.toString());
        editor.commit();
    }

    public void clearAlarms() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("alarms", new JSONArray().toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is scheduled or after cancelBlockDelay has run.
     */
    public String getNextStoryBlockKey() {
        return preferences.getString("nextStoryBlockKey", null);
    }

    public long getStoryBlockDelay() {
        // Returns 0 when no block is scheduled, which callers can use as a "nothing pending"
        // value.
        return preferences.getLong("nextStoryBlockDelay", 0);
    }

    /**
     * Missing preferences or malformed JSON count as no flags, and optBoolean gives false for an
     * unknown key.
     */
    public boolean isStoryBlockDelayed(String blockKey) {
        String str = preferences.getString("delayedBlocks", null);

        JSONObject jsonObject;
        if (str == null) {
            jsonObject = new JSONObject();
        } else {
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        }

        return jsonObject.optBoolean(blockKey);
    }

    public void setStoryDelayed(String blockKey) {
        try {
            String str = preferences.getString("delayedBlocks", null);
            JSONObject jsonObject;
            if (str == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(str);
            }
            jsonObject.put(blockKey, true);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("delayedBlocks", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an explicit false rather than removing the key; isStoryBlockDelayed reads both the
     * same way.
     */
    public void setStoryNoTDelayed(String blockKey) {
        try {
            String str = preferences.getString("delayedBlocks", null);
            JSONObject jsonObject;
            if (str == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(str);
            }
            jsonObject.put(blockKey, false);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("delayedBlocks", jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelBlockDelay() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("nextStoryBlockDelay", 0);
        // Passing null to putString removes the key, so getNextStoryBlockKey returns null
        // afterwards.
        editor.putString("nextStoryBlockKey", null);
        editor.commit();
    }

    /**
     * The flag is read under the hash of the device id when one is produced, and under "activated"
     * otherwise or when any exception is thrown.
     */
    public boolean isAppActiviated(Context context) {
        boolean appPurchased;
        try {
            String uid = DeviceInfo.getDeviceId(context);
            String hash = DeviceInfo.md5(uid);
            if (hash != null) {
                appPurchased = preferences.getBoolean(hash, false);
            } else {
                appPurchased = preferences.getBoolean("activated", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            appPurchased = preferences.getBoolean("activated", false);
        }

        return appPurchased;
    }

    public void activateApp(boolean activated) {
        try {
            String uid = DeviceInfo.getDeviceId(context);
            String hash = DeviceInfo.md5(uid);
            // When a hash is available, only a true value is written, so passing false leaves the
            // hashed flag as it was.
            if (hash != null) {
                if (activated) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(hash, activated);
                    editor.commit();
                }
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("activated", activated);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("activated", activated);
            editor.commit();
        }
    }
}
