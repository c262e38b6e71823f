/*
 * Scans QR codes with the camera, posts each decoded token with an entry or exit action and the
 * current event id to a server, and shows the outcome. onCreate reads the action from the intent
 * extras and starts the camera if permission is already held. The scanner calls handleResult with
 * each decoded code, which plays a beep and calls sendQr. The asynchronous response is switched on
 * its "code" field and handed back to the UI thread, either as an alert or as a full-screen result
 * dialog. The pending and userNotFound flags are set just before ShowResultDialog reads them, and
 * are cleared at the start of every sendQr and in onPause.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.zxing.Result;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Assistant;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private Button backButton;
    private Bundle bundle;
    private RelativeLayout fondo;
    private Almacen almacen;
    private ActionBar actionBar;
    /**
     * Mode taken from the intent: 0 is sent as "ENTRADA", 1 as "SALIDA", and any other value as an
     * empty string.
     */
    private int action;
    private Dialog customDialog;
    /**
     * Set only for response code 0, on the UI thread, just before ShowResultDialog; the dialog
     * swaps in the package-pending text and clears the flag itself.
     */
    private boolean pending = false;
    /**
     * Set only for response code 5; unlike pending, the dialog does not clear it, so it lasts
     * until the next sendQr or onPause.
     */
    private boolean userNotFound = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_layout);

        scannerView = findViewById(R.id.scanview);
        backButton = findViewById(R.id.backbutton);
        bundle = getIntent().getExtras();
        fondo = findViewById(R.id.fondo);
        almacen = (Almacen) getApplication();

        //Aplicando colores al layout
        fondo.setBackgroundColor(Color.parseColor(almacen.getColor()));


        // Bundle.getInt returns 0 for a missing key, so a launch without "action" behaves as
        // entry.
        action = bundle.getInt("action");


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // When permission is missing, the check itself requests it and the camera is started from
        // onRequestPermissionsResult instead; onResume also starts it on every resume.
        if (isCameraPermissionGranted()) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }

        //El boton de regreso
        backButton.setText(getString(R.string.back));
        backButton.setTextColor(getColor(R.color.white));
        backButton.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));


        //La tool bar
        final Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.qr));


        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        setSupportActionBar(toolbar);

        // The default title is hidden because the toolbar_title TextView inside the custom toolbar
        // already shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.actionBar = getSupportActionBar();


    }


    /**
     * Called by ZXingScannerView with each decoded code. Every path below that resumes scanning
     * calls setResultHandler and startCamera again before the next code can be read.
     */
    @Override
    public void handleResult(Result rawResult) {

        // The beep plays as soon as a code is read, before the action is mapped or any network
        // check is made; its player is released once the beep ends.
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();

        String qrToken;
        String actionString = "";


        // Example: action 1 gives "SALIDA"; action 7 leaves actionString empty, and the empty
        // value is still posted and later treated as exit by ShowResultDialog.
        switch (action) {

            case 0:

                actionString = "ENTRADA";
                break;
            case 1:
                actionString = "SALIDA";
                break;

            default:
                break;
        }

        qrToken = rawResult.getText();
        // Offline, nothing is sent: a toast is shown and the camera restarts so the same code can
        // be scanned again.
        if (Utils.isInternetAvailable(this)) {

            // The user token and event id come from the application-wide Almacen, not from the
            // scanned code.
            sendQr(qrToken, actionString, almacen.getToken(), almacen.getEvento().getId());

        } else {

            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }


    /**
     * Posts one scan to the server and maps the reply to UI. The flags are reset first so a
     * previous scan's state cannot change this scan's dialog.
     */
    private void sendQr(final String qrToken, final String actionString, final String token, int eid) {

        pending = false;
        userNotFound = false;
        OkHttpClient client = new OkHttpClient();
        // The builder adds no path or query parts, so the request URL is the string resource as
        // parsed by HttpUrl.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendqrurl2)).newBuilder();
        String url = urlBuilder.build().toString();
        // Multipart form carrying the action, the raw QR text, the event id and device details;
        // the user token travels separately in the "usertoken" header.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("action", actionString)
                .addFormDataPart("qrtoken", qrToken)
                .addFormDataPart("eid", String.valueOf(eid))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();



        // Create a request and add header
        Request request = new Request.Builder()
                .addHeader("usertoken", token)
                .post(requestBody)
                .url(url)
                .build();

        //Ejecucion de la llamada.
        client.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp background thread, so the dialog is posted to the UI thread. This
            // path does not restart the camera.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ScanActivity.this, ScanActivity.this);
                    }
                });
            }

            // Also runs off the UI thread, so every branch wraps its UI work in runOnUiThread. The
            // body is read once into responseString, which later branches reuse for alerts and
            // attendee parsing.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String responseString = response.body().string();

                JSONObject responseJSON = null;
                // -1 is a sentinel meaning no usable code. Example: a body of plain text throws
                // JSONException, responseCode stays -1, and the switch's default shows the generic
                // error and restarts the camera.
                int responseCode = -1;
                try {
                    responseJSON = new JSONObject(responseString);
                    responseCode = responseJSON.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    // Codes handled: 0 pending package, 1 login needed, 2 already scanned, 3 and
                    // 10 attendee data, 4 server message, 5 user not found, 6 scan error; anything
                    // else is a generic request error.
                    switch (responseCode) {
                        //Paquete pendiente
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The flag is set inside the same UI-thread runnable that
                                    // opens the dialog, so it is in place when ShowResultDialog
                                    // reads it.
                                    pending = true;
                                    ShowResultDialog(null, actionString, false);
                                }
                            });

                            break;

                        // Code 1 only shows the login alert from Utils; it does not restart the
                        // camera.
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialogLogin(ScanActivity.this, ScanActivity.this);
                                }
                            });
                            break;

                        // Passing isScanned true makes the dialog pick the already-in or
                        // already-out text from the action.
                        case 2:
                            //El Qr ya fue scaneado
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowResultDialog(null, actionString, true);
                                }
                            });
                            break;

                        // The attendee fields are read from the top level of the same response
                        // object that holds "code". If any field is missing, the JSONException is
                        // only logged and no dialog appears.
                        case 3:
                            try {


                                JSONObject attendee = new JSONObject(responseString);
                                // Built on the background thread and declared final so the UI
                                // runnable can capture it.
                                final Assistant assistant = new Assistant();
                                assistant.setName(attendee.getString("name"));
                                assistant.setVip(attendee.getBoolean("vip"));
                                assistant.setRole(attendee.getInt("role"));
                                assistant.setTickets(attendee.getInt("ticket"));
                                assistant.setRemain(attendee.getInt("remains"));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ShowResultDialog(assistant, actionString, false);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                            //Codigo de exito User info
                            break;

                        // The whole raw response body is shown as the alert text, and scanning
                        // resumes at once without waiting for the alert.
                        case 4:


                            //Mostrar la respuesta del servidor
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utils.ShowAlertDialog(responseString, ScanActivity.this);
                                    scannerView.setResultHandler(ScanActivity.this);
                                    scannerView.startCamera();


                                }
                            });
                            break;

                        // The flag is set on the UI thread before the dialog opens; the null
                        // attendee sends the dialog down its red, no-attendee branch.
                        case 5:
                            //User Not Found
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    userNotFound = true;
                                    ShowResultDialog(null, actionString, false);
                                }
                            });


                            break;
                        // Like code 4, scanning resumes straight after the alert is shown.
                        case 6:
                            //Error al escanear, se vuelve a la camara
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utils.ShowAlertDialog(getString(R.string.errorscanning), ScanActivity.this);
                                    scannerView.setResultHandler(ScanActivity.this);
                                    scannerView.startCamera();


                                }
                            });


                            break;

                        // Handled the same way as code 3: the same fields and the same dialog.
                        case 10:


                            try {

                                JSONObject attendee = new JSONObject(responseString);
                                final Assistant assistant = new Assistant();
                                assistant.setName(attendee.getString("name"));
                                assistant.setVip(attendee.getBoolean("vip"));
                                assistant.setRole(attendee.getInt("role"));
                                assistant.setTickets(attendee.getInt("ticket"));
                                assistant.setRemain(attendee.getInt("remains"));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ShowResultDialog(assistant, actionString, false);
                                    }
                                });


                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                            break;


                        // Example: a well-formed reply with code 7, or a reply without a usable
                        // code, lands here and shows the generic request error.
                        default:

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Utils.ShowAlertDialog(getString(R.string.errorinrequest), ScanActivity.this);
                                    scannerView.setResultHandler(ScanActivity.this);
                                    scannerView.startCamera();


                                }
                            });


                            break;

                    }
            }

        });


    }

    /**
     * Builds and shows a full-screen dialog that cannot be cancelled. Its next button is the only
     * way out, and it also resumes scanning. With an attendee, the colour comes from the remaining
     * count and the VIP flag; without one, the text comes from isScanned, the action and the two
     * flags.
     */
    private void ShowResultDialog(Assistant asist, String action, boolean isScanned) {

        customDialog = new Dialog(ScanActivity.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el titulo por defecto
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //el diálogo no se puede cancelar
        customDialog.setCancelable(false);

        //personalizamos el layout
        customDialog.setContentView(R.layout.result_layout);
        //personalizamos las dimensiones del diálogo de acuerdo al contenido del layout (pueden ser:
        //LayoutParams.FILL_PARENT, LayoutParams.MATCH_PARENT o LayoutParams.WRAP_CONTENT
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        //personalizamos los elementos contenidos en el layout

        RelativeLayout recuadro = customDialog.findViewById(R.id.mainlayout);

        ImageView resultImage = customDialog.findViewById(R.id.resultimage);

        TextView rol = customDialog.findViewById(R.id.rol);
        TextView in_out = customDialog.findViewById(R.id.inout);
        TextView tickets = customDialog.findViewById(R.id.tickets);
        TextView remain = customDialog.findViewById(R.id.remain);


        Button goDashboard = customDialog.findViewById(R.id.nextbutton);


        // Dismissing and restarting scanning happen together, so the camera never resumes while
        // the dialog still covers it.
        goDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                scannerView.setResultHandler(ScanActivity.this);
                scannerView.startCamera();
            }
        });


        if (asist != null) {

            // No remaining entries means red and denied, even for a VIP; no image is set on this
            // path, so the layout default stays.
            if (asist.getRemain() == 0) {

                recuadro.setBackgroundColor(getColor(R.color.red));
                rol.setText(getString(R.string.denied));

            } else {

                //Nombre de la persona
                rol.setText(asist.getName());

                // VIP attendees get a yellow background and a star; others get green and a click
                // image.
                if (asist.isVip()) {

                    //Fondo amarillo y estrella en resultImage
                    recuadro.setBackgroundColor(getColor(R.color.yellow));
                    resultImage.setImageDrawable(getDrawable(R.drawable.estrella));


                } else {

                    //Fondo verde y un click en resultImage
                    recuadro.setBackgroundColor(getColor(R.color.green));
                    resultImage.setImageDrawable(getDrawable(R.drawable.click));
                }
            }

            //Colocar el tipo de accion de la persona puede ser ENTRADA o SALIDA
            in_out.setText(action);

            // Example: tickets 3 and remains 1 show "Tickets: 3" and "Remain: 1", using each
            // string resource followed by ": ".
            tickets.setText(getString(R.string.tickets) + ": " + String.valueOf(asist.getTickets()));
            remain.setText(getString(R.string.remain) + ": " + String.valueOf(asist.getRemain()));


            // Both counters are hidden only when both are zero. With 3 tickets and 0 remaining
            // they stay visible next to the denied text.
            if (asist.getRemain() == 0 && asist.getTickets() == 0) {

                tickets.setVisibility(View.GONE);
                remain.setVisibility(View.GONE);


            }

        } else {

            // The else-if treats any action other than "ENTRADA", including an empty one, as exit.
            if (!isScanned) {

                rol.setText(getString(R.string.denied));


            } else if (action.equalsIgnoreCase("ENTRADA")) {

                rol.setText(getString(R.string.alreadyin));

            } else {

                rol.setText(getString(R.string.alreadyout));
            }

            //Fondo rojo
            recuadro.setBackgroundColor(getColor(R.color.red));

            // These overrides run after the text above is set, so they replace it. userNotFound is
            // checked last, so it wins if both flags are set.
            if(pending){

                rol.setText(getString(R.string.packagepending));
                pending = false;
            }

            if(userNotFound){

                rol.setText(getString(R.string.usernotfound));
            }

        }

        customDialog.show();
    }


    /**
     * Stops the camera while the activity is not visible; onResume starts it again. The flags are
     * cleared so a stale pending or not-found state cannot reach a later dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
        pending = false;
        userNotFound = false;
    }

    /**
     * Before API 23, permissions are granted at install, so the method returns true. On newer
     * versions a missing permission triggers a request with code 1 and returns false, which leaves
     * starting the camera to onRequestPermissionsResult.
     */
    private boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camera_permission = checkSelfPermission(android.Manifest.permission.CAMERA);
            if (camera_permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    /**
     * Request code 1 matches the request made in isCameraPermissionGranted. An empty grantResults,
     * from an interrupted request, counts as denial and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                    scannerView.setResultHandler(this);
                    scannerView.startCamera();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }


    /**
     * The toolbar arrow and up navigation both just finish this activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * scannerView is assigned in onCreate, which always runs before onResume. The handler is
     * reattached on every resume because onPause stopped the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scannerView != null) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }
}
