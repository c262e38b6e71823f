/*
 * Shows one attendant's profile: name and avatar come from the launching Intent, and email, phone,
 * job title and company are fetched from the server. onCreate binds the views, colors them from
 * the shared Almacen object and calls CallApi; onResume calls it again each time the screen
 * returns to the foreground. The response callback stores the optional fields in instance strings
 * and then shows or hides each label and value pair on the UI thread. Tapping the email or phone
 * value hands the value to a mail app or the dialer. Every exit path clears Almacen's
 * asistentesItemClicked flag.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsistenteDetailActivity extends AppCompatActivity {

    private ActionBar actionBar;
    private Almacen almacen;
    private TextView nameTv;
    private TextView email;
    private TextView emailTv;
    private TextView phone;
    private TextView phonetv;
    private TextView company;
    private TextView companyTv;
    private TextView jobTitleTv;
    private TextView jobTv;
    private Button scan;
    private ImageView imageView;
    private String name;
    /**
     * These default to "" because the UI hides a row whose string is empty, so a key absent from
     * the response keeps that row hidden. Values survive across refreshes, so a key that a later
     * response omits keeps its earlier value.
     */
    private String jobTitle = "";
    private String phoneNumber = "";
    private String mail = "";
    private String companyString = "";
    private String image;
    /**
     * attId and id come from Intent extras, default to 0 when missing, and are sent as the
     * "attendantid" and "id" headers.
     */
    private int attId;
    private int id;
    private RelativeLayout rl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_detail_layout);
        scan = findViewById(R.id.scanbutton);
        scan.setTextColor(getColor(R.color.white));
        rl = findViewById(R.id.rl);
        nameTv = findViewById(R.id.name);
        imageView = findViewById(R.id.image);
        emailTv = findViewById(R.id.emailtv);
        email = findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever text the view holds, which the response callback set.
                sendEmail(email.getText().toString());
            }
        });
        phonetv = findViewById(R.id.phonetv);
        phone = findViewById(R.id.phone);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone.getText().toString()));
                startActivity(intent);
            }
        });
        jobTv = findViewById(R.id.jobtv);
        jobTitleTv = findViewById(R.id.job);
        companyTv = findViewById(R.id.companytvtv);
        company = findViewById(R.id.company);
        almacen = (Almacen) getApplication();
        // The scan button takes the event's color, while the header block and toolbar use
        // almacen.getColor().
        scan.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        rl.setBackgroundColor(Color.parseColor(almacen.getColor()));
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("imageUrl");
        attId = getIntent().getIntExtra("attId", 0);
        this.id = getIntent().getIntExtra("id", 0);
        nameTv.setText(name);

        // The image extra may be a Java null or the literal text "null"; both fall back to the
        // letter avatar.
        if(image != null && !image.equalsIgnoreCase("null")) {
            Uri uri = Uri.parse(image);
            Glide.with(this)
                    .load(uri)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imageView);
        }
        else{
            // Uses the first character of the name as an initial, drawn on a round background in
            // the app color; for "Ana" it draws "A".
            String firstLetter = name.substring(0, 1);

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(firstLetter,  Color.parseColor(almacen.getColor()));

            imageView.setImageDrawable(drawable);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.attendantdetail));
        ImageView back = toolbar.findViewById(R.id.flecha);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared flag before closing, as onBackPressed and onSupportNavigateUp
                // also do.
                almacen.setAsistentesItemClicked(false);
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AsistenteDetailActivity.this, ScanActivity.class);
                intent.putExtra("action", 0);
                startActivity(intent);
            }
        });

        // Hides the button when Almacen's setting is off; its click listener stays attached but
        // cannot be reached.
        if(!almacen.isShowScanUserButton()){
            scan.setVisibility(View.GONE);
        }

        CallApi();
    }

    /**
     * The MIME type "message/rfc822" narrows the chooser to apps that handle email, and the
     * recipient goes in EXTRA_EMAIL as a one-element array. The subject and body are fixed English
     * strings. If no activity can take the Intent, the ActivityNotFoundException is caught and a
     * toast is shown.
     */
    private void sendEmail(String email)   {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "body of email");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.nomailconfigured), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a GET to the attendant-detail URL resource with all parameters in headers. The
     * callbacks run on an OkHttp thread, so every UI change is posted with runOnUiThread.
     */
    private void CallApi(){
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getattendantsdetailurl)).newBuilder();

        String url = urlBuilder.build().toString();
        Request request = new Request.Builder().    addHeader("token",  almacen.getToken()).
                addHeader("id",  String.valueOf(this.id)).
                addHeader("attendantid",  String.valueOf(this.attId)).
                addHeader("operatingsystem", "Android").
                addHeader("mobilemodel", Utils.getDeviceName()).
                addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion())).
                url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), AsistenteDetailActivity.this, AsistenteDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = null;
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();

                    try {
                        json = new JSONObject(myResponse);
                        // The fields sit in the "data" object, and each one is read only when its
                        // key is present; a missing "data" throws JSONException.
                        JSONObject myJsonObject = json.getJSONObject("data");
                        if(myJsonObject.has("jobTitle")){
                            jobTitle = myJsonObject.getString("jobTitle");
                        }
                        if(myJsonObject.has("email")){
                          mail = myJsonObject.getString("email");
                        }
                        if(myJsonObject.has("telephone")){
                            phoneNumber = myJsonObject.getString("telephone");
                        }
                        if(myJsonObject.has("company")){
                            companyString = myJsonObject.getString("company");
                        }

                        // Views may be touched only on the UI thread, so the four show or hide
                        // decisions run here after the strings are stored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, a response with only email and company shows those
                                // two rows and hides the job and phone rows, each with its label.
                                if(!mail.equalsIgnoreCase("")){
                                    email.setVisibility(View.VISIBLE);
                                    email.setText(mail);
                                    emailTv.setVisibility(View.VISIBLE);
                                }
                                else{
                                    email.setVisibility(View.GONE);
                                    emailTv.setVisibility(View.GONE);
                                }

                                if(!jobTitle.equalsIgnoreCase("")){
                                    jobTitleTv.setVisibility(View.VISIBLE);
                                    jobTitleTv.setText(jobTitle);
                                    jobTv.setVisibility(View.VISIBLE);
                                }
                                else{
                                    jobTitleTv.setVisibility(View.GONE);
                                    jobTv.setVisibility(View.GONE);
                                }

                                if(!phoneNumber.equalsIgnoreCase("")){
                                    phone.setVisibility(View.VISIBLE);
                                    phone.setText(phoneNumber);
                                    phonetv.setVisibility(View.VISIBLE);
                                }
                                else{
                                    phone.setVisibility(View.GONE);
                                    phonetv.setVisibility(View.GONE);
                                }

                                if(!companyString.equalsIgnoreCase("")){
                                    company.setVisibility(View.VISIBLE);
                                    company.setText(companyString);
                                    companyTv.setVisibility(View.VISIBLE);
                                }
                                else{
                                    company.setVisibility(View.GONE);
                                    companyTv.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A parse error is only logged, and the views keep whatever state they
                        // had.
                        e.printStackTrace();
                    }
                }
                else{
                    // A body containing the session-expired text opens the login dialog; any other
                    // error status shows the close dialog.
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(AsistenteDetailActivity.this, AsistenteDetailActivity.this);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), AsistenteDetailActivity.this, AsistenteDetailActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar is set as the support action bar, so the Up action also clears the flag
        // before closing.
        almacen.setAsistentesItemClicked(false);
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        almacen.setAsistentesItemClicked(false);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the details each time the screen comes back to the foreground, for example
        // after ScanActivity closes.
        CallApi();
    }
}
