/*
 * Reads one story step from JSON: its text, type, key, the keys of the steps that follow, up to
 * two reply suggestions with their delays, and optional custom values and alternate suggestions.
 * deserialize fills the fields from rawData and the getters expose them; getView returns null, so
 * this model yields no row view of its own.
 */
package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class MessageBlock extends BaseObject {

    private String text;
    private String storyBlockKey;
    private String nextStoryBlockKey1;
    private String nextStoryBlockKey2;
    private String suggestion1;
    private String suggestion2;
    /**
     * mine is not read from JSON; it stays false until setMine is called.
     */
    private boolean mine;
    private int type;
    private JSONObject customKeyValue;
    private Suggestion alterSuggestions;
    private long nextStoryBlockDelay;
    private long suggestion1Delay;
    private long suggestion2Delay;

    public static int BLOCK_LIMIT = 0;
    public static int BLOCK_SIMPLE = 1;
    public static int BLOCK_SUGGESTION = 2;

    @Override
    public void deserialize(JSONObject rawData) {
        super.deserialize(rawData);
        // optInt gives 0 when "type" is missing, so such a block counts as BLOCK_LIMIT; optString
        // gives "" for any missing key.
        type = rawData.optInt("type");
        text = rawData.optString("storyBlock");
        suggestion1 = rawData.optString("suggestion1");
        suggestion2 = rawData.optString("suggestion2");
        suggestion1Delay = rawData.optLong("suggestion1Delay");
        suggestion2Delay = rawData.optLong("suggestion2Delay");
        storyBlockKey = rawData.optString("storyBlockKey");
        nextStoryBlockKey1 = rawData.optString("nextStoryBlockKey1");
        nextStoryBlockKey2 = rawData.optString("nextStoryBlockKey2");
        // For BLOCK_LIMIT and BLOCK_SIMPLE the single key "nextStoryBlockKey" replaces
        // nextStoryBlockKey1; for example {"type":1,"nextStoryBlockKey":"b7"} gives
        // nextStoryBlockKey1 "b7" and nextStoryBlockKey2 "".
        if(type == BLOCK_LIMIT || type == BLOCK_SIMPLE) {
            nextStoryBlockKey1 = rawData.optString("nextStoryBlockKey");
        }
        // customKeyValue is null when the key is absent or not an object; alterSuggestions is left
        // as it was unless "alternateSuggestions" is an object.
        customKeyValue = rawData.optJSONObject("customKeyValue");
        JSONObject alterSug = rawData.optJSONObject("alternateSuggestions");
        if(alterSug !=null) {
            alterSuggestions = new Suggestion();
            alterSuggestions.deserialize(alterSug);
        }
        // Assigned only when the key is present, so otherwise the delay keeps its prior value, 0
        // for a new block.
        if(rawData.has("nextStoryBlockDelay"))
        {
            nextStoryBlockDelay =  rawData.optLong("nextStoryBlockDelay");
        }
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        return null;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getStoryBlockKey() {
        return storyBlockKey;
    }

    public String getSuggestion2() {
        return suggestion2;
    }

    public String getSuggestion1() {
        return suggestion1;
    }

    public String getNextStoryBlockKey1() {
        return nextStoryBlockKey1;
    }

    public String getNextStoryBlockKey2() {
        return nextStoryBlockKey2;
    }

    public JSONObject getCustomKeyValue() {
        return customKeyValue;
    }

    public Suggestion getAlterSuggestions() {
        return alterSuggestions;
    }

    public long getNextStoryBlockDelay() {
        return nextStoryBlockDelay;
    }
    public long getSuggestion1Delay(){
        return suggestion1Delay;
    }

    public long getSuggestion2Delay(){
        return suggestion2Delay;
    }
}
