/*
 * Keeps one Volley queue for the app, made on the first sharedManger call with a disk cache and an
 * HttpURLConnection stack, and started at once. Requests go through that queue, and callers tag
 * them so that they can drop them later through getQueue().cancelAll.
 */
package org.telnorex.ihoops.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * The app's one Volley queue and its requests.
 */
public class ConnectionManager {
    private static ConnectionManager ourInstance;

    private RequestQueue queue;

    /**
     * Synchronized so that concurrent first calls make only one queue; the context is used only on
     * that first call.
     */
    public static synchronized ConnectionManager sharedManger(Context context) {
        if (ourInstance == null) {
            ourInstance = new ConnectionManager();
            // The disk cache sits in a "volley" folder under the app's cache directory.
            ourInstance.queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            ourInstance.queue.start();
        }
        return ourInstance;
    }

    private ConnectionManager() {
    }

    public RequestQueue getQueue() {
        return queue;
    }

    /**
     * Asks for the news item at url; queue.cancelAll(tag) drops the answer.
     */
    public void requestNews(String url, Object tag, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        // The caller's tag ties the request to its owner, so cancelling by that tag drops this
        // request along with the owner's others.
        request.setTag(tag);
        queue.add(request);
    }
}
