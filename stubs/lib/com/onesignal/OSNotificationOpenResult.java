// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

/** What the opened handler gets when a notification is tapped. */
public class OSNotificationOpenResult {
    public OSNotification notification;
}
