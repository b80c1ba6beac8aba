package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A block's "alternateSuggestions", as MessageBlock deserializes them.
 */
public class Suggestion extends BaseObject {

    @Override
    public View getView(Context context, ViewGroup parent) {
        // Like MessageBlock, this model yields no list cell.
        return null;
    }
}
