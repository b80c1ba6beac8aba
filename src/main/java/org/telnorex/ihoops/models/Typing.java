package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telnorex.ihoops.R;

/**
 * The list item that shows Dan typing, in a TypingCell.
 */
public class Typing extends BaseObject {

    @Override
    public View getView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.typing_cell, parent, false);
    }
}
