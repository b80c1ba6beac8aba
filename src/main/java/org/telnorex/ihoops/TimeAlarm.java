/*
 * Receives alarm broadcasts and turns them into notifications, dispatching on the string extra
 * "action". A schedule alarm posts a character-online notification that reopens MainActivity and
 * sends a local DELAY_DID_END broadcast. An offline alarm acts only while the story has no pending
 * block delay: it posts a plea chosen by the "times" extra and schedules the next offline alarm.
 * scheduleOfflineCalls maps times to a delay, registers a one-shot RTC_WAKEUP alarm back to this
 * receiver and records its request code with StoryManager.
 */
package org.telnorex.ihoops;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import java.util.Date;

import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.manager.StoryManager;

public class TimeAlarm extends BroadcastReceiver {

    /**
     * Values compared against the "action" string extra of incoming broadcasts.
     */
    public static String ACTION_SCHEDULE = "schedule";
    public static String ACTION_OFFLINE = "offline";

    @Override
    public void onReceive(Context context, Intent alarmIntent) {
        String action = alarmIntent.getStringExtra("action");

        // A broadcast without an action extra does nothing.
        if (action != null) {
            if (action.equals(ACTION_SCHEDULE)) {

                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this
                // target and refreshes its extras each time.
                PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                String name = LocalizationManager.getInstance(context).getStringFor("Dan");
                String online = LocalizationManager.getInstance(context).getStringFor("is online");

                String text ="[" + name + " "+ online + "]";

                NotificationCompat.Builder b = new NotificationCompat.Builder(context);
                // The later setDefaults call replaces the earlier one, so only the sound and
                // lights defaults take effect.
                b.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(text)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(contentIntent);

                // The id is the hash of the text, so a repeat of the same text replaces its
                // earlier notification instead of adding another.
                int id = text.hashCode();
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, b.build());

                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // get it.
                Intent delayDidEnd = new Intent("DELAY_DID_END");
                LocalBroadcastManager.getInstance(context).sendBroadcast(delayDidEnd);

            } else if (action.equals(ACTION_OFFLINE)) {

                // While a story block delay is still positive, nothing is posted and no further
                // alarm is set, which ends the offline chain.
                if (getStoryManager(context).getStoryBlockDelay() <= 0) {


                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String call;
                    // A missing extra counts as 0, the first plea.
                    int times = alarmIntent.getIntExtra("times", 0);
                    if (times == 0) {
                        call = LocalizationManager.getInstance(context).getStringFor("I’m desperate! Help me!");
                    } else if (times == 1) {
                        call = LocalizationManager.getInstance(context).getStringFor("Please don’t leave me!");
                    } else {
                        call = LocalizationManager.getInstance(context).getStringFor("Where are you? I need your help!");
                    }

                    String respond = LocalizationManager.getInstance(context).getStringFor("[Respond]");

                    NotificationCompat.Builder b = new NotificationCompat.Builder(context);
                    b.setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setWhen(System.currentTimeMillis())
                            .setShowWhen(true)
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle(call)
                            .setContentText(respond)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                            .setContentIntent(contentIntent);

                    int id = call.hashCode();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(id, b.build());

                    // Trace: times 0 schedules times 1 (12 hours), 1 schedules 2 (48 hours), 2
                    // schedules 3 (weekly), and 3 or more keeps its value, so the last plea
                    // repeats every week.
                    if (times > 2) {
                        scheduleOfflineCalls(context,times);
                    } else {
                        times ++;
                        scheduleOfflineCalls(context,times);
                    }
                }

            }
        }


    }

    public void scheduleOfflineCalls(Context context, int times) {
        // A negative times matches no branch and leaves hours at 0, so that alarm is due at once.
        int hours = 0;
        if (times == 0) {
            hours = 2;
        } else if (times == 1) {
            hours = 12;
        } else if (times == 2) {
            hours = 48;
        } else if (times > 2){
            hours  = 24 * 7;
        }

        // The product is int arithmetic: the weekly case is 168 * 3600000 = 604,800,000 ms, which
        // fits in an int before it is added to the current time.
        long timeInterval = new Date().getTime()+hours * 60 * 60 * 1000;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Truncating the current millis to int gives a request code that differs between calls, so
        // each alarm gets its own PendingIntent; the code is also recorded as a string with
        // StoryManager.
        int id = (int) System.currentTimeMillis();

        StoryManager.getInstance(context).addAlarm( id + "");


        Intent intentAlarm = new Intent(context, TimeAlarm.class);
        intentAlarm.putExtra("action", TimeAlarm.ACTION_OFFLINE);
        intentAlarm.putExtra("times", times);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // AlarmManager.set delivers once and wakes the device; from API 19 the system may defer
        // delivery.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInterval, pendingIntent);
    }

    protected StoryManager getStoryManager(Context context)
    {
        return StoryManager.getInstance(context);
    }

}
