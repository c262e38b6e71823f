/*
 * Shows one provider's details for the current event and lets the user save a comment about it.
 * The launching intent supplies the provider id and the toolbar title, and onCreate binds the
 * views before calling getProvider. That request's callback hands the JSON to parseJson, which
 * fills a ProvidersModel on the OkHttp thread; generateLayout then writes it into the views on the
 * UI thread. SendComment posts the edited text with the same id and on success passes it to the
 * activity returned by almacen.getProvidersActivity() through updateComment. Both the toolbar arrow and
 * the back button tint the chat drawable with the event color before finishing.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ProvidersModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProviderDetailsActivity extends AppCompatActivity {
    /**
     * Read from the "id" extra, defaulting to 0 when absent; sent as "sid" both when loading the
     * provider and when sending a comment.
     */
    private int id;
    private String title;
    private Almacen almacen;
    private TextView stall;
    private TextView zone;
    private TextView description;
    private TextView address;
    private TextView contactPerson;
    private TextView phone;
    private TextView email;
    private TextView commentTv;
    private EditText comment;
    private ImageView logo;
    /**
     * Used only by SendComment; getProvider builds its own local client.
     */
    private OkHttpClient cliente;
    private ImageView bigLogo;
    private Button commentButton;
    private ProvidersModel provider;
    private CardView cvDesc;
    private CardView cvAddress;
    private CardView cvContact;
    private CardView cvPhone;
    private CardView cvEmail;
    private CardView cvComment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_detail_layout);

        id=getIntent().getIntExtra("id",0);
        // Used as the toolbar title; null when the "provider" extra is missing.
        title=getIntent().getStringExtra("provider");

        almacen=(Almacen) getApplication();
        Toolbar toolb=findViewById(R.id.toolbar_top);
        toolb.setBackgroundColor(Color.parseColor(almacen.getColor()));
        ((TextView)toolb.findViewById(R.id.toolbar_title)).setText(title);
        ImageView back= toolb.findViewById(R.id.flecha);
        logo=toolb.findViewById(R.id.logo);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies a MULTIPLY tint in the event's color to the chat drawable; onBackPressed
                // does the same, so both exit paths apply the tint.
                getResources().getDrawable(R.drawable.chat,getTheme()).setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                finish();
            }
        });
        cvDesc=findViewById(R.id.cvdesc);
        description=findViewById(R.id.descriptiontext);
        cvAddress=findViewById(R.id.cvaddress);
        address=findViewById(R.id.addresstext);
        cvContact=findViewById(R.id.cvcontact);
        contactPerson=findViewById(R.id.contacttext);
        cvPhone=findViewById(R.id.cvphone);
        phone=findViewById(R.id.phonetext);
        cvEmail=findViewById(R.id.cvemail);
        email=findViewById(R.id.emailtext);
        cvComment=findViewById(R.id.cvcomments);
        commentTv=findViewById(R.id.comment);
        comment=findViewById(R.id.commenttext);
        bigLogo=findViewById(R.id.biglogo);
        stall=findViewById(R.id.stall);
        zone=findViewById(R.id.zone);
        commentButton=findViewById(R.id.commentbutton);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the comment field holds at tap time, including an empty string.
                SendComment(id);
            }
        });

        cliente=new OkHttpClient();


        getProvider();
    }

    private void SendComment(final int sid) {

            final String texto = comment.getText().toString();
            String url= HttpUrl.parse(getString(R.string.sendcommenturl))
                    .newBuilder()
                    .build()
                    .toString();
            // The comment goes as multipart form fields alongside the event id and device details,
            // while the token stays in a header as in the other requests.
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sid",String.valueOf(sid))
                    .addFormDataPart("comment",texto)
                    .addFormDataPart("eid",String.valueOf(almacen.getEvento().getId()))
                    .addFormDataPart("operatingsystem","Android")
                    .addFormDataPart("mobilemodel", Utils.getDeviceName())
                    .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                    .build();
            Request request= new Request.Builder()
                    .addHeader("token",almacen.getToken())
                    .post(body)
                    .url(url)
                    .build();

            cliente.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ProviderDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ProviderDetailsActivity.this, ProviderDetailsActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        response.close();
                        ProviderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because it touches another activity. It
                                // gets the text that was posted, even if the field changed since.
                                almacen.getProvidersActivity().updateComment(sid, texto);
                                // The toast confirms success only after the other activity has
                                // been updated.
                                Toast.makeText(ProviderDetailsActivity.this, getString(R.string.commentsent), Toast.LENGTH_LONG).show();
                            }
                        });

                    } else if(response.body().string().equals(getString(R.string.sessionexpired))){
                        // Taken only when the whole error body equals the session-expired string
                        // exactly; any other body falls through to the generic error dialog.
                        ProviderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ProviderDetailsActivity.this, ProviderDetailsActivity.this);
                            }
                        });
                    }else {
                        ProviderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ProviderDetailsActivity.this, ProviderDetailsActivity.this);
                            }
                        });
                    }
                }
            });

    }

    private void getProvider(){
        // A fresh local client that shadows the field; the request is a POST because the provider
        // id goes in the form body.
        OkHttpClient cliente= new OkHttpClient();
        String url= HttpUrl.parse(getString(R.string.getproviderdetailurl))
                .newBuilder()
                .build()
                .toString();

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("sid",String.valueOf(id))
                .addFormDataPart("eid",String.valueOf(almacen.getEvento().getId()))
                .addFormDataPart("operatingsystem","Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request= new Request.Builder()
                .addHeader("token",almacen.getToken())
                .url(url)
                .post(body)
                .build();

        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ProviderDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ProviderDetailsActivity.this, ProviderDetailsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response leads to parseJson and generateLayout. A failed
                // network call shows an error dialog, but a non-success status produces no dialog
                // and leaves the views as the layout defines them.
                if(response.isSuccessful()){
                    String respuesta= response.body().string();
                    parseJson(respuesta);



                } else {
                    // The body is read and discarded without being used.
                    response.body().string();
                }
            }
        });
    }

    /**
     * Every key is required: getString and getInt throw JSONException for a missing one, which
     * skips generateLayout and leaves the screen unfilled. A JSON null does not throw, because
     * org.json's getString turns it into the text "null", e.g. "address":null gives "null". That
     * is why generateLayout tests for that string as well as for Java null.
     */
    private void parseJson(String respuesta) {
        provider=new ProvidersModel();
        try {
            JSONObject reader= new JSONObject(respuesta);
            JSONObject dato= reader.getJSONObject("data");
            provider.setZone(dato.getString("zone"));
            provider.setId(dato.getInt("id"));
            provider.setLogo(dato.getString("logo"));
            provider.setStall(dato.getString("stall"));
            provider.setTitle(dato.getString("title"));
            provider.setContactPerson(dato.getString("contactPerson"));
            provider.setPhone(dato.getString("telephone"));
            provider.setEmail(dato.getString("email"));
            provider.setDescription(dato.getString("description"));
            provider.setAddress(dato.getString("address"));
            provider.setComment(dato.getString("comment"));
            // Called on the OkHttp worker thread; generateLayout does its own hop to the UI
            // thread.
            generateLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void generateLayout() {
        // Parsed before posting and made final so the runnable can capture it.
        final Uri image= Uri.parse(provider.getLogo());


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same logo URI feeds both the small toolbar logo and the large header image.
                Picasso.get().load(image).into(logo);
                Picasso.get().load(image).into(bigLogo);

                // Each optional card is made visible only when its field is neither Java null nor
                // the "null" text; otherwise the card keeps its layout visibility and its text is
                // left unset.
                if(provider.getDescription()!=null && !provider.getDescription().equalsIgnoreCase("null")){
                    cvDesc.setVisibility(View.VISIBLE);
                    description.setText(provider.getDescription());

                }
                if(provider.getAddress()!=null && !provider.getAddress().equalsIgnoreCase("null")){
                    cvAddress.setVisibility(View.VISIBLE);
                    address.setText(provider.getAddress());
                }
                if(provider.getContactPerson()!=null  && !provider.getContactPerson().equalsIgnoreCase("null")){
                    cvContact.setVisibility(View.VISIBLE);
                    contactPerson.setText(provider.getContactPerson());
                }
                if(provider.getPhone()!=null && !provider.getPhone().equalsIgnoreCase("null")){
                    cvPhone.setVisibility(View.VISIBLE);
                    phone.setText(provider.getPhone());
                }
                if(provider.getEmail()!=null && !provider.getEmail().equalsIgnoreCase("null")){
                    cvEmail.setVisibility(View.VISIBLE);
                    email.setText(provider.getEmail());
                }
                // Stall and zone are set without checks, so a JSON null would appear as the
                // literal text "null".
                stall.setText(provider.getStall());
                zone.setText(provider.getZone());
                // An empty comment is also skipped, so the edit field is pre-filled only with a
                // real saved comment.
                if(provider.getComment()!=null && !provider.getComment().equalsIgnoreCase("null") && !provider.getComment().equalsIgnoreCase("")){
                    comment.setText(provider.getComment());
                }

                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. It uses the text shown in the phone view.
                cvPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent phoneIntent= new Intent(Intent.ACTION_DIAL);
                        phoneIntent.setData(Uri.parse("tel:"+phone.getText().toString()));
                        startActivity(phoneIntent);
                    }

                });

                // The listener is attached whether or not the email card was made visible, and it
                // sends whatever text the email view holds.
                cvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEmail(email.getText().toString());
                    }

                });

            }
        });
    }

    private void sendEmail(final String email) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL , new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
        i.putExtra(Intent.EXTRA_TEXT   , "body of email");
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            // Shown when startActivity finds no activity to handle the chooser intent.
            Toast.makeText(ProviderDetailsActivity.this, getString(R.string.nomailconfigured), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Same tint as the toolbar arrow, then finish, which replaces the default back handling.
        getResources().getDrawable(R.drawable.chat,getTheme()).setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
        finish();

    }
}
