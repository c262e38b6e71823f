/*
 * Shows the current event's notifications and lets users with role 1 or 4 post a new one. onCreate
 * sets up the list, toolbar and send button, then CallApi fetches the list asynchronously.
 * getNotificationsFromJson parses the reply and GenerateLayout attaches an adapter on the UI
 * thread. ShowDialog collects a title and text and posts them as a multipart form; on success it
 * calls CallApi again so the list is reloaded. Every request reads the token and event id from the
 * shared Almacen object. Every failure ends in a Utils alert, or in a login alert when the error
 * body contains the session-expired text.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.NotificationsAdapter;
import beldedor.solutions.teva.model.NotificationsModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity
{
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Almacen almacen;
    /**
     * Notifications from the latest load. The list is replaced whole on each successful parse, on
     * the OkHttp worker thread, one parse at a time.
     */
    private ArrayList<NotificationsModel> listNotifications;
    /**
     * The send form currently shown; a new Dialog is built on every press of the send button.
     */
    private Dialog customDialog;
    private ImageView sendButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications_activity);

        almacen = (Almacen) getApplication();

        rView = findViewById(R.id.rView);
        rView.setHasFixedSize(true);
        sendButton = findViewById(R.id.sendnoti);
        // A built-in platform icon tinted white. SRC_ATOP keeps the icon's shape and replaces only
        // its color.
        Drawable drawn = getDrawable(android.R.drawable.ic_popup_reminder);
        drawn.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        sendButton.setImageDrawable(drawn);
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowDialog();
            }
        });

        // Only roles 1 and 4 see the send button. Other users get GONE, so the button also takes
        // no layout space. getCurrentUser() must be non-null by this point.
        if(almacen.getCurrentUser().getRole() == 1 || almacen.getCurrentUser().getRole() == 4)
        {
            sendButton.setVisibility(View.VISIBLE);
        }
        else
        {
            sendButton.setVisibility(View.GONE);
        }

        // Vertical and not reversed, so the first entry of the response's "data" array is shown at
        // the top.
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.notifications));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Drawable drawn = getDrawable(android.R.drawable.ic_popup_reminder);
                drawn.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // First load. The send button works before this returns, and a successful send triggers
        // another load.
        CallApi();
    }

    /**
     * Builds and shows the send form; the POST is sent only from the OK button's handler.
     */
    private void ShowDialog()
    {
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps don't close it. Only Cancel, or OK with
        // both fields filled, dismisses it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.send_notification_layout);
        TextView title = customDialog.findViewById(R.id.questiontitle);
        title.setText(getString(R.string.sendnotification));
        Button okButton = customDialog.findViewById(R.id.okbutton);
        Button cancelButton = customDialog.findViewById(R.id.cancelbutton);
        final EditText notificationtitle = customDialog.findViewById(R.id.notificationtitle);
        final EditText notificationtext = customDialog.findViewById(R.id.notificationtext);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both fields must be non-empty, otherwise the click does nothing and the dialog
                // stays open. Text made only of spaces counts as non-empty and is sent.
                if(!notificationtitle.getText().toString().equalsIgnoreCase("") && !notificationtext.getText().toString().equalsIgnoreCase(""))
                {

                    // The dialog is dismissed before the request goes out. The outcome is then
                    // reported only through alerts or a list reload, and the typed text is not
                    // kept for a retry.
                    customDialog.dismiss();

                    // As with the GET, HttpUrl.parse returns null for a malformed URL resource and
                    // newBuilder() would then throw.
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendnotificationurl)).newBuilder();
                    OkHttpClient client = new OkHttpClient();
                    String url = urlBuilder.build().toString();

                    // Unlike the GET requests, device details go in the form body here; token and
                    // event id stay in the headers.
                    MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("title",notificationtitle.getText().toString())
                            .addFormDataPart("text",notificationtext.getText().toString())
                            .addFormDataPart("operatingsystem","Android")
                            .addFormDataPart("mobilemodel",Utils.getDeviceName())
                            .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                            .build();

                    Request request = new Request.Builder()
                            .addHeader("token",almacen.getToken())
                            .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                            .post(formBody)
                            .url(url)
                            .build();

                    // The callback arrives on a worker thread, while the dialog's views are no
                    // longer read after the form was built above.
                    client.newCall(request).enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NotificationsActivity.this,NotificationsActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException
                        {
                            // On success the body is not read, only closed; the status code
                            // decides.
                            if(response.isSuccessful())
                            {
                                response.close();
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Reloads the whole list so the new notification appears.
                                        // The old adapter stays in place until the fresh response
                                        // is parsed.
                                        CallApi();
                                    }
                                });
                            }
                            else
                            {
                                // Read once, only to look for the session-expired marker; its
                                // content is not shown to the user.
                                String mensaje = response.body().string();
                                if(mensaje.contains(getString(R.string.sessionexpired)))
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Utils.ShowAlertDialogLogin(NotificationsActivity.this,NotificationsActivity.this);
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NotificationsActivity.this,NotificationsActivity.this);
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * GET of the notification list with token, event id and device details as headers. It is
     * called at startup and after each successful send.
     */
    private void CallApi()
    {

        OkHttpClient cliente = new OkHttpClient();

        HttpUrl.Builder urlbuilder = HttpUrl.parse(getString(R.string.notificationsurl)).newBuilder();
        String url = urlbuilder.build().toString();

        Request rq = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // Both callbacks run on an OkHttp worker thread, so the alerts are posted to the UI
        // thread.
        cliente.newCall(rq).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NotificationsActivity.this,NotificationsActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // The body is read once and parsed on this worker thread; only setAdapter is
                    // posted to the main thread.
                    String responseString = response.body().string();
                    getNotificationsFromJson(responseString);
                }
                else
                {
                    String mensaje = response.body().string();

                    // Any non-success body containing the session-expired text leads to the login
                    // alert instead of the generic error.
                    if(mensaje.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(NotificationsActivity.this,NotificationsActivity.this);
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),NotificationsActivity.this,NotificationsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private synchronized void getNotificationsFromJson(String responseString)
    {
        listNotifications = new ArrayList<>();

        try
        {
            // Expects a top-level object with a "data" array. Anything else throws JSONException
            // into the catch below.
            JSONArray array = new JSONObject(responseString).getJSONArray("data");

            for(int i = 0 ;i<array.length();i++)
            {
                JSONObject jso = array.getJSONObject(i);

                NotificationsModel model = new NotificationsModel();

                // hora_envio must be a number that fits a long. A missing key or wrong type in any
                // entry aborts the whole parse.
                model.setHoraEnvio(jso.getLong("hora_envio"));
                model.setImagen(jso.getString("big_picture"));
                model.setTitulo(jso.getString("titulo"));
                model.setTexto(jso.getString("texto"));
                listNotifications.add(model);
            }

            // Inside the try, so after a JSONException no adapter is attached. The screen keeps
            // whatever it showed before, which is nothing on the first load.
            GenerateLayout();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void GenerateLayout()
    {
        // Built on the worker thread from the freshly parsed list; only attaching it needs the UI
        // thread.
        final NotificationsAdapter adapter = new NotificationsAdapter(listNotifications,almacen,NotificationsActivity.this);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Swapping in a new adapter redraws the whole list, which is how the reload after
                // a send refreshes it.
                rView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Drawable drawn = getDrawable(android.R.drawable.ic_popup_reminder);
        drawn.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }
}
