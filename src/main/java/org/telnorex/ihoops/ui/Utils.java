/*
 * Static helpers for the views: the game font, loaded from the assets once and cached in a static
 * field; opening a URL in a viewer; and writing a bitmap to a PNG file.
 */
package org.telnorex.ihoops.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    private static Typeface font;

    /**
     * The game's font, from the assets, loaded once.
     */
    private static Typeface getFont(Context context) {
        // Only the first caller's context loads the font, and later calls reuse it.
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/game_font.ttf");
        }
        return font;
    }

    public static void setFont(Context context, TextView textView) {
        textView.setTypeface(getFont(context));
    }

    public static void setItalicFont(Context context, TextView textView) {
        textView.setTypeface(getFont(context), Typeface.ITALIC);
    }

    public static void startBrowser(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Writes the bitmap as a PNG file at path.
     */
    public static void _saveBitmap(Context context, Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // The failure is only printed and not rethrown, so the caller cannot tell whether the
            // file was written.
            e.printStackTrace();
        }
    }
}
