// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

/** The id under which NotificationManager shows a notification. */
public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
