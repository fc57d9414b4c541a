/*
 * Posts a coaching notification when a scheduled alarm broadcast arrives, and schedules or cancels
 * those broadcasts through AlarmManager. activateAlarm hands AlarmManager a broadcast aimed back
 * at this receiver, carrying "time", "idNotif" and "userId" extras. When it fires, onReceive
 * checks that the alarm's day is today, wakes the screen briefly and posts an auto-cancelling
 * notification. Tapping the notification opens MTMainActivity with the user id, timestamp and
 * synced device count. desactivateAlarm cancels broadcasts whose request codes are built from an
 * alarm id and a day digit.
 */
package com.landato.wellnesscoach.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activities.MTMainActivity;
import com.landato.wellnesscoach.models.MTAlarm;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MTCoachingReceiver extends BroadcastReceiver {

    /**
     * Coaching notification
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception, including a NullPointerException when the intent carries no extras, ends
        // in the catch below and is only logged, so no notification is posted.
        try {

            // Read from the "devices_sync" shared preference and passed on unchanged to
            // MTMainActivity as "devicesCount".
            int devicesCount = MTUtils.getSharedPreferenceValueInt(context, "devices_sync");
            long timestamp = intent.getExtras().getLong("time");
            String userId = intent.getExtras().getString("userId");
            Date timestampDate = new Date(timestamp);

            // only notify for alarms scheduled today
            Date now = new Date();
            // Both instants are reduced to a day-month-year string, so the time of day is ignored;
            // an alarm delivered after midnight for the previous day yields a different string and
            // is dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String timestampDateStr = sdf.format(now);
            String extraDateStr = sdf.format(timestampDate);
            if (!extraDateStr.equals(timestampDateStr)) {
                return;
            }

            String msg = context.getResources().getString(R.string.notification_msg);

            // create notification
            Intent notificationIntent;
            notificationIntent = new Intent(context, MTMainActivity.class);
            // A millisecond-based action makes each intent differ under Intent.filterEquals, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
            // still-pending intent.
            notificationIntent.setAction(context.getPackageName() + System.currentTimeMillis());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra("userId", userId);
            notificationIntent.putExtra("timestamp", timestamp);
            notificationIntent.putExtra("devicesCount", devicesCount);

            // Request code 0 is shared by every notification; only the unique action above keeps
            // their PendingIntents apart.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            // The 5000 ms timeout releases the lock on its own, because there is no explicit
            // release call.
            wakeLock.acquire(5000);

            // Build the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText(msg);
            builder.setSmallIcon(R.drawable.icon);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            // notify the notification manager
            Random random = new Random(new Date().getTime());
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(random.nextInt(), notification);

        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
    }

    /**
     * Schedules a single exact-time, device-waking broadcast to this receiver; a null date or a
     * time already in the past schedules nothing.
     */
    public static void activateAlarm(Context context, Date dateAlarm, String userId) {

        if (dateAlarm == null) {
            return;
        }

        try {

            long dateAlarmLong = dateAlarm.getTime();

            // if alarm time already passed : return
            if(dateAlarmLong < System.currentTimeMillis()) {
                return;
            }

            // The id from MTUtils serves as both the PendingIntent request code and the "idNotif"
            // extra, so a later call with the same id and FLAG_UPDATE_CURRENT replaces the earlier
            // alarm's extras and time.
            int idNotifCoaching = MTUtils.getIdNotifCoaching(context);

            // get alarm manager
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // prepare pending intent
            Intent intent = new Intent(context, MTCoachingReceiver.class);
            intent.putExtra("time", dateAlarm.getTime());
            intent.putExtra("idNotif", idNotifCoaching);
            intent.putExtra("userId", userId);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, idNotifCoaching, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // set the alarm
            alarmMgr.set(AlarmManager.RTC_WAKEUP, dateAlarmLong, alarmIntent);

        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
    }

    /**
     * Cancels the broadcasts for one alarm, or for every alarm of the activity's current user when
     * alarm is null; cancellation matches on request code and target class, since extras are
     * ignored.
     */
    public static void desactivateAlarm(MTMainActivity activity, MTAlarm alarm) {

        if (alarm != null) {

            // for all days in week
            for (int day = 1; day <= 7; day++) {

                // prepare pending intents to cancel from manager
                int intIdAlarm = Integer.parseInt(String.valueOf(alarm.getIdAlarm()) + "" + String.valueOf(day));
                AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, intIdAlarm, new Intent(activity,
                        MTCoachingReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(pendingIntent);
            }

        } else {

            // A null or empty list from the DAO leaves nothing to cancel.
            ArrayList<MTAlarm> alarms = MTAlarmDAO.getAlarmsForUser(activity, activity.getUser());
            if (alarms != null && alarms.size() > 0) {
                for (MTAlarm lAlarm : alarms) {

                    // for all days in week
                    for (int day = 0; day <= 7; day++) {

                        // prepare pending intents to cancel from manager
                        int intIdAlarm = Integer.parseInt(String.valueOf(lAlarm.getIdAlarm()) + "" + String.valueOf(day));
                        AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, intIdAlarm, new Intent(
                                        activity, MTCoachingReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        alarmMgr.cancel(pendingIntent);
                    }
                }
            }
        }
    }
}
