package org.telnorex.ihoops;

import android.support.v4.app.Fragment;

import org.telnorex.ihoops.manager.LocalizationManager;

/**
 * The base of the game's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Resolved from the fragment's activity on each call, as ShareDialog does from its context.
     */
    protected LocalizationManager getLocalizationManager() {
        return LocalizationManager.getInstance(getActivity());
    }
}
