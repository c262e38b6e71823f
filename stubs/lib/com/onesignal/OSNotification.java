// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
