/*
 * Dialog offering three share targets; every button dismisses the dialog first and then hands off
 * to another app. The Facebook button sends text straight to the official app when the package
 * manager finds it, or else opens the web sharer. The Instagram and Twitter buttons write a
 * bundled image to the root of external storage, make the file readable by other apps and pass it
 * as a file URI. When Instagram is not installed, a SweetAlert asks whether to open its store
 * page. Labels come from LocalizationManager for the dialog's context.
 */
package org.telnorex.ihoops;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.List;

import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.ui.Utils;

public class ShareDialog extends Dialog {

    /**
     * All three constructors pass straight to Dialog; the views are only built in onCreate.
     */
    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ShareDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView tv_title;
    private Button btn_fb;
    private Button btn_insta;
    private Button btn_twitter;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setCancelable(true);

        // Immersive sticky fullscreen keeps the system bars hidden while the dialog is up.
        this.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);

        // A transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.share_dialog);

        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_fb = (Button) findViewById(R.id.btn_fb);
        btn_insta = (Button) findViewById(R.id.btn_insta);
        btn_twitter = (Button) findViewById(R.id.btn_twitter);

        String title = LocalizationManager.getInstance(getContext()).getStringFor("To start from the last checkpoint, please share the app");

        tv_title.setText(title);

        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
                // Fixed message text followed by the store page link built from this app's package
                // name.
                String urlToShare = "It's gonna be really scary.\n http://play.google.com/store/apps/details?id="+ShareDialog.this.getContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                // See if official Facebook app is found
                boolean facebookAppFound = false;
                // Lists every activity that accepts a plain-text ACTION_SEND; the first whose
                // lowercased package starts with the official app's prefix is pinned through
                // setPackage and the loop stops.
                List<ResolveInfo> matches = ShareDialog.this.getContext().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // As fallback, launch sharer.php in a browser
                if (!facebookAppFound) {
                    // The whole message, newline included, is appended as the u parameter, and the
                    // share intent is replaced by a VIEW intent for that address.
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }

                // Either the pinned share intent or the browser intent is started from the
                // dialog's context.
                ShareDialog.this.getContext().startActivity(intent);
            }
        });

        btn_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
                shareToInstagram();
            }
        });

        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.this.dismiss();
                sendShareTwit();
            }
        });
    }

    public void shareToInstagram() {
        // A fixed name means each share overwrites the same file in the root of external storage.
        String fileName = "repost_share_insta.png";
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
        Utils._saveBitmap(this.getContext(), BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.object_share), file.getAbsolutePath());
        // File.setReadable exists from API 9. With ownerOnly false it makes the written file
        // readable by other apps, which open it through the file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            file.setReadable(true, false);
        }

        // The launch intent is only used to test whether the app is installed; null means it is
        // not.
        Intent intent = this.getContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            // The image is passed as a file URI, which depends on the world-readable flag set
            // above.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.setType("image/png");

            this.getContext().startActivity(shareIntent);
        } else {

            String attention = getLocalizationManager().getStringFor("Attention!");
            String noInstagramApp = getLocalizationManager().getStringFor("There is no instagram app. Do you want dowload it ?");
            String ok = getLocalizationManager().getStringFor("Yes");
            String no = getLocalizationManager().getStringFor("No");

            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE).
                    setTitleText(attention).
                    setContentText(noInstagramApp).
                    setConfirmText(ok).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Restores fullscreen on the share dialog's window, closes the alert, then
                    // opens the store page.
                    ShareDialog.this.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
                    sDialog.cancel();

                    Intent _intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required when startActivity is called from a Context that is not
                    // an Activity.
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                    ShareDialog.this.getContext().startActivity(_intent);

                }
            }).showCancelButton(true).setCancelText(no).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    ShareDialog.this.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
                    sweetAlertDialog.cancel();
                }
            });

            dialog.setContentView(R.layout.alert_dialog);
            dialog.show();
        }
    }

    private void sendShareTwit() {
        try {
            // The name carries whole seconds, so 1234567 ms gives repost_1234.png; two shares
            // within the same second write the same file.
            String fileName = "repost_" + (System.currentTimeMillis() / 1000) + ".png";
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
            Utils._saveBitmap(this.getContext(), BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.object_share_twitter), file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                file.setReadable(true, false);
            }

            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            // The text extra is empty, so the image alone carries the content.
            tweetIntent.putExtra(Intent.EXTRA_TEXT, "");
            tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            tweetIntent.setType("image/*");

            PackageManager pm = this.getContext().getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities that accept the default category;
            // the first whose class name contains "twitter" is targeted explicitly, otherwise a
            // chooser titled "Choose one" is shown.
            List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean resolved = false;
            for (ResolveInfo ri : lract) {
                if (ri.activityInfo.name.contains("twitter")) {
                    tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            this.getContext().startActivity(resolved ? tweetIntent : Intent.createChooser(tweetIntent, "Choose one"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the localization singleton from the dialog's context on every call.
     */
    protected LocalizationManager getLocalizationManager() {
        return LocalizationManager.getInstance(getContext());
    }
}
