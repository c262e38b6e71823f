// Stand-in for the OneSignal 3.x push service library (com.onesignal), which is not served: only the members this app calls.
package com.onesignal;

import org.json.JSONObject;

/** The content of a push. */
public class OSNotificationPayload {
    public String title;
    public String body;
    public String bigPicture;
    public JSONObject additionalData;
}
