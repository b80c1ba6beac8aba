/*
 * Shows one news item as a banner dialog. The caller passes the item as a JSON object through
 * setNews before the dialog is shown; onCreateView restores it from saved state when the fragment
 * is recreated, inflates the view and then calls init, which wires the close button and loads the
 * "banner" image through a Volley ImageLoader. A tap anywhere on the content opens the item's
 * "url" in a browser and dismisses the dialog.
 */
package org.telnorex.ihoops;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.telnorex.ihoops.manager.BitmapCache;
import org.telnorex.ihoops.manager.ConnectionManager;
import org.telnorex.ihoops.ui.Utils;

public class NewsDialogFragment extends DialogFragment {

    private View contentView;

    private Button btn_close;
    private  NetworkImageView imageView;
    /**
     * setNews must be called before the dialog is first shown. A dialog that the system recreates
     * gets its news back from its saved state.
     */
    private JSONObject news;

    public NewsDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On recreation the news comes back as the string saved in onSaveInstanceState; a parse
        // failure only prints the trace and leaves news as it was.
        if (savedInstanceState != null) {
            try {
                news = new JSONObject(savedInstanceState.getString("news"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The no-title feature is requested before the content view is returned, so the dialog
        // shows without a title bar; touching outside cancels it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);

        contentView = inflater.inflate(R.layout.news_dialog, container, false);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optString yields an empty string when "url" is absent.
                Utils.startBrowser(news.optString("url"), NewsDialogFragment.this.getActivity());
                NewsDialogFragment.this.dismiss();
            }
        });

        btn_close = (Button) contentView.findViewById(R.id.btn_close);

        imageView = (NetworkImageView) contentView.findViewById(R.id.imageView);

        init();

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON text so onCreateView can parse it back into an object.
        outState.putString("news", news.toString());
    }

    public JSONObject getNews() {
        return this.news;
    }
    public void setNews(JSONObject news) {
        this.news = news;
    }

    /**
     * Needs btn_close and imageView already assigned, which onCreateView does before calling it.
     */
    public void init() {

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        String imageUrl = news.optString("banner");

        // A new ImageLoader with its own BitmapCache is built on each call, while the request
        // queue is the one shared through ConnectionManager.
        imageView.setImageUrl(imageUrl, new ImageLoader(ConnectionManager.sharedManger(this.getActivity()).getQueue(), new BitmapCache(1)));



    }
}
