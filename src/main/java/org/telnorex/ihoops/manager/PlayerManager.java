package org.telnorex.ihoops.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.telnorex.ihoops.R;

/**
 * Background music and sound effects, each switched by its stored setting. Both settings default
 * to on and live in preferences of their own, so that StoryManager.clearHistory keeps them.
 */
public class PlayerManager {
    private static PlayerManager ourInstance = new PlayerManager();

    public static int EFFECT_MENU = R.raw.effect_menu;
    public static int EFFECT_SUGEEST_SELECT = R.raw.effect_suggest_select;

    private MediaPlayer bgPlayer;

    public static PlayerManager getInstance() {
        return ourInstance;
    }

    private PlayerManager() {
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("sound_settings", Context.MODE_PRIVATE);
    }

    public boolean bgSoundEnable(Context context) {
        return preferences(context).getBoolean("bgSound", true);
    }

    public void setBgSoundEnable(Context context, boolean enable) {
        preferences(context).edit().putBoolean("bgSound", enable).commit();
    }

    public boolean soundEffectEnable(Context context) {
        return preferences(context).getBoolean("soundEffect", true);
    }

    public void setSoundEffectEnable(Context context, boolean enable) {
        preferences(context).edit().putBoolean("soundEffect", enable).commit();
    }

    /**
     * Plays one of the EFFECT_ sounds once, only while effects are on.
     */
    public void playEffect(Context context, int effect) {
        if (soundEffectEnable(context)) {
            MediaPlayer player = MediaPlayer.create(context, effect);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
    }

    /**
     * Starts the looping background music, only while music is on; playing music goes on as it is.
     */
    public void playBgMusic(Context context) {
        if (bgSoundEnable(context) && bgPlayer == null) {
            bgPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.background_music);
            if (bgPlayer != null) {
                bgPlayer.setLooping(true);
                bgPlayer.start();
            }
        }
    }

    public void stopPlayBg() {
        if (bgPlayer != null) {
            bgPlayer.release();
            bgPlayer = null;
        }
    }
}
