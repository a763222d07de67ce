/*
 * Posts one notification under a fixed id, both when the service is started and when a bound
 * client calls LocalBinder.onNotify, and cancels it in onDestroy. A tap on it launches the
 * activity class named by the intent's "ClassName" extra.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.zalnotra.R;

/**
 * While the room's screen is in the background, a notification says the class goes on; a tap on
 * it brings the screen (the intent's "ClassName") back.
 */
public class MonitorService extends Service {
    /**
     * The fixed id makes each post replace the previous notification and lets onDestroy remove it.
     */
    static final int NOTIFICATION = 1005;

    public class LocalBinder extends Binder {
        public void onNotify(Intent intent, Activity activity) {
            notifyClass(intent, activity);
        }
    }

    private void notifyClass(Intent intent, Context context) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a notification needs a channel; calling this again with the same id does
            // not create a second channel.
            nm.createNotificationChannel(new NotificationChannel("tk_room", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(this, "tk_room");
        } else {
            b = new Notification.Builder(this);
        }
        Intent back = new Intent();
        String name = intent == null ? null : intent.getStringExtra("ClassName");
        if (name != null) {
            back.setClassName(this, name);
        }
        // NEW_TASK is needed to start an activity from outside an activity context. SINGLE_TOP
        // reuses the room screen if it is already on top instead of stacking a copy.
        back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        b.setSmallIcon(R.drawable.tk_logo).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.tk_in_class_background))
                .setContentIntent(PendingIntent.getActivity(this, 0, back, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        nm.notify(NOTIFICATION, b.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifyClass(intent, this);
        // Not sticky: if the system kills the service, it is not restarted just to redeliver a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION);
        super.onDestroy();
    }
}
