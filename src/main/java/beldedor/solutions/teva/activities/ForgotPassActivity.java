/*
 * Forgot password, opened from the login screen: an e-mail field and a send button. The e-mail is
 * posted to forgotpassurl; on success an alert says the mail was sent and closes the screen,
 * otherwise an alert says the address was not accepted.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Screen state is only the two views found in onCreate; the send listener reads the e-mail field
 * each time it is tapped.
 */
public class ForgotPassActivity extends AppCompatActivity {

    private EditText email;
    private Button enviar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass_layout);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The colour is the fixed frontcolor from resources, and nothing is read from Almacen,
        // since no event has been chosen on this screen.
        toolbar.setBackgroundColor(getColor(R.color.frontcolor));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.forgotpass));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the custom toolbar closes the screen without sending anything.
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // The title is shown by the custom toolbar_title view, so the action bar's own title is
        // hidden and does not appear twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        email = findViewById(R.id.email);
        enviar = findViewById(R.id.sendbutton);
        enviar.setBackgroundColor(getColor(R.color.frontcolor));
        enviar.setTextColor(getColor(R.color.white));
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is taken at tap time. An empty field is posted as an empty value,
                // because nothing checks it here.
                sendEmail(email.getText().toString());
            }
        });
    }

    private void sendEmail(String mail) {
        // Each tap builds a new client and starts its own request, so several quick taps send
        // several requests.
        OkHttpClient cliente = new OkHttpClient();
        // HttpUrl.parse returns null for a string that is not an http or https URL, so
        // forgotpassurl must be one. The builder round trip gives back the same URL in normalized
        // form.
        String url = HttpUrl.parse(getString(R.string.forgotpassurl)).newBuilder().build().toString();
        // A multipart form with the address, plus the device fields the app's other requests also
        // send.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", mail)
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue runs the call off the main thread, and OkHttp invokes the callback on a worker
        // thread, hence the runOnUiThread hops before any dialog is shown.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, such as no connection or a timeout, shows the generic
                // httperror alert and leaves the screen open for another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialog(getString(R.string.httperror), ForgotPassActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is needed, so it is captured and the response is closed on the
                // worker thread before the UI work runs. Any 2xx status counts as sent; every
                // other status shows forgotpasserror.
                final boolean enviado = response.isSuccessful();
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (enviado) {
                            Utils.ShowAlertDialogClose(getString(R.string.forgotpasssent), ForgotPassActivity.this, ForgotPassActivity.this);
                        } else {
                            Utils.ShowAlertDialog(getString(R.string.forgotpasserror), ForgotPassActivity.this);
                        }
                    }
                });
            }
        });
    }
}
