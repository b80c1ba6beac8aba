/*
 * Checks where each share button of ShareDialog sends the user, once with no matching app
 * installed and once with one registered in Robolectric's package manager. share() shows the
 * dialog, taps a button and returns the intent the host activity started. install() adds an
 * activity with an intent filter so a lookup by action and type can find it.
 */
package org.telnorex.ihoops;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // A plain Activity is enough to host the dialog and record the intents it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packages = shadowOf(activity.getPackageManager());
    }

    /** Shows the dialog and taps one of its buttons: the intent that it starts. */
    private Intent share(int button) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show();
        assertEquals("To start from the last checkpoint, please share the app",
                ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // This is null when the button started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName, String activityName, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, activityName);
        packages.addActivityIfNotPresent(component);
        // The filter matches the given action and MIME type. CATEGORY_DEFAULT is needed because
        // implicit intents only resolve to activities that declare it.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void facebookSharesThroughItsAppElseItsSharerPage() throws Exception {
        // With no app in that package, the btn_fb button opens the sharer page in a viewer.
        Intent browser = share(R.id.btn_fb);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=It's gonna be"));

        // Once an activity in that package accepts ACTION_SEND for text/plain, the share goes to
        // it. Its EXTRA_TEXT ends with this app's store link.
        install("com.facebook.katana", "com.facebook.katana.Share", Intent.ACTION_SEND, "text/plain");
        Intent app = share(R.id.btn_fb);
        assertEquals("com.facebook.katana", app.getPackage());
        assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=org.telnorex.ihoops"));
    }

    @Test
    public void instagramSharesTheImageElseOffersTheStore() throws Exception {
        // With nothing installed, the btn_insta button starts nothing and offers that app's store
        // page instead.
        assertNull(share(R.id.btn_insta));
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.confirm_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(activity).getNextStartedActivity().getData());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        packages.addActivityIfNotPresent(instagram);
        // A launcher entry in that package is enough for this button to share through the app.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(instagram, launcher);
        Intent app = share(R.id.btn_insta);
        assertEquals("com.instagram.android", app.getPackage());
        assertEquals("image/png", app.getType());
        File image = new File(Environment.getExternalStorageDirectory(), "repost_share_insta.png");
        assertEquals(Uri.fromFile(image), app.getParcelableExtra(Intent.EXTRA_STREAM));
        // The image is written to external storage before the share, so the file must be
        // non-empty.
        assertTrue(image.length() > 0);
    }

    @Test
    public void twitterSharesTheImageThroughItsAppElseAChooser() throws Exception {
        // With no app in that package, the btn_twitter button wraps an image send in a chooser.
        Intent chooser = share(R.id.btn_twitter);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        install("com.twitter.android", "com.twitter.composer.twitterShare", Intent.ACTION_SEND, "image/*");
        Intent app = share(R.id.btn_twitter);
        assertEquals("com.twitter.composer.twitterShare", app.getComponent().getClassName());
    }
}
