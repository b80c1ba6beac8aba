/*
 * Holds an online flag for a chat row; getView inflates connectivity_cell without attaching it to
 * parent, so the caller adds the returned root itself.
 */
package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telnorex.ihoops.R;

public class Connectivity extends BaseObject {

    private boolean online;

    @Override
    public View getView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.connectivity_cell, parent, false);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
