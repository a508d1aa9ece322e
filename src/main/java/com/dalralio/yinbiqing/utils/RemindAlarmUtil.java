/*
 * Schedules one repeating daily alarm per stored reminder time, each keyed by its list index as
 * the PendingIntent request code. RemindReceiver posts a notification when an alarm fires.
 * updateAllAlarm either re-arms what is stored or saves a new comma-joined list, cancels indexes
 * past its end, and arms each parsable entry for its next occurrence.
 */
package com.dalralio.yinbiqing.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dalralio.yinbiqing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Daily treatment reminders at the "HH:mm" times kept in the "remind" preferences. */
public class RemindAlarmUtil {
    private static final String PREFS = "remind", KEY = "times", CHANNEL = "remind";
    private final Context context;

    public RemindAlarmUtil(Context context) {
        this.context = context;
    }

    private List<String> stored(SharedPreferences sp) {
        String s = sp.getString(KEY, "");
        // An empty or missing value gives an empty list; otherwise the value is split on commas,
        // so entries must not contain commas.
        return s.isEmpty() ? new ArrayList<String>() : Arrays.asList(s.split(","));
    }

    private PendingIntent pending(int index) {
        // The same context, index and intent give a matching PendingIntent, so arming index i
        // again replaces its earlier alarm, and cancel(pending(i)) finds it.
        return PendingIntent.getBroadcast(context, index, new Intent(context, RemindReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** null re-arms the stored times; a list replaces them and is armed. */
    public void updateAllAlarm(List<String> times) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (times == null) {
            times = stored(sp);
        } else {
            int old = stored(sp).size();
            // Example: three stored times replaced by one cancel indexes 1 and 2; index 0 is
            // overwritten below.
            for (int i = times.size(); i < old; i++) am.cancel(pending(i));
            sp.edit().putString(KEY, TextUtils.join(",", times)).apply();
        }
        for (int i = 0; i < times.size(); i++) {
            // A missing minute part or a non-number throws, and that entry is not armed.
            // Out-of-range numbers do not throw, because the lenient Calendar rolls them over.
            String[] hm = times.get(i).trim().split(":");
            Calendar c = Calendar.getInstance();
            try {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
                c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
            } catch (RuntimeException e) {
                continue;
            }
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // A time already past today, or exactly now, moves to tomorrow: at 14:00, a 09:30
            // entry first fires tomorrow at 09:30.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);
            // RTC_WAKEUP wakes the device, and the system may deliver repeating alarms inexactly.
            am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending(i));
        }
    }

    public static class RemindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, "治疗提醒", NotificationManager.IMPORTANCE_DEFAULT));
                b = new Notification.Builder(context, CHANNEL);
            } else {
                b = new Notification.Builder(context);
            }
            b.setSmallIcon(R.drawable.tab_homepage).setContentTitle("治疗提醒")
                    .setContentText("该进行耳鸣治疗了").setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                b.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
            }
            // The fixed id 1001 means a new reminder replaces one that is still shown.
            nm.notify(1001, b.build());
        }
    }
}
