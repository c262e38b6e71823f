// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each push (see OneSignal.receive) in onStartCommand. The subclass decides in
 * onNotificationProcessing; when it returns false the push is shown as it is. displayNotification
 * shows the push through NotificationManager, changed by the given extender.
 */
public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static final String CHANNEL = "push";
    private static int lastId;

    private OSNotificationReceivedResult current;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JSONObject push;
        try {
            push = new JSONObject(intent.getStringExtra(OneSignal.EXTRA_PUSH));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        current = new OSNotificationReceivedResult();
        current.payload = OneSignal.payload(push);
        if (!onNotificationProcessing(current)) {
            displayNotification(new OverrideSettings());
        }
        if (OneSignal.receivedHandler != null) {
            OSNotification notification = new OSNotification();
            notification.payload = current.payload;
            OneSignal.receivedHandler.notificationReceived(notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification carries only the payload's title and body under a fixed system icon,
        // and bigPicture is ignored, unlike OneSignal, which also shows a push's big picture.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(current.payload.title)
                .setContentText(current.payload.body)
                .setAutoCancel(true);
        if (overrideSettings.extender != null) {
            builder.extend(overrideSettings.extender);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = ++lastId;
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
