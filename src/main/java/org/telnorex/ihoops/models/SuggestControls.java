/*
 * Row model for two reply choices, paired by index: title1 goes with clickListener1 and title2
 * with clickListener2. The class only stores these values; getView inflates
 * suggestion_controls_cell unattached, and putting the titles and listeners onto its views is left
 * to other code.
 */
package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telnorex.ihoops.R;

public class SuggestControls extends BaseObject {

    private String title1;
    private String title2;
    /**
     * A listener stays null until its setter is called; nothing here checks that a title has a
     * matching listener.
     */
    private View.OnClickListener clickListener1;
    private View.OnClickListener clickListener2;

    @Override
    public View getView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.suggestion_controls_cell, parent, false);
    }

    public View.OnClickListener getClickListener1() {
        return clickListener1;
    }

    public void setClickListener1(View.OnClickListener clickListener1) {
        this.clickListener1 = clickListener1;
    }

    public View.OnClickListener getClickListener2() {
        return clickListener2;
    }

    public void setClickListener2(View.OnClickListener clickListener2) {
        this.clickListener2 = clickListener2;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }
}
