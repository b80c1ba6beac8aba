/*
 * Builds the about panel: the layout is inflated, and its text and close button are filled with
 * strings looked up by their English text and given the game's font. A tap on the button removes
 * this fragment from its manager in one transaction.
 */
package org.telnorex.ihoops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.telnorex.ihoops.ui.Utils;

/**
 * The game's about text, shown inside the menu, with a button that closes it.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.about_fragment, container, false);

        TextView tv_about = (TextView) contentView.findViewById(R.id.tv_about);
        // The English sentence is the lookup key, so a language file without this entry shows the
        // English text unchanged.
        tv_about.setText(getLocalizationManager().getStringFor("Dan needs your help. Talk to him, choose your answers and get him out. Every choice counts."));
        Utils.setFont(getActivity(), tv_about);

        Button btn_close = (Button) contentView.findViewById(R.id.btn_close);
        btn_close.setText(getLocalizationManager().getStringFor("Close"));
        Utils.setFont(getActivity(), btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment removes only itself, so the host activity and any other fragments
                // it holds stay as they are.
                getFragmentManager().beginTransaction().remove(AboutFragment.this).commit();
            }
        });
        return contentView;
    }
}
