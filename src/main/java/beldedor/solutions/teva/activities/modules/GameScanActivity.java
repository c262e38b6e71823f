/*
 * Runs a scan-and-reveal game over the camera. Each QR code read by a ZXingScannerView is posted
 * with the event id, the cid extra and device details, and the server reply decides what the
 * player sees. The reply's cantNegative value sets how many of three hearts stay visible. Its
 * data.image URL is either drawn in a transparent overlay dialog or handed to
 * FullScreenVideoActivity when it names an .mp4. The overlay's image and next button re-arm the
 * scanner, its arrow closes the screen, and the camera and flash follow the activity: on in
 * onResume, off in onPause.
 */
package beldedor.solutions.teva.activities.modules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.Result;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private ZXingScannerView scannerView;
    private Dialog customDialog, transparentDialog;
    private MediaController mediaControls;
    private Almacen almacen;
    private ImageView flecha, boton, imagen;
    /**
     * Static so that the static CustomViewFinderView can read the screen size to build its framing
     * rectangle; onCreate overwrites them each time an instance is created.
     */
    private static int width, height;
    private ActionBar actionBar;
    /**
     * Read from the "cid" intent extra and sent with every scanned code.
     */
    private String cid;
    private RelativeLayout fondo, rl;
    private ImageView heart1, heart2, heart3;
    private VideoView videoView;
    /**
     * Number of hearts to show. It starts at three so all hearts are visible. Each parsed reply
     * overwrites it on the network thread before the UI-thread switch reads it.
     */
    private int count = 3;
    private int position = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamescan_layout);

        //Obtenemos el tamaño de la pantalla
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize gives the display size in pixels; width sizes the scanner view and both values
        // bound the framing rectangle.
        display.getSize(size);
        width = size.x;
        height = size.y;
        cid = getIntent().getStringExtra("cid");

        //Inicializamos las vistas
        fondo = findViewById(R.id.fondo);
        // Overriding createViewFinderView swaps the library's viewfinder for CustomViewFinderView,
        // so the scan frame follows the screen size.
        scannerView = new ZXingScannerView(this){
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };

        // The application object serves as the shared store for colour, session token and current
        // event.
        almacen = (Almacen) getApplication();

        //Configuramos el fondo
        fondo.setBackgroundColor(Color.parseColor(almacen.getColor()));
        // Full screen width and parent height, so the camera preview covers the background layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

        scannerView.setLayoutParams(params);
        fondo.addView(scannerView, params);

        // Without the permission the camera stays off here; the request made by
        // isCameraPermissionGranted is answered in onRequestPermissionsResult, which starts it.
        if (isCameraPermissionGranted()){
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }

        // The overlay is built after the scanner exists, since it switches the flash and wires
        // listeners that restart the camera.
        ShowTransparentDialog();

    }

    @Override
    public void handleResult(Result rawResult) {

        Log.i("Alex", "HandleResult");
        // Audible confirmation that a code was read, played before the network check.
        MediaPlayer mp = MediaPlayer.create(GameScanActivity.this, R.raw.beep);
        mp.start();

        String code = rawResult.getText();

        // Offline, the code is dropped and the scanner is re-armed at once so the player can try
        // again. Online, re-arming waits for the reply or a tap on the overlay.
        if (Utils.isInternetAvailable(GameScanActivity.this)){
            sendQr(code, almacen.getToken(), almacen.getEvento().getId());
        } else {
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    /**
     * Posts one scanned code as a multipart form, with the user token as a header, then updates
     * the hearts and overlay from the reply. The URL comes straight from a string resource with
     * nothing added. Both callbacks run off the UI thread, so view changes go through
     * runOnUiThread. A transport failure or an error reply shows the request error, whose OK
     * closes the screen.
     */
    private void sendQr(String qrtoken, String usertoken, int eid){

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendgameqr)).newBuilder();
        String url = urlBuilder.build().toString();

        RequestBody body =  new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("qrtoken", qrtoken)
                .addFormDataPart("eid", String.valueOf(eid))
                .addFormDataPart("cid", cid)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();


        Request request = new Request.Builder()
                .addHeader("usertoken", usertoken)
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Alex", "OnFailure");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), GameScanActivity.this, GameScanActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    Log.i("Alex", "Succesful");
                    String resp = response.body().string();
                    Log.i("Alex",resp);

                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        // count is read before data, so a reply with cantNegative but no data
                        // still changes count without refreshing any view. Either key missing
                        // throws into the catch below.
                        count = jsonObject.getInt("cantNegative");
                        JSONObject data = jsonObject.getJSONObject("data");
                        final String image = data.getString("image");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The URL is matched with contains, not by its ending, and image
                                // types are tested first, so a URL holding both ".jpg" and ".mp4"
                                // is shown as an image. A value matching neither branch leaves the
                                // screen untouched.
                                if (image.contains(".png") || image.contains(".jpeg") || image.contains(".jpg") || image.contains(".gif")){
                                    Uri myUri = Uri.parse(image);
                                    Glide.with(GameScanActivity.this).load(myUri).into(imagen);
                                    boton.setVisibility(View.VISIBLE);
                                    imagen.setVisibility(View.VISIBLE);
                                    videoView.setVisibility(View.GONE);
                                    // Hearts fill from heart1 upward: count 2 shows heart1 and
                                    // heart2 and hides heart3. Values outside 0 to 3 match no case
                                    // and leave the hearts as they were.
                                    switch (count){
                                        case 0:
                                            heart1.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.INVISIBLE);
                                            heart3.setVisibility(View.INVISIBLE);
                                            break;
                                        case 1:
                                            heart3.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.INVISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            heart3.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.VISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            heart3.setVisibility(View.VISIBLE);
                                            heart2.setVisibility(View.VISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                } else if (image.contains(".mp4")){

                                    // Videos play in a separate full-screen activity. The
                                    // overlay's image, next button and inline video view are
                                    // hidden, so coming back shows the bare scanner, which
                                    // onResume re-arms.
                                    Intent intent = new Intent(GameScanActivity.this, FullScreenVideoActivity.class);
                                    intent.putExtra("url", image);
                                    startActivity(intent);
                                    boton.setVisibility(View.GONE);
                                    imagen.setVisibility(View.GONE);
                                    videoView.setVisibility(View.GONE);
                                    switch (count){
                                        case 0:
                                            heart1.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.INVISIBLE);
                                            heart3.setVisibility(View.INVISIBLE);
                                            break;
                                        case 1:
                                            heart3.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.INVISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                        case 2:
                                            heart3.setVisibility(View.INVISIBLE);
                                            heart2.setVisibility(View.VISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                        case 3:
                                            heart3.setVisibility(View.VISIBLE);
                                            heart2.setVisibility(View.VISIBLE);
                                            heart1.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            }
                        });

                        // Restarted after every parsed reply, whichever branch ran.
                        scannerView.startCamera();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Error replies show the request error, whose OK closes the screen; the
                    // overlay and hearts keep their last state.
                    Log.i("Alex", "NO Succesful");
                    String errorBody = response.body().string();
                    Log.i("Alex",errorBody);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), GameScanActivity.this, GameScanActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * A static nested class, so it reaches the screen size only through the static width and
     * height fields.
     */
    private static class CustomViewFinderView extends ViewFinderView{

        public CustomViewFinderView(Context context) {
            super(context);
            Log.i("Alex", "CustomViewFinderView constructor");
        }

        @Override
        public  Rect getFramingRect(){
            Log.i("Alex", "getFramingRect");
            super.getFramingRect();
            // Fixed margins of 40 pixels on each side, 80 at the top and 150 at the bottom. On a
            // 1080 by 1920 screen this gives the rectangle (40, 80, 1040, 1770).
            return new Rect(40, 80, width - 40, height - 150);
        }

    }

    /**
     * Builds a borderless, transparent, undimmed dialog over the preview. It holds the hearts, the
     * back arrow, the result image, a hidden video view and the next button, and stores these
     * views in the fields that sendQr later updates. setCancelable(false) stops the back key from
     * dismissing it, so the arrow is the way out.
     */
    @SuppressLint("MissingPermission")
    private void ShowTransparentDialog(){
        scannerView.setFlash(true);
        transparentDialog = new Dialog(GameScanActivity.this);
        transparentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        transparentDialog.setContentView(R.layout.transparent_dialog);
        transparentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        transparentDialog.getWindow().setDimAmount(0);
        rl = findViewById(R.id.rl);
        heart1 = transparentDialog.findViewById(R.id.heart1);
        heart2 = transparentDialog.findViewById(R.id.heart2);
        heart3 = transparentDialog.findViewById(R.id.heart3);
        flecha = transparentDialog.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash goes off before finishing, as it also does in onPause.
                scannerView.setFlash(false);
                finish();
            }
        });
        imagen = transparentDialog.findViewById(R.id.image);
        videoView = transparentDialog.findViewById(R.id.video);
        videoView.setVisibility(View.GONE);
        boton = transparentDialog.findViewById(R.id.next);
        // Tapping the result image resets like the next button. It stops the camera, hides the
        // result views, re-registers this activity as handler and restarts, so the next code
        // reaches handleResult.
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.stopCamera();
                imagen.setVisibility(View.GONE);
                boton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                scannerView.setResultHandler(GameScanActivity.this);
                scannerView.startCamera();
            }
        });


        // Same reset as tapping the result image.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.stopCamera();
                imagen.setVisibility(View.GONE);
                boton.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                scannerView.setResultHandler(GameScanActivity.this);
                scannerView.startCamera();
            }
        });

        transparentDialog.setCancelable(false);
        transparentDialog.show();
        scannerView.startCamera();
    }

    /**
     * Turns the flash off and stops the camera whenever the activity leaves the foreground, for
     * example while FullScreenVideoActivity plays; onResume starts the camera and lights the flash
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        scannerView.setFlash(false);
        scannerView.stopCamera();
    }

    /**
     * Returns true at once below API 23 or when the camera is already granted. Otherwise it starts
     * an asynchronous request with code 1 and returns false, leaving the camera start to
     * onRequestPermissionsResult.
     */
    private boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in isCameraPermissionGranted. A grant starts scanning; an
        // empty or denied result closes the screen.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission Granted!", Toast.LENGTH_SHORT).show();
                    scannerView.setResultHandler(this);
                    scannerView.startCamera();
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * False as soon as one named permission is not granted. A null context, a null array or an
     * empty list all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every return to the foreground, including from the video activity, the handler is
        // re-registered and the camera and flash are restarted.
        if (scannerView != null){
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            scannerView.setFlash(true);
        }
    }
}
