/*
 * The launcher. It asks the server which of the build's events take registrations (name, token
 * and whether registration is open), stores them in Almacen with an empty notification id list,
 * and opens the login screen. Offline or on any error the login screen opens with an empty list.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Register;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private Almacen almacen;
    private ArrayList<Register> registros = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        almacen = (Almacen) getApplication();
        if (Utils.isInternetAvailable(this)) {
            getRegisterData();
        } else {
            goToLogin();
        }
    }

    private void getRegisterData() {
        OkHttpClient cliente = new OkHttpClient();
        String url = HttpUrl.parse(getString(R.string.registerdataurl)).newBuilder().build().toString();
        // The build's event ids go as the same JSON array text the login sends, e.g. ["3","7"].
        String eventos = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.events))).toString();
        Request peticion = new Request.Builder()
                .addHeader("events", eventos)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        cliente.newCall(peticion).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                goToLogin();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    getRegisterFromJSON(response.body().string());
                }
                goToLogin();
            }
        });
    }

    /**
     * Reads {"data":[{"name":S,"token":S,"register":B}]}; a bad item keeps the ones before it.
     */
    private void getRegisterFromJSON(String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Register registro = new Register();
                registro.setName(item.getString("name"));
                registro.setToken(item.getString("token"));
                registro.setRegister(item.getBoolean("register"));
                registros.add(registro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                almacen.setRegisterData(registros);
                almacen.setNotificationIds(new ArrayList<Integer>());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
