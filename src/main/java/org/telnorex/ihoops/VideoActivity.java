/*
 * Plays a bundled raw video in a VideoView that fills the screen, and finishes the activity when
 * playback completes.
 */
package org.telnorex.ihoops;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the game's video full screen and closes when it ends.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // The android.resource URI names the raw resource by package and id, so the video is read
        // from the app's own resources.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.game_video));
        videoView.start();
    }
}
