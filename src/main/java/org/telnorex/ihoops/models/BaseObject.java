package org.telnorex.ihoops.models;

import org.json.JSONObject;
import org.telnorex.ihoops.models.adapters.Item;

/**
 * The base of the models. Models read from the story data override deserialize to take their
 * fields from a block's JSON and call it through super first.
 */
public abstract class BaseObject extends Item {

    public void deserialize(JSONObject rawData) {
    }
}
