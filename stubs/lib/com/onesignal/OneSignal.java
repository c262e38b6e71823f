// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Registration and delivery. A push is a JSON object {"title","body","bigPicture","additionalData":{...}}:
 * receive hands it to the app's NotificationExtenderService (the service declared for the action
 * "com.onesignal.NotificationExtender"), and open passes it to the opened handler, as a tap on the
 * notification does.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.receivedHandler = handler;
            return this;
        }

        /** Notifications are always shown, also while the app is in front, which is what Notification asks. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            OneSignal.openedHandler = openedHandler;
            OneSignal.receivedHandler = receivedHandler;
        }
    }

    static final String ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_PUSH = "push";

    private static Context context;
    private static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context ctx) {
        context = ctx.getApplicationContext();
        return new Builder();
    }

    /** Answers on the main thread with this install's player id (made once, then kept) and no registration id. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        SharedPreferences prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", id).apply();
        }
        final String playerId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, null);
            }
        });
    }

    /** Delivers a push to the app's extender service. */
    public static void receive(Context ctx, JSONObject push) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(EXTRA_PUSH, push.toString());
        ctx.startService(intent);
    }

    /** What a tap on the notification of this push does: the opened handler gets it. */
    public static void open(JSONObject push) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload(push);
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    static OSNotificationPayload payload(JSONObject push) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = push.optString("title", null);
        payload.body = push.optString("body", null);
        payload.bigPicture = push.optString("bigPicture", null);
        payload.additionalData = push.optJSONObject("additionalData");
        return payload;
    }
}
