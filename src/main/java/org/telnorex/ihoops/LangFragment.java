/*
 * Shows the language names from resources in a plain list. When a row is tapped, the language code
 * at the same index goes to the listener set through setmListener, which decides what to do with
 * it.
 */
package org.telnorex.ihoops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the languages the game ships and hands the one tapped to its listener.
 */
public class LangFragment extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void didSelect(String lng);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * The listener is expected before the first tap, since the click handler calls it directly.
     */
    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.lang_fragment, container, false);
        // The names and the codes pair by index.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code array is read again on each tap and indexed by the row position, so
                // both arrays must keep the same order and length; e.g. tapping the third row
                // sends the third code.
                mListener.didSelect(getResources().getStringArray(R.array.language_codes)[position]);
            }
        });
        return listView;
    }
}
