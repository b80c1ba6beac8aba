/*
 * Checks the news dialog that the title screen fetches from a local HTTP server serving the
 * stubs/server/news directory. Tapping the dialog opens the news URL and closes it. The dialog
 * survives recreation, and once the server is stopped no dialog comes.
 */
package org.telnorex.ihoops;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;

import news.NewsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** Opens the title screen and gives the news answer up to five seconds to come. */
    private static NewsDialogFragment openTitle(FragmentActivity activity) throws InterruptedException {
        // The answer comes off the main thread, so each round idles the main looper to deliver it
        // and then sleeps. 100 rounds of 50 ms make up the limit, after which null is returned.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            NewsDialogFragment dialog = (NewsDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("NewsDialogFragment");
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void theTitleScreenShowsTheNewsOfTheStandIn() throws Exception {
        HttpServer server = NewsServer.start(Paths.get("stubs/server/news"), NewsServer.PORT);
        try {
            ActivityController<TitleActivity> controller = Robolectric.buildActivity(TitleActivity.class);
            NewsDialogFragment dialog = openTitle(controller.setup().get());
            NetworkImageView banner = (NetworkImageView) dialog.getView().findViewById(R.id.imageView);
            // The banner's image URL is read from its private mUrl field.
            assertEquals("http://localhost:8089/banner.png", ReflectionHelpers.getField(banner, "mUrl"));
            dialog.getView().performClick();
            Intent browser = shadowOf((Activity) controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(dialog.getNews().optString("url"), browser.getDataString());
            // The click dismisses the dialog; idling runs the dismissal, after which getDialog()
            // is null.
            shadowOf(getMainLooper()).idle();
            assertNull(dialog.getDialog());

            // Recreated, as on a rotation, the dialog keeps its news.
            controller = Robolectric.buildActivity(TitleActivity.class);
            openTitle(controller.setup().get());
            // The first call waits for the news, and the second finds the fragment restored on the
            // recreated activity.
            dialog = openTitle(controller.recreate().get());
            dialog.getView().findViewById(R.id.btn_close).performClick();
            shadowOf(getMainLooper()).idle();
            assertNull(dialog.getDialog());
        } finally {
            server.stop(0);
        }
        // With the server stopped no news arrives, so the poll runs out and gives null.
        assertNull(openTitle(Robolectric.buildActivity(TitleActivity.class).setup().get()));
    }
}
