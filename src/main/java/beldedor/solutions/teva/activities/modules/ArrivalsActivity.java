/*
 * Shows a list of terminals for the current event and opens a detail list for the one the user
 * taps. onCreate styles the toolbar from the shared Almacen application object, then CallApi sends
 * a request whose parameters all travel as headers. The response is parsed on the OkHttp worker
 * thread into the arrivals list, and generateLayout posts a fresh adapter to the UI thread.
 * Almacen also holds two flags that this screen shares: transferIconClicked is set on entry and
 * cleared on every exit, and transferItemClicked is set on each tap.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.ArrivalsAdapter;
import beldedor.solutions.teva.model.ArrivalModel;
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

public class ArrivalsActivity extends AppCompatActivity {
    /**
     * Read from the "action" extra, sent as the "current" request header, and passed on as the
     * "content" extra to ArrivalsListActivity.
     */
    private String action;
    private ActionBar actionBar;
    /**
     * Stays null until a response parses without error; onResume uses that null to decide whether
     * there is anything to rebind. Index 0 always holds the placeholder row.
     */
    private ArrayList<ArrivalModel> arrivals;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    private Almacen almacen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals_layout);
        action = getIntent().getStringExtra("action");
        almacen = (Almacen) getApplication();
        // Both exit paths, the toolbar arrow and the system back button, clear this flag again and
        // reset the icon tints.
        almacen.setTransferIconClicked(true);

        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // almacen.getColor() must be a string that Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws IllegalArgumentException here.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.terminales));
        ImageView back = toolbar.findViewById(R.id.flecha);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                almacen.setTransferIconClicked(false);
                // reset the shared icon drawables back to a white tint
                Drawable transferLeft = getResources().getDrawable(R.drawable.vuelo, getTheme());
                // MULTIPLY with white leaves each source pixel unchanged, so this filter restores
                // the icon's own colors.
                transferLeft.setColorFilter(new
                        PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));

                Drawable info = getResources().getDrawable(R.drawable.info, getTheme());
                info.setColorFilter(new
                        PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));

                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CallApi();
    }

    /**
     * Builds the request URL from a string resource without adding any query parameters; token,
     * event id, action and device details go in headers. enqueue runs asynchronously, and its
     * callbacks arrive on an OkHttp thread, so every dialog is posted with runOnUiThread.
     */
    private void CallApi(){
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.gettransferinfourl)).newBuilder();

        String url = urlBuilder.build().toString();
        Request request = new Request.Builder().    addHeader("token",  almacen.getToken()).
                addHeader("eid",  String.valueOf(almacen.getEvento().getId())).
                addHeader("current",  action).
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
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ArrivalsActivity.this, ArrivalsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();
                    // Parsing stays on the worker thread; generateLayout hands the view work over
                    // to the UI thread.
                    getArrivalsFromJSON(myResponse);
                }
                else{
                    // The error body is read once and matched against the session-expired text
                    // resource. A match shows the login dialog; any other failure shows the close
                    // dialog.
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsActivity.this, ArrivalsActivity.this);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ArrivalsActivity.this, ArrivalsActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Expects {"data":[{"destination":…,"terminal":…,"type":…}, …]}. If two entries arrive, the
     * list has three rows, with the placeholder at index 0. A missing key or malformed JSON throws
     * JSONException, which is only logged, so no adapter is set.
     */
    private void getArrivalsFromJSON(String myResponse){
        arrivals = new ArrayList<>();
        // A synthetic first row with terminal "ALTTODO" and empty destination and type, so the
        // server's rows start at position 1.
        ArrivalModel arrivalTodo = new ArrivalModel();
        arrivalTodo.setDestination("");
        arrivalTodo.setTerminal("ALTTODO");
        arrivalTodo.setType("");

        arrivals.add(arrivalTodo);
        JSONObject json = null;
        try {
            json = new JSONObject(myResponse);
            JSONArray jsonArray = json.getJSONArray("data");

            for(int i = 0 ; i < jsonArray.length(); i++){
                JSONObject myJsonObject = jsonArray.getJSONObject(i);
                ArrivalModel arrival = new ArrivalModel();
                arrival.setDestination(myJsonObject.getString("destination"));
                arrival.setTerminal(myJsonObject.getString("terminal"));
                arrival.setType(myJsonObject.getString("type"));

                arrivals.add(arrival);
            }
            generateLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new adapter over the same list on every call. Because setAdapter is posted with
     * runOnUiThread, this works from both the worker thread and onResume on the main thread.
     */
    private void generateLayout() {
        final ArrivalsAdapter adapter = new ArrivalsAdapter(arrivals, this, almacen);
        adapter.setOnItemClickListener(new ArrivalsAdapter.onRecyclerViewItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The flag blocks a second launch from quick repeated taps. Nothing in this class
                // clears it after the launch.
                if (!almacen.isTransferItemClicked()) {
                    almacen.setTransferItemClicked(true);
                    Intent intent = new Intent(ArrivalsActivity.this, ArrivalsListActivity.class);
                    intent.putExtra("content", action);
                    // position indexes arrivals directly, so tapping the first row sends "ALTTODO"
                    // as the terminal.
                    intent.putExtra("terminal", arrivals.get(position).getTerminal());
                    startActivity(intent);
                }
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from another screen, rebinds the list already fetched without sending a new
        // request.
        if (arrivals != null) {
            generateLayout();
        }
    }

    @Override
    public void onBackPressed (){
        super .onBackPressed();
        // Repeats the toolbar arrow's cleanup, so both ways of leaving restore the flag and the
        // white icon tint.
        almacen.setTransferIconClicked(false);
        // reset the shared icon drawables back to a white tint
        Drawable transferLeft = getResources().getDrawable(R.drawable.vuelo, getTheme());
        transferLeft.setColorFilter(new
                PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));

        Drawable info = getResources().getDrawable(R.drawable.info, getTheme());
        info.setColorFilter(new
                PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
        finish();
    }
}
