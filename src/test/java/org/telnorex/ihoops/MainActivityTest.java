/*
 * Drives MainActivity under Robolectric through the story, moving the paused main looper's clock
 * forward so timed story steps run without real waiting. StoryManager is got by getInstance, and
 * its state is read and seeded alongside the activity; setUp clears its history and tearDown puts
 * Store's static paid flag back, so each test starts at the first block and unbought. Helpers open
 * the screen, read the chat list as text and tap reply buttons. TitleAndMenuTest reuses idle and
 * items.
 */
package org.telnorex.ihoops;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.telnorex.ihoops.manager.StoryManager;
import org.telnorex.ihoops.models.Connectivity;
import org.telnorex.ihoops.models.Message;
import org.telnorex.ihoops.models.SuggestControls;
import org.telnorex.ihoops.models.Typing;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemAdapter;
import org.telnorex.ihoops.models.cell.SuggestControlCell;

import java.time.Duration;
import java.util.List;

import billing.Store;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private StoryManager storyManager;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        storyManager = StoryManager.getInstance(app);
        // Without this, a story saved by an earlier test would be replayed when the screen opens.
        storyManager.clearHistory();
    }

    @After
    public void tearDown() {
        // theLimitGoesOnOnlyOnceTheGameIsBought sets this flag to true, and leaving it set would
        // make later tests start as bought.
        ReflectionHelpers.setStaticField(Store.class, "paid", false);
        // Else its receiver stays with the test run's LocalBroadcastManager.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // first story item is already in the list.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs each task that falls
        // due on the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<Item> items(MainActivity activity) {
        return ((ItemAdapter) ((ListView) activity.findViewById(R.id.list)).getAdapter()).getItems();
    }

    /** Dan's lines, the player's as "> line", Dan [on] or [off], other items by class. */
    static String chat(MainActivity activity) {
        StringBuilder chat = new StringBuilder();
        // A player message "Hi" becomes "> Hi" and a Typing item becomes "Typing". Each item ends
        // with a newline, so an empty list gives an empty string.
        for (Item item : items(activity)) {
            if (item instanceof Message) {
                chat.append(((Message) item).isMine() ? "> " : "").append(((Message) item).getText());
            } else if (item instanceof Connectivity) {
                chat.append(((Connectivity) item).isOnline() ? "[on]" : "[off]");
            } else {
                chat.append(item.getClass().getSimpleName());
            }
            chat.append('\n');
        }
        return chat.toString();
    }

    /** Taps answer 1 or 2 on the reply buttons shown in the list. */
    static void answer(MainActivity activity, int answer) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Only the children the ListView has laid out are searched, and the first
        // SuggestControlCell found is used. Any answer other than 1 taps button 2.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SuggestControlCell) {
                list.getChildAt(i).findViewById(answer == 1 ? R.id.btn_answer_1 : R.id.btn_answer_2).performClick();
                return;
            }
        }
        throw new AssertionError("no reply buttons in\n" + chat(activity));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void playsTheStoryWithTypingAndLines() {
        MainActivity activity = open();
        Message connecting = (Message) items(activity).get(0);
        assertTrue(connecting.isCentredText());
        idle(1);
        // After 1 second the list still holds only the connecting line; the Typing item comes at 3
        // seconds.
        assertEquals(1, items(activity).size());
        idle(2);
        assertTrue(items(activity).get(1) instanceof Typing);
        idle(1);
        // By 4 seconds Dan's three lines sit before a Typing item. Their paddings mark them as the
        // top, middle and bottom of one group.
        assertEquals("Connecting...\nHello?\nIs anybody there?\nPlease answer me!\nTyping\n", chat(activity));
        assertEquals(Message.PADDING_TYPE_TOP, ((Message) items(activity).get(1)).getPaddingType());
        assertEquals(Message.PADDING_TYPE_NONE, ((Message) items(activity).get(2)).getPaddingType());
        assertEquals(Message.PADDING_TYPE_BOTTOM, ((Message) items(activity).get(3)).getPaddingType());
        idle(2);
        // At 6 seconds a single line, padded on both sides as a group of one, is followed by the
        // two reply buttons.
        SuggestControls controls = (SuggestControls) items(activity).get(5);
        assertEquals(Message.PADDING_TYPE_BOTH, ((Message) items(activity).get(4)).getPaddingType());
        assertEquals("Of course I will help you", controls.getTitle1());
        assertEquals("Who are you?", controls.getTitle2());

        // Typing stops with the screen.
        controller.pause().stop().destroy();
        idle(1);
        // Duration.ZERO here means nothing is left queued on the main looper after destroy.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void eachChoiceLeadsItsOwnWayAndShapesLaterLines() {
        MainActivity activity = open();
        idle(10);
        answer(activity, 1);
        idle(5);
        // Choice 1 stores its title under the key "help". The closing lines of the two runs differ
        // by the choice made.
        assertEquals("Of course I will help you", storyManager.suggestions().optString("help"));
        assertTrue(chat(activity).endsWith("> Of course I will help you\nThank you! I knew someone would answer.\n"
                + "Someone is coming\nThanks for being with me. I have to hide now.\n[off]\n"));

        controller.pause().stop().destroy();
        // History is cleared again so the second run can take choice 2 from the start.
        storyManager.clearHistory();
        activity = open();
        idle(10);
        answer(activity, 2);
        idle(5);
        assertTrue(chat(activity).endsWith("> Who are you?\nMy name is Dan. That's all I know.\n"
                + "Someone is coming\nBelieve me or not, I have to hide now.\n[off]\n"));
    }

    @Test
    public void reopeningReplaysAtOnceAndWaitsOnTheRunningDelay() {
        MainActivity activity = open();
        idle(10);
        answer(activity, 1);
        idle(5);
        String chat = chat(activity);
        int alarmCount = alarms().getScheduledAlarms().size();
        controller.pause().stop().destroy();

        activity = open();
        // The whole chat is back before any idling, so reopening replays the saved lines at once
        // rather than retyping them.
        assertEquals(chat, chat(activity));
        idle(5);
        // Five seconds later nothing has been added, and the alarm count is unchanged. The story
        // is still waiting on the delay started before leaving, and no new one is scheduled.
        assertEquals(chat, chat(activity));
        assertEquals(alarmCount, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theDelayAlarmPostsDanOnlineAndTheStoryGoesOn() {
        MainActivity activity = open();
        idle(10);
        answer(activity, 2);
        idle(5);
        // Choice 2 ends in a delay kept as an ACTION_SCHEDULE alarm about a minute ahead. The
        // 59000 ms bound leaves slack for the time between scheduling and this check.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(TimeAlarm.ACTION_SCHEDULE, shadowOf(alarm.operation).getSavedIntent().getStringExtra("action"));
        assertTrue(alarm.triggerAtTime >= System.currentTimeMillis() + 59000);

        // Firing the alarm ends the delay at once. It posts the online notification, which opens
        // MainActivity, clears the pending block key and lets the open screen play on.
        alarms().fireAlarm(alarm);
        idle(5);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification online = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("[Dan is online]", shadowOf(online).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(online.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(storyManager.getNextStoryBlockKey());
        assertTrue(chat(activity), chat(activity).endsWith("[off]\n[on]\nI'm back. Are you still here?\nThere is a door and a corridor.\n"
                + "SuggestControls\n"));
    }

    @Test
    public void leavingSchedulesAReminderAndComingBackCancelsIt() {
        open();
        // Pausing records a reminder in the story's alarm list and schedules an ACTION_OFFLINE
        // alarm.
        controller.pause();
        assertEquals("4321", storyManager.alarms().optString(0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(TimeAlarm.ACTION_OFFLINE, shadowOf(alarm.operation).getSavedIntent().getStringExtra("action"));

        // Resuming empties the stored list and cancels the scheduled alarm.
        controller.resume();
        assertEquals(0, storyManager.alarms().length());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Opens the story with the first choice made and its delay over: it asks at the checkpoint. */
    private MainActivity openAtCheckpoint() {
        storyManager.addSuggestion("Who are you?", "help");
        storyManager.setStoryDelayed("hall");
        MainActivity activity = open();
        // Five seconds let the lines play up to the reply buttons.
        idle(5);
        return activity;
    }

    @Test
    public void theBadEndSharesBackToTheCheckpoint() {
        MainActivity activity = openAtCheckpoint();
        // Choice 2 at the checkpoint leads to the bad end, which shows the share dialog.
        // Cancelling it ends the chat on "[Signal lost]".
        answer(activity, 2);
        idle(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        dialog.cancel();
        idle(1);
        assertTrue(chat(activity).endsWith("[Signal lost]\n"));

        activity = openAtCheckpointAgain();
        // Sharing from the dialog shown on reopen rolls the story back. The suggestion made past
        // the checkpoint is dropped, the earlier one is kept, and the chat ends at the
        // checkpoint's question again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fb).performClick();
        idle(5);
        assertFalse(storyManager.suggestions().has("areyouhere"));
        assertTrue(storyManager.suggestions().has("help"));
        assertTrue(chat(activity).endsWith("There is a door and a corridor.\nSuggestControls\n"));
        assertFalse(chat(activity).contains("Open the door"));
    }

    private MainActivity openAtCheckpointAgain() {
        controller.pause().stop().destroy();
        // Clears the last dialog so the check below only sees one shown by the new screen.
        ShadowDialog.reset();
        MainActivity activity = open();
        idle(5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        return activity;
    }

    @Test
    public void theLimitGoesOnOnlyOnceTheGameIsBought() {
        storyManager.addSuggestion("Who are you?", "help");
        storyManager.setStoryDelayed("hall");
        // Seeds the state just after the corridor choice, where the story stops and shows the
        // offer dialog.
        storyManager.addSuggestion("Go down the corridor", "areyouhere");
        MainActivity activity = open();
        idle(5);
        SweetAlertDialog offer = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(chat(activity).endsWith("I can see a light on the left. I'm going there.\n"));

        // Confirming while not paid turns the alert into an error, and the story does not move on.
        offer.findViewById(R.id.confirm_button).performClick();
        idle(5);
        assertEquals(SweetAlertDialog.ERROR_TYPE, offer.getAlerType());
        assertFalse(storyManager.isAppActiviated(app));
        assertTrue(chat(activity).endsWith("I'm going there.\n"));

        controller.pause().stop().destroy();
        // Sets the static flag so the purchase succeeds; tearDown sets it back.
        ReflectionHelpers.setStaticField(Store.class, "paid", true);
        activity = open();
        idle(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle(5);
        assertTrue(storyManager.isAppActiviated(app));
        assertTrue(chat(activity).endsWith("I'm out! Thank you for staying with me.\n[The end]\n"));
    }
}
