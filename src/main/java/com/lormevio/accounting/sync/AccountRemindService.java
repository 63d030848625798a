/*
 * Keeps one wake-up alarm per reminder of the current user and turns a fired alarm into a
 * notification. `updateReminds` reads the reminders on the worker thread and sets or cancels a
 * `PendingIntent` broadcast to this receiver for each one. The intent's extras carry the
 * notification id, title and text, so `onReceive` needs no database access.
 */
package com.lormevio.accounting.sync;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.utils.Logger;

/**
 * The current user's reminders on this device: {@link #updateReminds} gives each reminder that is on a daily alarm at
 * its time and takes the alarm of the others away; an alarm shows its reminder as a notification.
 */
public class AccountRemindService extends BroadcastReceiver {

    /**
     * Same id for creating the channel and for building the notification.
     */
    private static final String CHANNEL = "remind";
    private static final Logger LOGGER = new Logger("AccountRemindService");

    public static void updateReminds(final Context context) {
        final Context app = context.getApplicationContext();
        // Read on the calling thread, before the worker task runs.
        final String userId = JZApp.getCurrentUserId();
        JZApp.workerThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    for (Remind remind : DBHelper.getInstance(app).getRemindDao().queryForEq("cuserid", userId)) {
                        // The hash of the reminder id is both the notification id and the request
                        // code below, so each run finds the same `PendingIntent` for a reminder.
                        // `FLAG_UPDATE_CURRENT` swaps in the new name and memo.
                        Intent intent = new Intent(app, AccountRemindService.class)
                                .putExtra("id", remind.getRemindId().hashCode())
                                .putExtra("title", remind.getName()).putExtra("text", remind.getMemo());
                        PendingIntent alarm = PendingIntent.getBroadcast(app, remind.getRemindId().hashCode(), intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Otherwise the alarm is cancelled, which also removes one set by an
                        // earlier run.
                        if (remind.getState() == 1 && remind.getOperationType() != 2 && remind.getStartDate() != null) {
                            long at = remind.getStartDate().getTime();
                            long now = System.currentTimeMillis();
                            if (at < now) {
                                // Moves a past start forward by whole days to the next future time
                                // of day. For example, a start 3.5 days ago gives 3 + 1 = 4 days
                                // added, so the alarm lands half a day ahead.
                                at += ((now - at) / AlarmManager.INTERVAL_DAY + 1) * AlarmManager.INTERVAL_DAY;
                            }
                            alarms.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY, alarm);
                        } else {
                            alarms.cancel(alarm);
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop, so later reminders keep whatever alarms they
                    // had.
                    LOGGER.error("updating the reminders failed", e);
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Channels exist only from Android O on, and a notification there needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "记账提醒", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The reminder's hash id, or 0 if missing, so a reminder's new notification replaces its
        // previous one.
        NotificationManagerCompat.from(context).notify(intent.getIntExtra("id", 0),
                new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text"))
                        .setAutoCancel(true).build());
    }
}
