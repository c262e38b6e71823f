/*
 * Lists the packages tied to the current event. onCreate prepares the toolbar and RecyclerView and
 * calls CallApi, which sends a GET with token, event id and device headers. The worker-thread
 * callback passes the body to GetPackagesFromJSON, which maps each "data" entry to a PackageModel.
 * GenerateLayout then attaches the adapter on the UI thread. A network error or non-success reply
 * ends in a Utils alert, or in a login alert when the error body holds the session-expired text.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.PackagesAdapter;
import beldedor.solutions.teva.model.PackageModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackagesActivity extends AppCompatActivity
{
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Almacen almacen;
    private ArrayList<PackageModel> listaPackages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.packages_layout);

        almacen = (Almacen) getApplication();

        // The id here is R.id.rview. findViewById returns null if packages_layout lacks it, and
        // the next line would then throw.
        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);

        // Vertical and not reversed, so packages appear in the order of the response's "data"
        // array.
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if Almacen's color string is not in a
        // form it accepts.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);

        titulo.setText(getString(R.string.packages));

        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        // The custom toolbar_title view carries the title, so the built-in one is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The list stays empty until the asynchronous response is parsed.
        CallApi();
    }

    private void CallApi()
    {
        OkHttpClient cliente = new OkHttpClient();

        // A malformed URL resource makes HttpUrl.parse return null and newBuilder() throw. No
        // query parameters are added.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.packagesurl)).newBuilder();
        String url = urlBuilder.build().toString();
        Request rq = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // Callbacks run on an OkHttp worker thread, so alerts go through runOnUiThread.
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
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),PackagesActivity.this,PackagesActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    // The body can be read only once; parsing happens right here on the worker
                    // thread.
                    String responseString = response.body().string();
                    GetPackagesFromJSON(responseString);
                }
                else
                {
                    String mensaje = response.body().string();

                    // A substring match on the error body separates an expired session from other
                    // failures.
                    if(mensaje.contains(getString(R.string.sessionexpired)))
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogLogin(PackagesActivity.this,PackagesActivity.this);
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
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),PackagesActivity.this,PackagesActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private void GetPackagesFromJSON(String responseString)
    {
        // A new list on every parse, so old entries never linger.
        listaPackages = new ArrayList<>();

        try
        {
            // Expects a top-level object whose "data" array holds one object per package.
            JSONArray array = new JSONObject(responseString).getJSONArray("data");

            for(int i = 0; i<array.length();i++)
            {
                PackageModel model = new PackageModel();
                JSONObject jso = array.getJSONObject(i);

                // Some keys differ from the setter names: "amountPayment" goes to setAmoutPayment,
                // "qrImg" to setQrImage and "estatusPayment" to setStatusPayment. getString turns
                // numbers into text, so price and quantity are kept as strings. A missing key
                // throws and aborts the whole parse.
                model.setAmoutPayment(jso.getString("amountPayment"));
                model.setCheckIn(jso.getString("checkIn"));
                model.setCheckOut(jso.getString("checkOut"));
                model.setCreatedAt(jso.getString("createdAt"));
                model.setDatePayment(jso.getString("datePayment"));
                model.setDescription(jso.getString("description"));
                // eid and id are read as int; a non-numeric value throws JSONException.
                model.seteId(jso.getInt("eid"));
                model.setId(jso.getInt("id"));
                model.setImage(jso.getString("image"));
                model.setLocator(jso.getString("locator"));
                model.setName(jso.getString("name"));
                model.setOrderPayment(jso.getString("orderPayment"));
                model.setPrice(jso.getString("price"));
                model.setQrImage(jso.getString("qrImg"));
                model.setQuantity(jso.getString("quantity"));
                model.setStatusPayment(jso.getString("estatusPayment"));
                model.setTimePayment(jso.getString("timePayment"));
                model.setUrlLocatorPay(jso.getString("urlLocatorPay"));

                listaPackages.add(model);

            }

            // Inside the try, so after any JSONException the adapter is never set and the list
            // stays empty.
            GenerateLayout();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    private void GenerateLayout()
    {
        // The activity is passed in two argument slots, together with the shared Almacen. The
        // adapter is built here on the worker thread, and only setAdapter is posted to the main
        // thread.
        final PackagesAdapter adapter = new PackagesAdapter(listaPackages,this,PackagesActivity.this,almacen);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                rView.setAdapter(adapter);
            }
        });
    }
}
