// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

/** What NotificationExtenderService.onNotificationProcessing gets for an incoming push. */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
