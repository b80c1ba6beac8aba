/*
 * Renders a connectivity item as one bracketed status line in the cell's text view. initView must
 * run before init, because init writes to the text view that initView looks up. init casts the
 * item to Connectivity and uses isOnline to choose between the online and offline phrases.
 */
package org.telnorex.ihoops.models.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telnorex.ihoops.R;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.models.Connectivity;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemView;
import org.telnorex.ihoops.ui.Utils;

/**
 * Connectivity Cell
 */
public class ConnectivityCell extends RelativeLayout implements ItemView {

    private TextView textView;

    @SuppressWarnings("UnusedDeclaration")
    public ConnectivityCell(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ConnectivityCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ConnectivityCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        // If the inflated layout has no child with this id, findViewById returns null and the
        // later setText in init fails.
        textView = (TextView) findViewById(R.id.textView);
    }

    @Override
    public void init(Item item) {
        Connectivity connectivity = (Connectivity) item;
        // All three strings come from LocalizationManager on every bind, so a change in the
        // localized strings shows on the next bind.
        final String name = LocalizationManager.getInstance(getContext()).getStringFor("Dan");
        final String online = LocalizationManager.getInstance(getContext()).getStringFor("is online");
        final String offline = LocalizationManager.getInstance(getContext()).getStringFor("is offline");
        // With a localized name N and online phrase P, an online item shows "[N P]" and an offline
        // item shows the offline phrase in place of P.
        textView.setText("[" + name + " " + (connectivity.isOnline() ? online : offline) + "]");
        Utils.setFont(getContext(), textView);
    }

    /**
     * The cell keeps no per-position state, so the position is ignored.
     */
    @Override
    public void setPosition(int position) {

    }
}
