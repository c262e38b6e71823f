/*
 * Intercepts each incoming OneSignal push before display and decides whether and how to show it,
 * using the Almacen application object as shared state. With a token and the user in the chat
 * list, it only refreshes that list through getChats. With a token elsewhere, it reads idchat from
 * the payload and shows a chat notification unless the push belongs to the chat already open. In
 * that case it reloads the open chat screen instead. Without a token it shows a generic
 * new-message notification. Returning true tells OneSignal that this service has handled display,
 * so OneSignal does not show its own default notification.
 */
package beldedor.solutions.teva.handlers;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {
    private Almacen almacen;
    private int idChat;
    private boolean showNoti;
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // The application class must be Almacen, or this cast throws ClassCastException.
        almacen = (Almacen) getApplication();
        if(almacen.getToken()!=null){
            if(almacen.isUserInChatList()){
                // In this case no notification is displayed, although true is still returned.
                almacen.getChatsActivity().getChats();
            }else{
                Log.i("Sam","almacen.getToken no es nulo, en extenderService");
                String title = receivedResult.payload.title;
                JSONObject aditionalData = receivedResult.payload.additionalData;
                Log.i("Sam","AditionalData: "+aditionalData);
                Log.i("Sam","chat activo: "+almacen.getIdChat());
                try {
                    // If "idchat" or the additional data is missing, idChat keeps its previous
                    // value because it is a field, and that earlier value is then compared.
                    if(aditionalData!=null){
                        idChat=aditionalData.getInt("idchat");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("Sam","idChat en almacen: "+almacen.getIdChat());
                Log.i("Sam","idChat recibido en la noti: "+idChat);
                // The notification is shown unless the push targets the open chat. For example, if
                // chat 12 is open, a push with idchat 12 is hidden and the open chat is reloaded,
                // while idchat 7 is shown.
                showNoti = almacen.getIdChat()!=idChat;
                // An idChat of 0 forces display, even when almacen.getIdChat() is also 0.
                if(idChat==0){
                    showNoti=true;
                }
                if(showNoti){
                    Log.i("Sam","Mostramos la noti");
                    // Notificacion de chat
                    OverrideSettings overrideSettings = new OverrideSettings();
                    // The extender replaces the title with the push title and blanks the body
                    // text. It uses the chat drawable as the large icon and blue as the accent
                    // color.
                    overrideSettings.extender = new NotificationCompat.Extender() {
                        @Override
                        public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                            // Personalizar la noti
                            Log.i("Sam","Generamos noti");
                            builder.setLargeIcon(BitmapFactory.decodeResource(Almacen.getContext().getResources(), R.drawable.chat));
                            builder.setContentTitle(title);
                            builder.setContentText("");
                            return builder.setColor(Color.BLUE);
                        }
                    };

                    OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
                    Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
                    // The displayed id is recorded in almacen's list. The no-token branch below
                    // does not record it.
                    almacen.getNotificationIds().add(displayedResult.androidNotificationId);
                }else{
                    // The push is suppressed here, and the chat detail screen is reloaded only if
                    // one is registered in almacen.
                    if(almacen.getChatDetailActivity()!=null){
                        almacen.getChatDetailActivity().reload();
                    }
                }
            }
        }else{
            Log.i("Sam","almacen.getToken es nulo, en extenderService");
            // No hay token
            OverrideSettings overrideSettings = new OverrideSettings();
            overrideSettings.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    // Personalizar la noti
                    Log.i("Sam","Generamos noti");
                    builder.setLargeIcon(BitmapFactory.decodeResource(Almacen.getContext().getResources(), R.drawable.chat));
                    // In this branch the title comes from the newmessage string resource, so
                    // payload content is never shown.
                    builder.setContentTitle(getString(R.string.newmessage));
                    builder.setContentText("");
                    return builder.setColor(Color.BLUE);
                }
            };

            OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
            Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        }
        // Both branches return true, including the chat-list branch that displays nothing.
        return true;
    }
}
