/*
 * Runs the login screen: it checks that the email and password fields are valid, then signs in
 * through a chain of asynchronous calls. The login button calls DoLogin, which waits for the
 * OneSignal player id, then calls ExecuteLogin to post the credentials. When the reply carries a
 * token, a second request fetches the event list. The result is filtered against the event ids in
 * the resources and stored in the shared Almacen before the next activity opens. The register
 * button and its picker dialog open RegisterActivity for register entries that are marked active.
 */
package beldedor.solutions.teva.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.onesignal.OneSignal;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * Fields are set in onCreate and the callbacks read them later, so onCreate must run before any
 * listener fires. The progress dialog is shared: ShowDialog creates it and every network callback
 * path dismisses it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Application-wide store, cast from getApplication(); it holds register data, tokens, colours
     * and the filtered events that later activities read.
     */
    private Almacen almacen;
    private TextInputEditText login;
    private TextInputEditText pass;
    private ImageView logo;
    private Button entrar;
    private Button register;
    private Button forgotPass;
    private View.OnFocusChangeListener focusChangeListener;
    private TextWatcher textWatcher;
    private ScrollView scrollView;
    private RelativeLayout rl;
    /**
     * True when at least one stored register entry has isRegister() set; it decides whether the
     * register button is shown at all.
     */
    private boolean showRegister = false;
    private RelativeLayout innerRl;
    private SharedPreferences prefs;
    private String playerId;
    private String uid;
    private String token;
    private String refreshToken;
    private String deviceModel;
    private int androidVersion;
    /**
     * Event ids as strings from R.array.events; they are sent as JSON in the login form and used
     * afterwards to filter the server's event list.
     */
    private String[] eventos;
    private ArrayList<Evento> arrayEventos;
    /**
     * Progress dialog from ShowDialog; the HTTP callbacks null-check it and dismiss it if it is
     * still showing.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        almacen = (Almacen) getApplication();
        deviceModel = Utils.getDeviceName();
        androidVersion = Utils.getAndroidVersion();
        eventos = getResources().getStringArray(R.array.events);
        // Same test as getActivos, but it only needs to know whether any active entry exists.
        for(int x = 0; x < almacen.getRegisterData().size(); x++){
            if(almacen.getRegisterData().get(x).isRegister() == true){
                showRegister = true;
            }
        }
        logo = findViewById(R.id.logo);
        rl = findViewById(R.id.rl);
        login = findViewById(R.id.etlogin);
        pass = findViewById(R.id.etpass);
        ((GradientDrawable) login.getBackground()).setColor(getColor(R.color.white));
        ((GradientDrawable) pass.getBackground()).setColor(getColor(R.color.white));
        scrollView = findViewById(R.id.sv);
        innerRl = findViewById(R.id.inner_rl);
        entrar = findViewById(R.id.loginbutton);
        // Starts disabled; the text watcher enables it once both fields are valid.
        entrar.setEnabled(false);
        entrar.setTextColor(getColor(R.color.white));
        ((GradientDrawable) entrar.getBackground()).setColor(getColor(R.color.frontcolor));
        register = findViewById(R.id.registerbutton);
        // With no active register entry the button is hidden and disabled, so its click handler
        // never runs in that case.
        if(showRegister == false){
            register.setVisibility(View.GONE);
            register.setEnabled(false);
            ((GradientDrawable) register.getBackground()).setColor(getColor(R.color.frontcolor));
        }else{
            ((GradientDrawable) register.getBackground()).setColor(getColor(R.color.frontcolor));
        }
        forgotPass = findViewById(R.id.forgotpassbutton);
        ((GradientDrawable) forgotPass.getBackground()).setColor(getColor(R.color.frontcolor));
        forgotPass.setTextColor(getColor(R.color.white));

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The 200 ms delay lets the layout settle before measuring. The target is the
                    // bottom of innerRl: for example, content 900 px tall in a 600 px scroll view
                    // scrolls to y=300, and shorter content clamps to 0.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            int y = Math.max(0,
                                    innerRl.getHeight() - scrollView.getHeight());
                            scrollView.smoothScrollTo(0, y);

                        }
                    }, 200);
                    // The hint is cleared while a field has focus and restored from string
                    // resources when focus leaves.
                    if(v.getId() == R.id.etlogin){
                        login.setHint(null);
                    }
                    if(v.getId() == R.id.etpass){
                        pass.setHint(null);

                    }
                }else{
                    if(v.getId() == R.id.etlogin){
                        login.setHint(getString(R.string.email));
                    }
                    if(v.getId() == R.id.etpass){
                        pass.setHint(getString(R.string.pass));
                    }
                }
            }
        };

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit to either field, because both share this watcher. Login
                // needs an email-shaped login and a non-empty password.
                if(ValidateLogin(login.getText().toString()) && pass.getText().length() > 0 ){
                    entrar.setEnabled(true);
                    entrar.setAlpha(1f);
                }else{
                    // Dims to 0.2 only on the enabled-to-disabled change, so the initial disabled
                    // state keeps its layout alpha.
                    if(entrar.isEnabled() == true){
                        entrar.setEnabled(false);
                        entrar.setAlpha(0.2f);
                    }
                }
            }
        };

        setLayout();
        // Only warns; the screen is still set up, and each action checks connectivity again.
        if(!Utils.isInternetAvailable(this)){
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires the click, text and focus listeners; onCreate must create textWatcher and
     * focusChangeListener before this runs.
     */
    private void setLayout(){
        entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isInternetAvailable(MainActivity.this)){
                    DoLogin();
                }else{
                    Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }

            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero active entries does nothing, one goes straight to RegisterActivity, and
                // several open the picker dialog.
                ArrayList<Register> allRegisters = almacen.getRegisterData();
                ArrayList<Register> registers = getActivos(allRegisters);
                if(registers.size() == 0) {
                    return;
                }else{
                    if(registers.size() > 1){
                          CrearRegisterDialog(registers);
                    }else{
                        if(registers.size() > 0) {
                            if(Utils.isInternetAvailable(MainActivity.this)){
                                String token = registers.get(0).getToken();
                                // The register URL is the registerurl resource with the entry's
                                // token appended, passed to RegisterActivity as the "url" extra.
                                String url = getResources().getString(R.string.registerurl) + token;
                                Intent i = new Intent(MainActivity.this, RegisterActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("url", url);
                                i.putExtras(extras);
                                startActivity(i);
                            }else{
                                Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ForgotPassActivity.class);
                startActivity(intent);
            }
        });
        login.addTextChangedListener(textWatcher);
        pass.addTextChangedListener(textWatcher);
        login.setOnFocusChangeListener(focusChangeListener);
        pass.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Returns a new list holding only the entries whose isRegister() is true, in their original
     * order.
     */
    private ArrayList<Register> getActivos(ArrayList<Register> allRegisters){
        ArrayList<Register> activos= new ArrayList<>();
        for (int x=0; x < allRegisters.size(); x++){
            if(allRegisters.get(x).isRegister() == true){
                activos.add(allRegisters.get(x));
            }
        }
        return activos;
    }

    /**
     * The eventos parameter shadows the field of the same name; here it is the list of active
     * Register entries.
     */
    private void CrearRegisterDialog(final ArrayList<Register> eventos){
        // The names array keeps the list's order, so the clicked position i maps straight back to
        // eventos.get(i).
        String[] array = new String[eventos.size()];
        for(int y = 0; y < eventos.size(); y++){
            array[y] = eventos.get(y).getName();
        }
        final Dialog dialog;
        dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or outside taps do nothing; only the close button dismisses it.
        // Picking an item starts RegisterActivity and leaves the dialog open.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.register_dialog_layout);
        TextView titulo = dialog.findViewById(R.id.titulo);
        titulo.setText(getString(R.string.selecteventregister));
        ListView listView = dialog.findViewById(R.id.listview);
        ArrayAdapter<String> adaptador =new ArrayAdapter<String>(this, R.layout.dialog_item_layout, R.id.textView, array);
        listView.setAdapter(adaptador);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(Utils.isInternetAvailable(MainActivity.this)){
                    String token = eventos.get(i).getToken();
                    String url = getResources().getString(R.string.registerurl) + token;
                    Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", url);
                    intent.putExtras(extras);
                    startActivity(intent);
                }else{
                    Toast.makeText(MainActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }

            }
        });
        Button cancelar = dialog.findViewById(R.id.closebutton);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    // login via okhttp: waits for the OneSignal player id, then sends the credentials
    private void DoLogin(){

        // Both texts are captured before the asynchronous wait, so later typing does not change
        // what gets sent.
        final String loginString = login.getText().toString();
        final String passString = pass.getText().toString();

        if(Utils.isInternetAvailable(this)){
            ShowDialog();
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    MainActivity.this.playerId = userId;
                    ExecuteLogin(loginString, passString);
                }
            });
        }else{
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Converts the id array into a JSON array string; for example, {"3","7"} becomes ["3","7"].
     */
    private String toJson(String[] array){
        List<String> stringList = Arrays.asList(array);
        final JSONArray out = new JSONArray(stringList);
        return out.toString();
    }

    /**
     * Each call builds a new dialog and overwrites the field, so callbacks dismiss only the most
     * recent one.
     */
    private void ShowDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }


    private void ExecuteLogin(final String loginString, final String passString) {

        OkHttpClient client = new OkHttpClient();

        // Parses the loginurl resource and rebuilds it into a normalized URL string.
        final String url = HttpUrl.parse(getString(R.string.loginurl))
                .newBuilder()
                .build().toString();

        // Multipart form: the password goes as its SHA-512 hex, events as the JSON id list, and
        // playerId as the value DoLogin received from OneSignal.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", loginString)
                .addFormDataPart("pass", encodeString(passString))
                .addFormDataPart("events", toJson(eventos))
                .addFormDataPart("playerId", playerId)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", deviceModel )
                .addFormDataPart("mobileversion", String.valueOf(androidVersion))
                .addFormDataPart("lang", getLang())
                .build();

        Request request = new Request.Builder().url(url).post(formBody).build();

        Call call = client.newCall(request);

        // OkHttp runs these callbacks on a background thread, which is why toasts and alerts go
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A transport failure dismisses the progress dialog and shows the httperror toast;
                // a non-2xx reply instead shows the badlogin alert.
                if(dialog != null) {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.httperror), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    if(dialog != null) {
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // error handling
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialog(getString(R.string.badlogin), MainActivity.this);
                        }
                    });
                } else {
                    // save login and the pass's SHA-512 hex in prefs
                    // proceed to get data in success


                    final String respuesta = response.body().string();
                    // Credentials are stored and the reply parsed before the token test; parseJson
                    // fills token, uid and refreshToken and mirrors them into almacen.
                    storeCredentials(loginString, passString);
                    parseJson(respuesta);
                    // a reply without a token is no login: the events request needs it
                    if(token == null){
                        // Reuses the failure path above: it dismisses the dialog and shows the
                        // httperror toast.
                        onFailure(call, new IOException("no token in the login reply"));
                        return;
                    }

                    // ---------- okthttp request para pedir lista de eventos



                    final String url = HttpUrl.parse(getString(R.string.eventnumberurl))
                            .newBuilder()
                            .build().toString();

                    // No body is set, so this is a GET; the session token and the same device
                    // details travel as headers. It reuses the login client.
                    Request request = new Request.Builder().
                            addHeader("token", token).
                            addHeader("operatingsystem", "Android")
                            .addHeader("mobilemodel", Utils.getDeviceName())
                            .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                            .url(url).build();
                    Call eventosCall = client.newCall(request);
                    eventosCall.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if(dialog != null) {
                               if(dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.ShowAlertDialog(getString(R.string.httperror), MainActivity.this);
                                }
                            });

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A non-2xx reply shows the errorcode text with the HTTP status, for
                            // example "...: 401".
                            if (!response.isSuccessful()) {
                                if(dialog != null) {
                                    if(dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialog(getString(R.string.errorcode) + ": " + response.code(), MainActivity.this);
                                    }
                                });

                            } else {

                                // The body is read first because an OkHttp response body can be
                                // consumed only once.
                                String body = response.body().string();
                                if(dialog != null) {
                                    if(dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // If parsing fails partway, getEventosFromJson keeps the
                                    // events parsed before the failing item.
                                    arrayEventos = getEventosFromJson(json);

                                    ArrayList<Evento> eventosValidos = new ArrayList<Evento>();

                                    // Keeps server events whose id appears in the resource list,
                                    // in resource order. For example, resources {"3","7"} and
                                    // server ids 7,9,3 give [3,7]; a duplicate server id adds that
                                    // event twice.
                                    for(int i = 0; i < eventos.length; i++){

                                        int id = Integer.parseInt(eventos[i]);
                                        for (int j = 0; j < arrayEventos.size(); j++){
                                            if(arrayEventos.get(j).getId() == id){
                                                eventosValidos.add(arrayEventos.get(j));
                                            }
                                        }
                                    }
                                    // Re-fetches the Application store if the field is null.
                                    if(almacen == null) {
                                        almacen = (Almacen) getApplication();
                                    }
                                    almacen.setEventosValidos(eventosValidos);
                                    // Two or more events open EventListActivity and leave this
                                    // screen on the stack. Exactly one stores its colours, opens
                                    // EventActivity with idEvento and finishes this activity. None
                                    // shows the noevents alert.
                                    if(eventosValidos.size() > 0){
                                        if(eventosValidos.size() > 1){
                                            Intent intent = new Intent(MainActivity.this, EventListActivity.class);
                                            startActivity(intent);
                                        }else{
                                            Intent intent = new Intent(MainActivity.this, EventActivity.class);
                                            int idEvento = eventosValidos.get(0).getId();
                                            almacen.setColor(eventosValidos.get(0).getColor());
                                            almacen.setBgColor(eventosValidos.get(0).getBgColor());
                                            Bundle extras = new Bundle();
                                            extras.putInt("idEvento", idEvento);
                                            intent.putExtras(extras);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else{
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.ShowAlertDialog(getString(R.string.noevents), MainActivity.this);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A malformed top-level body is only printed, so no next
                                    // screen opens and no alert is shown.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // cerrar dialog
                    if(dialog != null) {
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes into the "prefs" file that getLang also reads; apply() saves asynchronously without
     * blocking this callback thread.
     */
    private void storeCredentials(String loginString, String passString) {
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("username", loginString);
        edit.putString("pass", encodeString(passString));
        edit.apply();
    }

    /**
     * A "lang" value saved in prefs overrides the device locale's language; for example, device
     * "es" with a stored "en" returns "en".
     */
    private String getLang(){
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        if(prefs == null){
            prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        }
        lang = prefs.getString("lang", lang);
        return lang;
    }

    /**
     * Expects {"meta":{"count":n},"data":[...]}; every listed key is required. A missing key or
     * wrong type stops the loop, and the list built so far is returned.
     */
    private ArrayList<Evento> getEventosFromJson(JSONObject json) {
        ArrayList<Evento> eventos = new ArrayList<>();
        try {
            JSONObject meta = json.getJSONObject("meta");
            // fails the parse when the count is missing
            meta.getInt("count");
            JSONArray data = json.getJSONArray("data");
            for(int i = 0; i < data.length(); i++){
                JSONObject item = data.getJSONObject(i);
                Evento evento = new Evento();
                evento.setName(item.getString("name"));
                evento.setId(item.getInt("id"));
                evento.setAddress(item.getString("address"));
                evento.setDescripcion(item.getString("description"));
                evento.setStartDate(item.getString("start"));
                evento.setEndDate(item.getString("end"));
                evento.setStatus(item.getBoolean("status"));
                evento.setImageRoute(item.getString("image"));
                evento.setLogo(item.getString("logo"));
                evento.setColor(item.getString("color"));
                evento.setBgColor(item.getString("bgColor"));
                evento.setPrivateGallery(item.getBoolean("privateGallery"));
                evento.setPrivateWall(item.getBoolean("privateWall"));
                eventos.add(evento);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventos;
    }


    /**
     * The keys are read in the order uid, token, refresh_token. A missing key stops the parse:
     * fields already assigned keep their new values, but almacen is not updated.
     */
    private void parseJson(String respuesta) {
        try {
            JSONObject jsonObject = new JSONObject(respuesta);
            uid = jsonObject.getString("uid");
            token = jsonObject.getString("token");
            refreshToken = jsonObject.getString("refresh_token");
            almacen.setUid(uid);
            almacen.setToken(token);
            almacen.setRefreshToken(refreshToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * SHA-512 yields 64 bytes, so the result is 128 lowercase hex characters. The password bytes
     * come from the platform default charset.
     */
    private  String encodeString(final String passString) {
        MessageDigest encoder = null;
        try {
            encoder = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] digest = encoder.digest(passString.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero; for
            // example, byte 0x0a gives 266, then "10a", then "0a".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }


    private boolean ValidateLogin(String s) {
         if (!TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            return true;
        }
        else return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing both fields fires the text watcher, which disables the login button whenever
        // the screen comes back.
        login.setText("");
        pass.setText("");
    }
}
