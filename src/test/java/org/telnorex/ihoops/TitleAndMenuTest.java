/*
 * Robolectric tests of the title screen and of the menu opened over MainActivity: the links it
 * starts, restart, language change, music and effect toggles, the video and the about page.
 * StoryManager's history is cleared before each test, and any live activity is destroyed after.
 * openMenu taps btn_menu and idles so the MenuFragment can be found, and idle and items are
 * borrowed from MainActivityTest.
 */
package org.telnorex.ihoops;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.manager.PlayerManager;
import org.telnorex.ihoops.manager.StoryManager;
import org.telnorex.ihoops.models.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telnorex.ihoops.MainActivityTest.idle;
import static org.telnorex.ihoops.MainActivityTest.items;

@RunWith(RobolectricTestRunner.class)
public class TitleAndMenuTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StoryManager.getInstance(app).clearHistory();
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private View openMenu() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_menu).performClick();
        // Idling lets the menu fragment be added before it is looked up.
        idle(1);
        return activity.getSupportFragmentManager().findFragmentByTag("MenuFragment").getView();
    }

    private static String label(View menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private Intent click(View menu, int id) {
        menu.findViewById(id).performClick();
        idle(1);
        // This is null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theTitleScreenOpensTheStory() {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        assertEquals("iHoops", ((TextView) title.findViewById(R.id.tv_title)).getText().toString());
        title.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
        assertTrue(title.isFinishing());
    }

    @Test
    public void theMenuItemsDoWhatTheySay() {
        View menu = openMenu();
        assertEquals("Start story over", label(menu, R.id.btn_restart));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fragment_content).getVisibility());

        // Rate opens this app's page in the store, and share sends a plain text with the studio
        // link.
        Intent rate = click(menu, R.id.btn_rate);
        assertEquals("market://details?id=org.telnorex.ihoops", rate.getDataString());
        Intent share = click(menu, R.id.btn_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("It's gonna be really scary http://studio.example", share.getStringExtra(Intent.EXTRA_TEXT));

        // One stored choice shows whether restart clears the story. Cancel keeps it; confirm
        // empties the suggestions, starts MainActivity again and finishes this one.
        StoryManager.getInstance(app).addSuggestion("Who are you?", "help");
        menu.findViewById(R.id.btn_restart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        idle(1);
        assertEquals(1, StoryManager.getInstance(app).suggestions().length());
        menu.findViewById(R.id.btn_restart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(0, StoryManager.getInstance(app).suggestions().length());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Close removes the menu fragment once the looper has run.
        menu.findViewById(R.id.btn_close).performClick();
        idle(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MenuFragment"));
    }

    @Test
    public void aChangeToRussianBringsTheTitleBackAndTheGameInRussian() {
        View menu = openMenu();
        StoryManager.getInstance(app).addSuggestion("Who are you?", "help");
        menu.findViewById(R.id.btn_lng).performClick();
        idle(1);
        // The language list is the first child of the content panel, and row 1 is Russian.
        ListView languages = (ListView) ((android.view.ViewGroup) menu.findViewById(R.id.fragment_content)).getChildAt(0);
        assertEquals("Русский", ((TextView) languages.getChildAt(1)).getText().toString());
        // performItemClick takes the row view, position 1 and id 1, as a tap on that row would.
        languages.performItemClick(languages.getChildAt(1), 1, 1);

        assertEquals("ru", LocalizationManager.getInstance(app).getCurrentLang());
        // The label in the still-open menu is already in Russian.
        assertEquals("Язык", label(menu, R.id.btn_lng));
        // Changing language drops the stored choice and sends the player back to the title screen.
        assertEquals(0, StoryManager.getInstance(app).suggestions().length());
        assertEquals(TitleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // A fresh MainActivity shows the menu button and the first line in Russian, so the
        // language choice outlives the activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Меню", label(controller.get().getWindow().getDecorView(), R.id.btn_menu));
        assertEquals("Соединение...", ((Message) items(controller.get()).get(0)).getText());
    }

    @Test
    public void theMusicPlaysWhileItIsOnAndTheTogglesAreStored() {
        // Gives every media source a 2000 ms length with no preparation delay, so the shadow
        // players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View menu = openMenu();
        assertTrue(bgPlayer().isPlaying());
        Button music = (Button) menu.findViewById(R.id.btn_music);
        // The button's current background drawable is kept to see it change with the toggle.
        Object on = music.getBackground().getCurrent();

        music.performClick();
        assertFalse(PlayerManager.getInstance().bgSoundEnable(app));
        // Turning music off stores false and drops the background player, leaving the field null.
        assertNull(bgPlayer());
        assertNotSame(on, music.getBackground().getCurrent());
        // Pause and resume do not bring the player back while music is off.
        controller.pause().resume();
        assertNull(bgPlayer());

        music.performClick();
        assertTrue(bgPlayer().isPlaying());
        // The effects toggle is stored on its own and leaves music on.
        menu.findViewById(R.id.btn_effects).performClick();
        assertFalse(PlayerManager.getInstance().soundEffectEnable(app));
        assertTrue(PlayerManager.getInstance().bgSoundEnable(app));
        controller.pause();
        // Pausing the screen drops the player even with music on.
        assertNull(bgPlayer());
    }

    private static MediaPlayer bgPlayer() {
        // Reads PlayerManager's private bgPlayer field; null means no background player exists.
        return ReflectionHelpers.getField(PlayerManager.getInstance(), "bgPlayer");
    }

    @Test
    public void theVideoPlaysAndClosesWhenItEnds() {
        // The intent started by btn_video is used to build VideoActivity.
        Intent video = click(openMenu(), R.id.btn_video);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        // The VideoView is taken as the first child of the content frame.
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("android.resource://org.telnorex.ihoops/" + R.raw.game_video, shadowOf(view).getVideoURIString());
        // Calling the completion listener as if the video had ended must finish the activity.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aboutShowsTheAboutTextAndCloses() {
        View menu = openMenu();
        menu.findViewById(R.id.btn_about).performClick();
        idle(1);
        View about = activity.getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
        // The about text starts with the story's opening line, and close removes the fragment.
        assertTrue(label(about, R.id.tv_about).startsWith("Dan needs your help."));
        about.findViewById(R.id.btn_close).performClick();
        idle(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AboutFragment"));
    }
}
