/*
 * Shows the transfer vehicles for one terminal as a stack of views and lets a user drag passengers
 * from one vehicle's list to another. For each vehicle with passengers the screen holds a
 * HeaderComponent, a HeaderListComponent and a passenger ListView. onCreate wires the toolbar,
 * search and scroll tracking, and then CallApi fetches JSON on an OkHttp thread.
 * getArrivalListFromJSON fills the vehicles field, and generateLayout builds the views on the UI
 * thread. Each list's DragListener shares the drag flags and vehicle ids held in this activity:
 * ACTION_DROP moves the passenger in memory, and ACTION_DRAG_ENDED posts the move and rebuilds the
 * layout.
 */
package beldedor.solutions.teva.activities.modules;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.TransferAdapter;
import beldedor.solutions.teva.components.HeaderComponent;
import beldedor.solutions.teva.components.HeaderListComponent;
import beldedor.solutions.teva.components.MyScrollView;
import beldedor.solutions.teva.model.PassengerModel;
import beldedor.solutions.teva.model.VehicleModel;
import beldedor.solutions.teva.model.VehicleTypeModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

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

public class ArrivalsListActivity extends AppCompatActivity {

    /**
     * Application object shared across screens. onCreate resets its loading and transfer-click
     * flags and its origin/destination arrays, and the drag code updates them.
     */
    private Almacen almacen;
    private ImageView reload;
    /**
     * Terminal code from the intent. The value ALTTODO selects the all-terminals title, and the
     * code is also sent as a request header in CallApi.
     */
    private String terminal;
    private SearchView sView;
    /**
     * Most recent progress dialog. ShowDialog replaces it on every call, so later dismiss calls
     * reach only the latest one.
     */
    private Dialog dialog;
    private ArrayList<ListView> lvs;
    private ArrayList<VehicleTypeModel> vehicleTypes;
    /**
     * Vehicles parsed from the last response. generateLayout, the search listener and DragListener
     * all read it, and it stays null until the first response has been parsed.
     */
    private ArrayList<VehicleModel> vehicles;
    /**
     * Adapters of the lists built by the latest generateLayout call; the list is recreated on each
     * rebuild.
     */
    private ArrayList<TransferAdapter> arrayAdapter;
    private TransferAdapter adapter;
    /**
     * Intent extra sent as the current header or form field and, in NewVehicle, as the type field.
     */
    private String content;
    private String action;
    /**
     * Passenger being dragged. DragListener sets it when its list holds a passenger with the same
     * name as the drag's local state.
     */
    private PassengerModel pasajero;
    private MyScrollView myScrollView;
    /**
     * Drag flags. dragStarted keeps the origin vehicle id from being overwritten mid-drag, and
     * dropEnded makes only the first ACTION_DRAG_ENDED delivery do the post-drop work. dragDone
     * makes the next generateLayout scroll to the destination list and keeps that build's 10
     * second timer from dismissing the dialog; that build clears it.
     */
    private boolean dragStarted = false;
    private boolean dragDone = false;
    private boolean dropEnded = false;
    /**
     * Set while a progress dialog is expected to be up, and cleared when generateLayout's delayed
     * tasks dismiss it.
     */
    private boolean showingDialog = true;
    /**
     * Form values for SendNewVehiclesData: the origin vehicle id, the dragged passenger's id and
     * the destination vehicle id. DragListener fills in all three before the post.
     */
    private int idVehiculoOrigen;
    private int idItinerario;
    private int idVehiculoDestino;
    /**
     * Latest vertical scroll offset of myScrollView. The drag autoscroll uses it to turn container
     * coordinates into on-screen positions.
     */
    private int mScrollDistance;
    /**
     * Container that receives three views per vehicle. generateLayout only appends, so every
     * rebuild must clear it first.
     */
    private LinearLayout ll;
    private ImageView displayLogo;
    /**
     * Next index into listaColores. It is not reset between rebuilds, so colors continue where the
     * last build stopped: 12 lists take colors 0 to 11, and the next build starts at 12.
     */
    private int colorIndex = 0;
    private String[] listaColores;

    /**
     * Reads the intent extras and resets the shared flags. It then builds the toolbar and
     * listeners, shows the progress dialog and starts the first fetch.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals_list_layout);
        lvs = new ArrayList<>();
        arrayAdapter = new ArrayList<>();
        listaColores = getResources().getStringArray(R.array.pastel_colors);

        action = getIntent().getStringExtra("action");
        content = getIntent().getStringExtra("content");
        almacen = (Almacen) getApplication();
        // Clears leftover drag arrays and marks the screen as still loading. The 10 second task in
        // generateLayout later sets finished loading back to true.
        almacen.setArrayOrigen(null);
        almacen.setArrayDestino(null);
        almacen.setTransferItemClicked(true);
        almacen.setFinishedLoading(false);
        terminal = getIntent().getStringExtra("terminal");
        sView = findViewById(R.id.searchview);
        // Tapping anywhere on the collapsed search view expands it so it can take input.
        sView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sView.setIconified(false);
            }
        });

        // The dialog is shown before the fetch so it covers the screen until a delayed task in
        // generateLayout dismisses it.
        ShowDialog();

        //Toolbar setup
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        // ALTTODO selects the localized all-terminals title; any other code is shown as it is.
        if (terminal.equalsIgnoreCase("ALTTODO")) {
            textViewTitle.setText(this.getString(R.string.allterminals));
        } else {
            textViewTitle.setText(terminal);
        }

        ImageView up = toolbar.findViewById(R.id.flecha);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tints the sync icon black on leaving, mirroring the white tint applied when this
                // screen opens. It then resets the same two flags as onBackPressed.
                getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                finish();
                almacen.setFinishedLoading(false);
                almacen.setTransferItemClicked(false);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myScrollView = findViewById(R.id.sv);
        myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView.OnScrollViewListener listener) {
                // Stored for the autoscroll math in DragListener's ACTION_DRAG_LOCATION branch.
                mScrollDistance = myScrollView.getScrollY();
            }
        });

        ll = findViewById(R.id.ll);
        displayLogo = findViewById(R.id.displaylogo);
        displayLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArrivalsListActivity.this, LogoActivity.class);
                startActivity(intent);
            }
        });
        reload = toolbar.findViewById(R.id.refresh);
        // White tint for the sync icon while this screen is open; the back arrow and onBackPressed
        // set it back to black.
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old views are cleared first because generateLayout only appends to ll. The
                // dialog is shown again so it covers the refetch.
                ll.removeAllViews();
                almacen.setFinishedLoading(false);
                ShowDialog();
                CallApi();
            }
        });

        // First fetch; the layout is built when its response arrives.
        CallApi();

        sView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Scans every vehicle's passengers for a case-insensitive substring match. For
                // each match it walks every ListView in the scroll content and scrolls to each
                // list whose adapter data also matches, so the screen ends up at the last matching
                // list in view order. For example, a query matching passengers in the second and
                // fifth lists ends scrolled to the fifth.
                for (int i = 0; i < vehicles.size(); i++) {
                    VehicleModel v = vehicles.get(i);
                    for (int j = 0; j < v.getPassengers().size(); j++) {
                        if (v.getPassengers().get(j).getName().toUpperCase().contains(query.toUpperCase())) {
                            LinearLayout ll = (LinearLayout) myScrollView.getChildAt(0);
                            for (int k = 0; k < ll.getChildCount(); k++) {
                                if (ll.getChildAt(k) instanceof ListView) {
                                    ListView lv = (ListView) ll.getChildAt(k);
                                    TransferAdapter tf = (TransferAdapter) lv.getAdapter();
                                    for (int l = 0; l < tf.getDatos().size(); l++) {
                                        if (tf.getDatos().get(l).getName().toUpperCase().contains(query.toUpperCase())) {
                                            myScrollView.scrollTo(0, lv.getTop());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Returning false lets SearchView carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Builds a new non-cancelable dialog from the progressdialog layout. The user cannot dismiss
     * it, so only code calling dismiss closes it.
     */
    public void ShowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ArrivalsListActivity.this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fetches the whole transfer list with a GET, identifying the user, event, terminal and device
     * through headers. enqueue runs the call on an OkHttp thread, so all view work is posted back
     * with runOnUiThread.
     */
    private void CallApi() {
        final OkHttpClient client = new OkHttpClient();


        // The builder adds no query parameters, so the final URL is the resource URL exactly as
        // parsed.
        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.gettransferallurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("current", content)
                .addHeader("terminal", terminal)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure or cancellation shows the generic request error on the
                        // UI thread.
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing runs on the callback thread and must finish before generateLayout reads
                // vehicles and the stored vehicle types, which is why layout is posted only after
                // it.
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();
                    getArrivalListFromJSON(myResponse);

                    ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateLayout();
                        }
                    });
                } else {
                    // string() consumes the body, so it is read once and compared directly. A body
                    // equal to the session-expired text shows the login dialog; any other failure
                    // shows the generic error.
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Appends a HeaderComponent, a HeaderListComponent and a ListView to ll for each vehicle that
     * has passengers, in sorted vehicle order. The post-drag lookup relies on this fixed
     * three-view group per vehicle. The method then schedules the dialog's dismissal and, after a
     * drag, scrolls to the destination vehicle's list.
     */
    @SuppressLint("ResourceType")
    private void generateLayout() {

        boolean stillShowingDialog = this.showingDialog;
        this.arrayAdapter = new ArrayList<>();

        // Four spinner images and the vehicle type names, both handed to every
        // HeaderListComponent.
        final ArrayList<Integer> images = new ArrayList<>();
        images.add(R.drawable.spinnercar);
        images.add(R.drawable.spinnerminivan);
        images.add(R.drawable.spinnermicrobus);
        images.add(R.drawable.spinnerbus);

        ArrayList<String> operations = new ArrayList<>();
        for (int j = 0; j < almacen.getVehicleTypes().size(); j++) {
            operations.add(almacen.getVehicleTypes().get(j).getName());
        }
        // Sorting by VehicleModel's natural order before building means the view order follows
        // that order rather than the JSON order.
        Collections.sort(vehicles);
        for (int i = 0; i < vehicles.size(); i++) {
            // Vehicles with no passengers get no views at all, so view positions do not line up
            // with indexes in vehicles.
            if (vehicles.get(i).getPassengers().size() > 0) {
                final HeaderComponent headerComponent = new HeaderComponent(ArrivalsListActivity.this);
                headerComponent.setText(vehicles.get(i).getObservations());

                // A null or empty phone hides the phone control. getArrivalListFromJSON stores an
                // empty string when the JSON has no phone key.
                if (vehicles.get(i).getPhoneNumber() != null && !vehicles.get(i).getPhoneNumber().equalsIgnoreCase("")) {
                    headerComponent.setPhoneNumber(vehicles.get(i).getPhoneNumber());
                } else {
                    headerComponent.hidePhone();
                }
                headerComponent.setIdVehiculo(vehicles.get(i).getId());
                headerComponent.setBackgroundColor(Color.parseColor(almacen.getColor()));
                ll.addView(headerComponent);

                final HeaderListComponent headerListComponent = new HeaderListComponent(ArrivalsListActivity.this, vehicles.get(i), operations, images, almacen, ArrivalsListActivity.this);
                ll.addView(headerListComponent);

                final ArrayList<String> listItems = new ArrayList<>();

                for (int j = 0; j < vehicles.get(i).getPassengers().size(); j++) {

                    listItems.add(vehicles.get(i).getPassengers().get(j).getName());
                }
                final ListView listView = new ListView(ArrivalsListActivity.this);

                // The passenger list is sorted in place before the adapter is created. The
                // adapter, the item click lookup and the drag target all receive this same list
                // object.
                Collections.sort(vehicles.get(i).getPassengers());


                // Cycles the color index through 0 to 29, so pastel_colors must hold at least 30
                // entries.
                if (colorIndex == 30) {
                    colorIndex = 0;
                }

                final TransferAdapter adapter = new TransferAdapter(ArrivalsListActivity.this, vehicles.get(i).getPassengers(), ArrivalsListActivity.this, almacen, listaColores[colorIndex]);
                arrayAdapter.add(adapter);

                final int index = i;
                listView.setAdapter(adapter);

                // This params object is later passed to addView. setListViewHeightBasedOnChildren
                // replaces its starting height of 70 with the measured height of all rows, so
                // every row shows at full size inside the scroll view.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 70);

                listView.setLayoutParams(params);

                setListViewHeightBasedOnChildren(listView);

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A drag starts only when the user's role is not 4. The passenger object
                        // is passed as local state so every DragListener can read it from the
                        // event. API 24 and later use startDragAndDrop; older versions use
                        // startDrag.
                        if (almacen.getCurrentUser().getRole() != 4) {
                            ClipData clipData = ClipData.newPlainText("value", adapter.getItem(position).getName());
                            View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                view.startDragAndDrop(clipData, shadow, adapter.getItem(position), 0);
                            } else {
                                view.startDrag(clipData, shadow, adapter.getItem(position), 0);
                            }
                        }
                        return false;
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PassengerModel pasajero = vehicles.get(index).getPassengers().get(position);
                    }
                });

                // Lists get a DragListener only under the same role condition. Each listener is
                // bound to its own vehicle's passenger list as the drop target.
                if (almacen.getCurrentUser().getRole() != 4) {
                    listView.setOnDragListener(new DragListener(ArrivalsListActivity.this, vehicles.get(i).getPassengers(), almacen));
                }
                ll.addView(listView, params);
                colorIndex++;
            }
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ten seconds after each build, loading is marked finished. The dialog is
                // dismissed here only when the build followed no drag, or when the build after
                // a drag found no header to scroll to; otherwise the 200 ms scroll task below
                // dismisses it instead.
                almacen.setFinishedLoading(true);

                if (!dragDone) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    showingDialog = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        }, 10000);

        // Clearing dropEnded lets the next drag's ACTION_DRAG_ENDED run the post-drop work again.
        if (dropEnded) {
            dropEnded = false;

        }

        // After a drag, finds the header whose vehicle id equals idVehiculoDestino. 200 ms later
        // it scrolls to that vehicle's list and dismisses the dialog; the delay lets layout assign
        // the new views their positions before getTop is read.
        if (dragDone) {
            dragDone = false;

            ArrayList<VehicleModel> vehiclesWithPassengers = new ArrayList<>();
            for (int i = 0; i < vehicles.size(); i++) {
                if (vehicles.get(i).getPassengers().size() > 0) {
                    vehiclesWithPassengers.add(vehicles.get(i));
                }
            }
            final LinearLayout scrollContent = (LinearLayout) myScrollView.getChildAt(0);
            for (int i = 0; i < scrollContent.getChildCount(); i++) {
                if (scrollContent.getChildAt(i) instanceof HeaderComponent) {
                    HeaderComponent h = (HeaderComponent) scrollContent.getChildAt(i);
                    if (h.getIdVehiculo() == idVehiculoDestino) {

                        // The passenger list sits two views below its vehicle header
                        final int listID = i + 2;
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ListView lv = (ListView) scrollContent.getChildAt(listID);

                                myScrollView.scrollTo(0, lv.getTop());

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                showingDialog = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 200);
                        // Returning after the first matching header means only one scroll task is
                        // scheduled.
                        return;
                    }
                }
            }


        }


    }

    /**
     * Measures every row the adapter produces and sets the list height to hold all of them, with
     * getView receiving the previous row back as convertView. Example: three rows of 60 px and a
     * divider of 2 px give 180 + 2*3 = 186, and the final height is 186 + 20 + 2*2 = 210. An empty
     * adapter gives 20 minus one divider height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // UNSPECIFIED mode puts no width limit on the rows. getWidth is also 0 when the list has
        // not been laid out yet, as when generateLayout calls this method.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;

        int i = 0;
        for (i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);

            // The first item gets layout params before it is measured
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += listView.getDividerHeight() * i;


        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (20) + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);


    }

    /**
     * Posts one vehicle's hour, date, type and observations as a multipart form. Failures show the
     * same dialogs as CallApi, and a successful reply does not refresh the list.
     */
    public void saveVehicle(VehicleModel vehicle) {
        final OkHttpClient client = new OkHttpClient();

        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.updatevehicleurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();
        // Adds back the one subtracted in getArrivalListFromJSON: a server value of 3 is stored as
        // 2 and sent here as 3.
        int type = Integer.parseInt(vehicle.getVehicleType()) + 1;
        String vid = String.valueOf(vehicle.getId());
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("tvid", vid)
                .addFormDataPart("hora", vehicle.getHour())
                .addFormDataPart("date", vehicle.getDate())
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("observations", vehicle.getObservations())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();

                } else {
                    // Same session-expired versus generic-error split as in CallApi; the body is
                    // read only once.
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Rebuilds vehicles and vehicleTypes from the response. The response must be an object holding
     * a data array of vehicles, each with a passengers array, plus a typevehicle array. Every key
     * read with getString or getInt is required. A missing key throws JSONException, which is only
     * printed; the lists then hold whatever was parsed so far, and the vehicle types are not
     * stored.
     */
    private void getArrivalListFromJSON(String response) {
        vehicles = new ArrayList<>();
        vehicleTypes = new ArrayList<>();
        try {

            JSONObject root = new JSONObject(response);

            JSONArray vehiclesJson = root.getJSONArray("data");
            JSONArray typesJson = root.getJSONArray("typevehicle");
            for (int i = 0; i < vehiclesJson.length(); i++) {
                ArrayList<PassengerModel> pasajeros = new ArrayList<>();

                JSONObject vehicleJson = vehiclesJson.getJSONObject(i);

                VehicleModel vehicle = new VehicleModel();
                vehicle.setId(vehicleJson.getInt("idvehicle"));
                vehicle.setType(vehicleJson.getString("type"));
                vehicle.setTerminal(vehicleJson.getString("terminal"));
                vehicle.setAirport(vehicleJson.getString("airport"));
                // The server value is stored one lower, so "1" becomes "0", and saveVehicle adds
                // the one back. A non-numeric value throws NumberFormatException, which the
                // JSONException handler does not catch.
                vehicle.setVehicleType(String.valueOf(Integer.parseInt(vehicleJson.getString("vehicleType")) - 1));
                vehicle.setDate(vehicleJson.getString("dateAt"));
                vehicle.setHour(vehicleJson.getString("hour"));
                // phone is the only optional vehicle key, and it defaults to an empty string,
                // which generateLayout treats as no phone.
                if (vehicleJson.has("phone")) {
                    vehicle.setPhoneNumber(vehicleJson.getString("phone"));
                } else {
                    vehicle.setPhoneNumber("");
                }
                vehicle.setObservations(vehicleJson.getString("observations"));
                vehicle.setDateObject(Utils.getDateFromStringWithHourAndBar(vehicle.getDate() + " " + vehicle.getHour()));

                JSONArray passengersJson = vehicleJson.getJSONArray("passengers");

                // Each passenger object must carry all twelve keys read below, including integer
                // id and status.
                for (int j = 0; j < passengersJson.length(); j++) {

                    PassengerModel passenger = new PassengerModel();

                    JSONObject passengerJson = passengersJson.getJSONObject(j);

                    passenger.setAirport(passengerJson.getString("airport"));
                    passenger.setId(passengerJson.getInt("id"));
                    passenger.setName(passengerJson.getString("name"));
                    passenger.setIdProposal(passengerJson.getString("idProposal"));
                    passenger.setTerminal(passengerJson.getString("terminal"));
                    passenger.setFlight(passengerJson.getString("flight"));
                    passenger.setDate(passengerJson.getString("date"));
                    passenger.setHour(passengerJson.getString("hour"));
                    passenger.setStatus(passengerJson.getInt("status"));
                    passenger.setOrigin(passengerJson.getString("origin"));
                    passenger.setStatusTime(passengerJson.getString("statusTime"));
                    passenger.setType(passengerJson.getString("type"));

                    pasajeros.add(passenger);

                }
                vehicle.setPassengers(pasajeros);
                vehicles.add(vehicle);
            }

            for (int i = 0; i < typesJson.length(); i++) {
                JSONObject typeJson = typesJson.getJSONObject(i);
                VehicleTypeModel vehicleType = new VehicleTypeModel();
                vehicleType.setId(typeJson.getInt("id"));
                vehicleType.setName(typeJson.getString("name"));
                vehicleType.setMaxPax(typeJson.getInt("maxpax"));
                vehicleTypes.add(vehicleType);
            }
            // The vehicle types go to the shared Almacen, where generateLayout reads their names
            // and NewVehicle reads the first id.
            this.almacen.setVehicleTypes(vehicleTypes);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to create a vehicle for the given passenger, using the id of the first
     * stored vehicle type. Vehicle types must therefore have loaded with at least one entry before
     * this runs.
     */
    public void NewVehicle(PassengerModel passenger) {
        final OkHttpClient client = new OkHttpClient();


        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.newvehicleurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", String.valueOf(passenger.getId()))
                .addFormDataPart("vtype", String.valueOf(this.almacen.getVehicleTypes().get(0).getId()))
                .addFormDataPart("type", content)
                .addFormDataPart("keyid", String.valueOf(passenger.getIdProposal()))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                        // On success the container is cleared on the UI thread and the data is
                        // fetched again, which rebuilds every list.
                        @Override
                        public void run() {
                            ll.removeAllViews();
                        }
                    });
                    // Called straight from the callback thread; CallApi only enqueues, and its own
                    // results return to the UI thread.
                    CallApi();
                } else {
                    // Same session-expired versus generic-error split as in CallApi.
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Posts the passenger's airport, terminal, flight, date and hour together with the current
     * value. On success it reloads the whole list.
     */
    public void savePassengerData(PassengerModel passenger) {
        final OkHttpClient client = new OkHttpClient();

        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.editpassengerurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();
        String id = String.valueOf(passenger.getId());
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", id)
                .addFormDataPart("current", content)
                .addFormDataPart("airport", passenger.getAirport())
                .addFormDataPart("terminal", passenger.getTerminal())
                .addFormDataPart("flight", passenger.getFlight())
                .addFormDataPart("date", passenger.getDate())
                .addFormDataPart("hour", passenger.getHour())

                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();
                    ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both steps run on the UI thread, and the clear comes first so the
                            // refetch's views are not appended after the old ones.
                            ll.removeAllViews();
                            CallApi();
                        }
                    });

                } else {
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts a status value for a passenger id. A successful reply triggers no reload here; only
     * errors produce dialogs.
     */
    public void UpdatePassengerStatus(int status, int id) {//Update Status API
        final OkHttpClient client = new OkHttpClient();

        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.updatepassengerstatsurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", String.valueOf(id))
                .addFormDataPart("status", String.valueOf(status))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();

                } else {
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads idItinerario, idVehiculoOrigen and idVehiculoDestino from the fields, so it must run
     * after DragListener has set all three. ACTION_DRAG_ENDED calls it only when the two vehicle
     * ids differ.
     */
    private void SendNewVehiclesData() {//Move the dragged passenger to the destination vehicle
        final OkHttpClient client = new OkHttpClient();

        HttpUrl baseURL = HttpUrl.parse(this.getString(R.string.updatevehicledataurl));

        HttpUrl.Builder urlBuilder = baseURL.newBuilder();

        String url = urlBuilder.build().toString();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", String.valueOf(idItinerario))
                .addFormDataPart("otvid", String.valueOf(idVehiculoOrigen))
                .addFormDataPart("dtvid", String.valueOf(idVehiculoDestino))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String myResponse = response.body().string();

                } else {
                    if (response.body().string().equals(getString(R.string.sessionexpired))) {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    } else {
                        ArrivalsListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ArrivalsListActivity.this.getString(R.string.errorinrequest), ArrivalsListActivity.this, ArrivalsListActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Resets the same flags and sync icon tint as the toolbar back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        almacen.setFinishedLoading(false);
        almacen.setTransferItemClicked(false);
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The chat drawable is tinted white through a multiply filter while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Drawable dr = getResources().getDrawable(R.drawable.chat, getTheme());
        dr.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.MULTIPLY));
    }

    /**
     * On resume the chat drawable is tinted black again, undoing the white tint set in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Drawable dr = getResources().getDrawable(R.drawable.chat, getTheme());
        dr.setColorFilter(new PorterDuffColorFilter(getColor(R.color.black), PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Drag listener for one vehicle's ListView, where arrayDestino is that vehicle's passenger
     * list. Because onDrag returns true, every list's listener receives ACTION_DRAG_STARTED and
     * ACTION_DRAG_ENDED. The shared flags in the activity therefore decide which listener does the
     * one-time work.
     */
    public class DragListener implements View.OnDragListener {

        private ArrayList<PassengerModel> arrayDestino;
        private Almacen almacen;
        private Context ctx;

        public DragListener(Context context, ArrayList<PassengerModel> arrayList, Almacen almacen) {
            this.ctx = context;
            this.arrayDestino = arrayList;
            this.almacen = almacen;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            // The local state is the PassengerModel passed to startDragAndDrop or startDrag in the
            // long-click handler.
            PassengerModel pasajero = (PassengerModel) event.getLocalState();

            // Until dragStarted is set, records as origin the id of the last vehicle whose
            // passengers include a name equal to the dragged one, ignoring case. Because matching
            // is by name, two passengers with the same name resolve to the later vehicle.
            for (int i = 0; i < vehicles.size(); i++) {
                VehicleModel vehiculo = vehicles.get(i);
                for (int j = 0; j < vehiculo.getPassengers().size(); j++) {
                    PassengerModel otroPasajero = vehiculo.getPassengers().get(j);
                    if (pasajero.getName().equalsIgnoreCase(otroPasajero.getName()) && !dragStarted) {
                        idVehiculoOrigen = vehiculo.getId();
                    }
                }
            }


            // A listener whose own list holds the dragged name stores that list in Almacen as the
            // origin array. It also records the passenger and its id for the move request.
            for (int i = 0; i < this.arrayDestino.size(); i++) {
                PassengerModel p = this.arrayDestino.get(i);
                if (p.getName().equals(pasajero.getName())) {
                    almacen.setArrayOrigen(this.arrayDestino);
                    idItinerario = pasajero.getId();
                    ArrivalsListActivity.this.pasajero = pasajero;
                }
            }
            switch (action) {
                // dragStarted is set on the first ACTION_DRAG_STARTED and cleared in the first
                // ACTION_DRAG_ENDED. While it is true, the origin id above stays fixed and
                // ACTION_DROP may move the passenger.
                case DragEvent.ACTION_DRAG_STARTED:
                    if (!dragStarted) {
                        dragStarted = true;

                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:

                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    // Only the first listener reached while dropEnded is false shows the dialog,
                    // sets the flags and looks up the destination. ACTION_DROP has already added
                    // the passenger to the drop target's list, which is what lets the destination
                    // found here differ from the origin. A drag released outside any list leaves
                    // the passenger where it was, so the ids match and nothing is posted; the
                    // rebuild still follows, which closes the dialog and clears dropEnded.
                    if (!dropEnded) {
                        ShowDialog();
                        showingDialog = true;
                        almacen.setFinishedLoading(false);
                        dropEnded = true;
                        dragStarted = false;
                        dragDone = true;
                        final Handler handler = new Handler();
                        for (int i = 0; i < vehicles.size(); i++) {
                            VehicleModel esteVehiculo = vehicles.get(i);
                            for (int j = 0; j < esteVehiculo.getPassengers().size(); j++) {
                                PassengerModel otroPasajero = esteVehiculo.getPassengers().get(j);
                                if (otroPasajero.getName().equalsIgnoreCase(ArrivalsListActivity.this.pasajero.getName())) {
                                    idVehiculoDestino = esteVehiculo.getId();
                                }
                            }
                        }


                        if (idVehiculoDestino != idVehiculoOrigen) {
                            SendNewVehiclesData();
                        }
                        // Rebuilds 500 ms later, after posting any move and without waiting for
                        // the server reply, from the in-memory lists that ACTION_DROP changed.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ll.removeAllViews();
                                generateLayout();
                            }
                        }, 500);
                        break;
                    }
                    // Once the drop has been handled, falls through to the scroll handling
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Converts the drag point to a position on screen: the list's Y in the
                    // container plus the pointer's Y in the list, minus the scroll offset.
                    // Example: a list at 1000, the pointer at 50 and a scroll of 700 give 350,
                    // which is below 400, so the view scrolls up 50 px. A result above 700 scrolls
                    // down 50 px, and 400 to 700 leaves it still.
                    float viewY = v.getY();
                    float posY = event.getY();
                    final int touchPosition = Math.round(viewY) + Math.round(posY);

                    int relativeTop = touchPosition - mScrollDistance;
                    if (relativeTop < 400) {
                        myScrollView.scrollBy(0, -50);
                    }
                    if (relativeTop > 700) {
                        myScrollView.scrollBy(0, 50);
                    }


                    break;
                case DragEvent.ACTION_DROP:
                    // Moves every passenger with the dragged name from the origin array stored in
                    // Almacen into this listener's list, then stores this list as the destination
                    // array. This runs only during a drag that has started.
                    if (dragStarted) {
                        for (int i = 0; i < almacen.getArrayOrigen().size(); i++) {
                            PassengerModel origen = almacen.getArrayOrigen().get(i);
                            if (origen.getName().equals(pasajero.getName())) {
                                this.arrayDestino.add(origen);
                                almacen.getArrayOrigen().remove(i);
                            }
                        }
                        almacen.setArrayDestino(this.arrayDestino);
                    }
                    break;
                default:

                    break;

            }

            // Returning true for every event, including ACTION_DRAG_STARTED, keeps each list
            // registered for the rest of the drag, so all of them also receive ACTION_DRAG_ENDED.
            return true;
        }


    }


}
