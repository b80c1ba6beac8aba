/*
 * Calls TimeAlarm.onReceive directly with hand-built intents and checks the notifications it posts
 * and the next alarm it schedules. The offline reminder repeats with a growing interval and a
 * capped count. It stays silent while a story delay is running.
 */
package org.telnorex.ihoops;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.telnorex.ihoops.manager.StoryManager;
import org.telnorex.ihoops.models.MessageBlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    private Application app;
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StoryManager.getInstance(app).clearHistory();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static Intent alarm(String action, int times) {
        // Builds the two extras TimeAlarm reads: the action, and the count passed as times.
        return new Intent().putExtra("action", action).putExtra("times", times);
    }

    @Test
    public void theOfflineAlarmCallsBackWithRisingIntervals() {
        String[] calls = {"I’m desperate! Help me!", "Please don’t leave me!", "Where are you? I need your help!",
                "Where are you? I need your help!"};
        long[] hours = {12, 48, 168, 168};
        for (int times = 0; times < 4; times++) {
            long now = System.currentTimeMillis();
            new TimeAlarm().onReceive(app, alarm(TimeAlarm.ACTION_OFFLINE, times));
            // Each call has its own notification, with the call's hash as id.
            Notification notification = notifications.getNotification(calls[times].hashCode());
            assertEquals(calls[times], shadowOf(notification).getContentTitle().toString());
            assertEquals("[Respond]", shadowOf(notification).getContentText().toString());

            // getNextScheduledAlarm removes the alarm it returns, so each round sees only the one
            // just scheduled.
            ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
            // The count goes up by one and stops at 3, so times 3 schedules times 3 again.
            assertEquals(Math.min(times + 1, 3), shadowOf(next.operation).getSavedIntent().getIntExtra("times", -1));
            // For times 2 the next alarm falls 168 hours, or 604,800,000 ms, after now, within one
            // second.
            assertTrue(Math.abs(next.triggerAtTime - now - hours[times] * 3600000L) < 1000);
        }
        // There are three, not four, because the last two calls share a text and so an id; the
        // fourth replaces the third.
        assertEquals(3, notifications.size());
        assertEquals(4, StoryManager.getInstance(app).alarms().length());
    }

    @Test
    public void noReminderWhileADelayRuns() {
        MessageBlock block = new MessageBlock();
        block.deserialize(StoryManager.getInstance(app).getStoryBlocks().optJSONObject("hall"));
        // Scheduling the hall block starts a delay and its alarm. Taking that alarm off the queue
        // leaves the empty check below to the reminder alone.
        StoryManager.getInstance(app).scheduleBlock(block);
        alarms.getNextScheduledAlarm();

        new TimeAlarm().onReceive(app, alarm(TimeAlarm.ACTION_OFFLINE, 0));
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
