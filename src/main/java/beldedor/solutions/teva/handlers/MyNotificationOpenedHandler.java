/*
 * Routes a tap on a OneSignal notification to a screen. Without a token in Almacen it starts
 * SplashActivity. With a token it reads module, eid, idchat and image from the additional data.
 * Module "chat", in any letter case, opens ChatDetailActivity with those values. Any other module,
 * or a failed read, opens DialogActivity with the push title, body and big picture. Every launch
 * goes through the application context and is retried with FLAG_ACTIVITY_NEW_TASK if the first
 * start throws.
 */
package beldedor.solutions.teva.handlers;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.activities.DialogActivity;
import beldedor.solutions.teva.activities.SplashActivity;
import beldedor.solutions.teva.activities.modules.ChatDetailActivity;
import beldedor.solutions.teva.utils.Almacen;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Get custom datas from notification
        Almacen almacen = (Almacen) Almacen.getContext();
        if(almacen.getToken()!=null){
            JSONObject data = result.notification.payload.additionalData;
            String module=null;
            int idchat=0;
            int eid = 0;
            // If the "image" key is the one that fails, the chat screen receives the literal
            // string "null".
            String image="null";
            try {
                // The keys are read in order, so a missing one skips all that follow it. Any
                // failure clears module and falls through to the dialog branch, keeping earlier
                // values such as eid. A push without additional data reads nothing.
                if (data!=null) {
                    module = data.getString("module");
                    eid = data.getInt("eid");
                    idchat = data.getInt("idchat");
                    // The close happens during parsing, so it runs even when the later "image"
                    // read fails. It applies only when the push targets a different chat from the
                    // one almacen holds.
                    if(idchat!=almacen.getIdChat() && almacen.getChatDetailActivity()!=null){
                        almacen.getChatDetailActivity().closeActivity();
                    }
                    image = data.getString("image");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                module=null;
            }
            // A push without additional data opens nothing.
            if (data!=null) {
                // Determine what has to be shown: Chat or Dialog
                if(module!=null){
                    // Chat
                    if(module.equalsIgnoreCase("chat")){
                        final Intent intent = new Intent(Almacen.getContext(), ChatDetailActivity.class);
                        // The speaker name shown in the chat is taken from the push title.
                        String speakerName = result.notification.payload.title;

                        intent.putExtra("eid",eid);
                        intent.putExtra("idchat",idchat);
                        intent.putExtra("image",image);
                        intent.putExtra("speakerName",speakerName);
                        intent.putExtra("previous","chatlist");
                        try{
                            // The first attempt has no new-task flag. Starting an activity from a
                            // non-Activity context can throw, and the catch retries with
                            // FLAG_ACTIVITY_NEW_TASK added.
                            Almacen.getContext().startActivity(intent);
                        }catch(Exception e){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Almacen.getContext().startActivity(intent);
                        }
                    }else{
                        final Intent intent = new Intent(Almacen.getContext(), DialogActivity.class);
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing DialogActivity in the
                        // task to the front instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        String title = result.notification.payload.title;
                        String text = result.notification.payload.body;
                        String bigPicture = result.notification.payload.bigPicture;

                        intent.putExtra("title",title);
                        intent.putExtra("text",text);
                        // The big picture URL travels under the key "imagen", not "image".
                        intent.putExtra("imagen",bigPicture);


                        try{
                            Almacen.getContext().startActivity(intent);
                        }catch(Exception e){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Almacen.getContext().startActivity(intent);
                        }
                    }

                }else{
                    // Dialogo
                    // Show dialog from ANY screen
                    final Intent intent = new Intent(Almacen.getContext(), DialogActivity.class);
                    // This branch is reached when "module" is absent or when any key read fails.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    String title = result.notification.payload.title;
                    String text = result.notification.payload.body;
                    String bigPicture = result.notification.payload.bigPicture;

                    intent.putExtra("title",title);
                    intent.putExtra("text",text);
                    intent.putExtra("imagen",bigPicture);


                    try{
                        Almacen.getContext().startActivity(intent);
                    }catch(Exception e){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Almacen.getContext().startActivity(intent);
                    }
                }
            }
        }else{
            // No payload data is passed on, so the splash screen starts with no information about
            // the tapped push.
            Intent intent = new Intent(Almacen.getContext(),SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                Almacen.getContext().startActivity(intent);
            }catch(Exception e){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Almacen.getContext().startActivity(intent);
            }

        }
    }
}
