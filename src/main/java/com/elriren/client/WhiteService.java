package com.elriren.client;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps the process in the foreground while a track is recorded. The maps start it when a
 * recording begins and stop it in onDestroy; AMapActivity cancels notification 1000 after a save.
 */
public class WhiteService extends Service {
    private static final int NOTIFICATION_ID = 1000;
    private static final String CHANNEL_ID = "track_record";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String appName = getString(getApplicationInfo().labelRes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(appName)
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
        // Not restarted after being killed: the recording that needed it is gone then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
