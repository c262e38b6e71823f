/*
 * Shows and edits the signed-in user's account: the user object and token held by Almacen, a
 * profile picture, a password change and a contact-sharing switch. onCreate reads the user from
 * Almacen, fills the views and wires listeners. Each listener leads to a multipart POST built with
 * OkHttp, which always sends the session token and device details. The image flow has several
 * steps: CrearDialog records the choice in pos, an optional permission request follows, then a
 * gallery or camera activity runs, and onActivityResult passes the bitmap to enviarImagen. OkHttp
 * callbacks run off the UI thread, so every UI change from them goes through runOnUiThread.
 */
package beldedor.solutions.teva.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no account data of its own: the user and token always come from the Almacen application
 * object. The fields below let listeners and network callbacks reach the views and dialogs created
 * in onCreate and CrearDialog.
 */
public class MyAccountActivity extends AppCompatActivity {

    private ImageView profileImage;
    private FloatingActionButton fab;
    private TextView emailTv, nameTv, nameEt, oldPassTv, newPassTv;
    private EditText oldPassEt, newPassEt;
    private Button acceptNewPass;
    /**
     * Set in onCreate from almacen.getCurrentUser() and read only while filling the views there.
     */
    private User user;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults by index, with 0 and 1 as
     * the storage permissions and 2 as the camera.
     */
    private String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it and
     * branches on pos instead.
     */
    private int PERMISSION_ALL = 1;
    /**
     * Choice made in the picker dialog, 1 for gallery and 2 for camera. It is kept in a field
     * because the permission result arrives in a separate callback that must know which action to
     * resume.
     */
    private int pos;
    private Almacen almacen;
    /**
     * customDialog is the gallery/camera picker and dialog is the upload progress spinner; both
     * are replaced each time they are built.
     */
    private Dialog customDialog, dialog;
    private Switch shareContactSwitch;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_layout);
        // The cast assumes the manifest declares Almacen as the application class; all colours,
        // the user and the token used below come from it.
        almacen = ((Almacen) getApplication());
        //CONFIGURAMOS LA APPBAR
        Toolbar toolbarTop = findViewById(R.id.toolbar_top);
        //CAMBIAMOS EL COLOR DE LA TOOLBAR
        toolbarTop.setBackgroundColor(Color.parseColor(almacen.getColor()));
        //AÑADIMOS EL TITULO DE LA PANTALLA
        TextView titulo = toolbarTop.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.myaccount));
        ImageView imageView = toolbarTop.findViewById(R.id.flecha);
        //PONEMOS UN LISTENER AL BOTON PARA QUE VUELVA A LA VENTANA ANTERIOR
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbarTop);
        // The visible title comes from the toolbar_title TextView set above, so the built-in
        // action bar title is hidden to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();
        profileImage = findViewById(R.id.profile_image);
        fab = findViewById(R.id.editimage);
        emailTv = findViewById(R.id.emailtv);
        nameTv = findViewById(R.id.nametv);
        oldPassTv = findViewById(R.id.oldpass);
        newPassTv = findViewById(R.id.newpass);
        nameEt = findViewById(R.id.nameet);
        oldPassEt = findViewById(R.id.oldpasset);
        newPassEt = findViewById(R.id.newpasset);
        acceptNewPass = findViewById(R.id.acceptnewpass);
        shareContactSwitch = findViewById(R.id.sharecontactswitch);
        // Tints the switch thumb with the same theme colour as the toolbar and fab.
        shareContactSwitch.getThumbDrawable().setColorFilter(Color.parseColor(almacen.getColor()), PorterDuff.Mode.MULTIPLY);
        // The stored value is restored before the change listener is attached, so opening the
        // screen sends nothing.
        shareContactSwitch.setChecked(almacen.getCurrentUser().isShare());
        shareContactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                almacen.getCurrentUser().setShare(isChecked);
                sendChecked();
            }
        });
        // The accept button starts hidden and disabled; the two text watchers below reveal it.
        acceptNewPass.setVisibility(View.INVISIBLE);
        acceptNewPass.setEnabled(false);
        newPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers run the same test, so the button appears as soon as both fields
                // are non-empty, whichever field is filled last. Neither watcher hides it again.
                if (!newPassEt.getText().toString().equals("") && !oldPassEt.getText().toString().equals("")) {
                    acceptNewPass.setVisibility(View.VISIBLE);
                    acceptNewPass.setEnabled(true);
                }
            }
        });
        oldPassEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!newPassEt.getText().toString().equals("") && !oldPassEt.getText().toString().equals("")) {
                    acceptNewPass.setVisibility(View.VISIBLE);
                    acceptNewPass.setEnabled(true);
                }
            }
        });
        // Tapping either label focuses its field and asks for the soft keyboard, so the label
        // works as a larger touch target.
        oldPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPassEt.requestFocus();
                InputMethodManager manager
                        = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(oldPassEt,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        });
        newPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPassEt.requestFocus();
                InputMethodManager manager
                        = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(newPassEt,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        });
        user = almacen.getCurrentUser();
        // A literal "null" string is treated like a missing value, as are null and "", so the
        // email view keeps its layout text in those cases.
        if (user.getEmail() != null && !user.getEmail().equals("") && !user.getEmail().equals("null")) {
            emailTv.setText(user.getEmail());

        }
        // An empty URL string is not excluded here and is still passed to Glide; only null and
        // "null" fall back to the initial-letter avatar.
        if (user.getImageUrl() != null && !user.getImageUrl().equals("null")) {
            Uri uri = Uri.parse(user.getImageUrl());
            Glide.with(this).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(profileImage);
        } else {
            // Takes the first character of the user name, for example "maria" gives "M", drawn on
            // a round badge in the theme colour. This needs a non-empty user name.
            String initial = user.getUserName().substring(0, 1).toUpperCase();
            TextDrawable drawable = TextDrawable.builder().buildRound(initial, Color.parseColor(almacen.getColor()));
            profileImage.setImageDrawable(drawable);
        }
        //PONEMOS LOS DATOS DEL USUARIO
        setTitle(getString(R.string.myaccount));
        nameEt.setText(user.getFullUserName());
        // Sends the raw field text; sendNewPass hashes both values before they leave the device.
        acceptNewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passWord = newPassEt.getText().toString();
                String oldpassWord = oldPassEt.getText().toString();
                sendNewPass(passWord, oldpassWord);
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrearDialog();
            }
        });
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(almacen.getColor())));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrearDialog();

            }
        });
    }

    /**
     * Called on every switch toggle. The form carries only the token and device fields, with
     * nothing that reads isChecked. A successful response is ignored; only failures reach the
     * user.
     */
    private void sendChecked() {

        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse(getString(R.string.sendcheckdurl));
        HttpUrl.Builder builder = url.newBuilder();
        url = builder.build();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();
        Request request = new Request.Builder().post(requestBody).url(url.toString()).build();
        Call call = client.newCall(request);

        // enqueue runs the call on OkHttp's thread pool, so each dialog below is posted back to
        // the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyAccountActivity.this, MyAccountActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    String body = response.body().string();
                    // Here an expired session is found by containment, so any error body that
                    // includes the sessionexpired text opens the login dialog. sendNewPass instead
                    // requires the body to match exactly.
                    if (body.contains(getString(R.string.sessionexpired))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MyAccountActivity.this, MyAccountActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyAccountActivity.this, MyAccountActivity.this);
                            }
                        });
                    }
                }
                response.close();
            }
        });
    }

    /**
     * Both passwords are sent as SHA-512 hex digests from encodeString, never as typed. On
     * success, any stored password in the "prefs" file is replaced with the new one's digest.
     */
    private void sendNewPass(final String passWord, String oldpassword) {

        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse(getString(R.string.newpassurl));
        HttpUrl.Builder builder = url.newBuilder();
        url = builder.build();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("newpass", encodeString(passWord))
                .addFormDataPart("oldpass", encodeString(oldpassword))
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();
        Request request = new Request.Builder().post(requestBody).url(url.toString()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyAccountActivity.this, MyAccountActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and discarded on success; only the status code decides the
                // outcome.
                if (response.isSuccessful()) {
                    response.body().string();
                    //ACTUALIZAMOS EN EL MODELO LOCAL
                    SharedPreferences pref = getSharedPreferences("prefs", MODE_PRIVATE);
                    String pref_pass = pref.getString("pass", "");
                    // The stored password is overwritten only if one is already saved and
                    // non-empty, so a user who never stored it keeps having none.
                    if (!pref_pass.equals("")) {
                        pref.edit().putString("pass", encodeString(passWord)).apply();

                    }
                    // Safe to call from this background callback, because ShowAlertDialog posts
                    // itself to the UI thread.
                    ShowAlertDialog(getString(R.string.passchanged));

                } else {
                    String body = response.body().string();
                    // An exact match with the sessionexpired string opens the login dialog; any
                    // other error body gets the generic error alert.
                    if (body.equals(getString(R.string.sessionexpired))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MyAccountActivity.this, MyAccountActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MyAccountActivity.this, MyAccountActivity.this);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Wraps its own runOnUiThread, so network callbacks can call it directly. The OK button only
     * dismisses, with no further action.
     */
    private void ShowAlertDialog(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                builder.setMessage(text);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

        });
    }

    /**
     * Returns the SHA-512 digest of the text as lowercase hex: 64 bytes give 128 characters.
     * getBytes uses the platform default charset.
     */
    private String encodeString(String textToBeEncoded) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] textToBeDigest = md.digest(textToBeEncoded.getBytes());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < textToBeDigest.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
            // zero-pads each byte. Byte 0x0a gives 266, then "10a", then "0a"; byte -1 is masked
            // to 255, giving 511, "1ff", then "ff".
            sb.append(Integer.toString((textToBeDigest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Builds the gallery/camera picker. List position 0 is gallery and 1 is camera, matching the
     * array order.
     */
    private void CrearDialog() {
        TextView titulo;
        String[] array = {getString(R.string.gallery), getString(R.string.camera)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dialog_item_layout, R.id.textView, array);
        // A new Dialog is made on every call and stored in customDialog, so the permission
        // callback can dismiss the one currently shown.
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close button, a list choice or the permission callback
        // closes it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.register_dialog_layout);
        titulo = customDialog.findViewById(R.id.titulo);
        titulo.setText(getString(R.string.profilesubmethod));
        ListView listView = customDialog.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts to 1-based, so gallery is 1 and camera is 2, the values that
                // onRequestPermissionsResult tests.
                pos = position + 1;
                // All three permissions are requested even for the gallery. While the request is
                // pending, the dialog stays open; onRequestPermissionsResult closes it and resumes
                // the chosen action.
                if (!hasPermissions(MyAccountActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(
                            MyAccountActivity.this,
                            PERMISSIONS,
                            PERMISSION_ALL
                    );
                } else {
                    if (pos == 1) {
                        customDialog.dismiss();
                        pickFromGallery();
                    } else if (pos == 2) {
                        customDialog.dismiss();
                        takePicture();
                    }
                }
            }
        });
        Button cerrarBtn = customDialog.findViewById(R.id.closebutton);
        // Unlike the other views, this button takes its colour from almacen.getEvento() rather
        // than almacen.getColor().
        cerrarBtn.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        cerrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all give true.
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

    /**
     * Request code 1 tells onActivityResult that the result is a content URI in data.getData().
     */
    private void pickFromGallery() {
        //CREAMOS UN INTENT PARA ABRIR LA GALERIA DEL USUARIO
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    /**
     * Request code 0 tells onActivityResult to read a bitmap from the "data" extra. If no camera
     * app resolves, nothing happens and the picker has already been dismissed.
     */
    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Dispatches on pos, not on requestCode or the permissions array, and assumes grantResults
     * follows the PERMISSIONS order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pos == 1) {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            // The gallery needs only indices 0 and 1, the two storage permissions; the camera
            // result is not checked on this path.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            } else {
                Utils.ShowAlertDialog(getString(R.string.permissionrejected), MyAccountActivity.this);
            }
        } else if (pos == 2) {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            // The camera path needs all three entries granted.
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Utils.ShowAlertDialog(getString(R.string.permissionrejected), MyAccountActivity.this);
            }
        }
    }

    /**
     * Both paths end in enviarImagen with a URI, used later to show the image, and a bitmap, which
     * is the data actually uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // With no output URI set, the camera returns only a thumbnail bitmap in the "data"
            // extra, so that is what gets uploaded.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            // Stores the thumbnail in MediaStore to get a URI that Glide can load after a
            // successful upload.
            Uri selectedImage = getImageUri(MyAccountActivity.this, imageBitmap);
            enviarImagen(selectedImage, imageBitmap);
        }
        // For the gallery, the full image is decoded from the chosen URI. A null URI or a decode
        // IOException ends the flow without an upload or a message.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    enviarImagen(selectedImage, bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the progress dialog first, so the dialog field is set before either callback dismisses
     * it. The profile image changes only after the server accepts the upload.
     */
    private void enviarImagen(final Uri selectedImage, Bitmap bitmap) {
        // Must run before the request is enqueued: both callbacks read the dialog field.
        ShowDialog();
        OkHttpClient client = new OkHttpClient();
        HttpUrl url = HttpUrl.parse(getString(R.string.sendimageurl));
        HttpUrl.Builder builder = url.newBuilder();
        url = builder.build();
        // The image goes as a base64 PNG text field inside the multipart form, not as a file part.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imagebase64", toBASE64(bitmap))
                .addFormDataPart("token", almacen.getToken())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();
        Request request = new Request.Builder().url(url.toString())
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ShowAlertDialog(getString(R.string.errorsendingimage));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loads the local URI, not a server URL, so the new picture appears
                            // without another fetch.
                            Glide.with(MyAccountActivity.this).load(selectedImage).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(profileImage);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    response.close();
                } else {
                    // The error body is read and dropped; every non-success status gives the same
                    // message.
                    response.body().string();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ShowAlertDialog(getString(R.string.errorsendingimage));
                }
            }
        });
    }

    /**
     * Replaces the dialog field with a new progress dialog each time; the upload callbacks dismiss
     * whichever one is current.
     */
    private void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the base64 text on
     * one line, with no newlines inside the form field.
     */
    private String toBASE64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * insertImage writes the bitmap into the shared image store under the title "Title" and
     * returns its content URI as a string, which is then parsed.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Up navigation closes this screen the same way as the toolbar arrow.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
