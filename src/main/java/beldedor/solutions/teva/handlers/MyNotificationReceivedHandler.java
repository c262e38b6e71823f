/*
 * Receives OneSignal notification-received callbacks and ignores them, since the method body is
 * empty.
 */
package beldedor.solutions.teva.handlers;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
    }
}
