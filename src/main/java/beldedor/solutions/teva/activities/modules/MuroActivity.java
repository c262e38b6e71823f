/*
 * Shows the event's message wall and lets the user post to it. On creation it shows a progress
 * dialog, checks the connection and fetches the posts with getWallPosts. The JSON reply is parsed
 * into WallPost objects and handed to WallViewAdapter, which binds each post's sender, formatted
 * date, text and optional image. Sending a message makes a multipart POST. On success the list is
 * cleared and getWallPosts runs again. OkHttp callbacks arrive off the main thread, so view
 * changes are posted with runOnUiThread. Error replies that carry the session-expired text open a
 * login prompt; any other error shows a closing alert.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.WallPost;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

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

public class MuroActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private Almacen almacen;
    private ArrayList<WallPost> listPosts;
    private LinearLayoutManager lManager;
    private WallViewAdapter adapter;
    private RecyclerView rView;
    private Dialog dialog;
    private EditText sendMessage;
    private ImageView sendButton;
    private Dialog customDialog;
    /**
     * Set when the full-screen image dialog opens and cleared by its image or close button or the
     * back key, so taps on other thumbnails are ignored while it is open.
     */
    private boolean isImageShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_layout);

        // The dialog is dismissed only after a successful getWallPosts reply.
        ShowDialog();

        almacen=(Almacen)getApplication();

        rView=findViewById(R.id.rView);
        rView.setHasFixedSize(true);

        sendMessage=findViewById(R.id.sendmessage);
        sendButton=findViewById(R.id.sendbutton);

        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // Without a connection the screen shows a toast and finishes right away, so the rest of
        // onCreate still runs on an activity that is already finishing.
        if(Utils.isInternetAvailable(this))
            getWallPosts();
        else{
            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            finish();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message=sendMessage.getText().toString();
                // An empty text field sends nothing; whitespace-only text is still sent.
                if(!message.equals("")){
                    hideKeyboard(MuroActivity.this);

                    if(Utils.isInternetAvailable(MuroActivity.this))
                        sendMessageToWall(message);
                    else
                        Toast.makeText(MuroActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                }
            }
        });

        Toolbar toolbar=findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(getString(R.string.wall));

        final ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // On a private wall the input field and send button are hidden, so the screen becomes
        // read-only.
        if(almacen.getEvento().isPrivateWall()){
            sendButton.setVisibility(View.GONE);
            sendMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the dialog in the dialog field so getWallPosts can dismiss it later.
     */
    private void ShowDialog(){
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog = builder.create();
        dialog.show();
    }

    private void sendMessageToWall(String message){
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.sendmessagetowallurl)).newBuilder();
        String url = urlBuilder.build().toString();

        // The message text, event id and device details travel as multipart form fields, while the
        // session token goes in a header.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("message", message)
                .addFormDataPart("eid", String.valueOf(almacen.getEvento().getId()))
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .build();

        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .url(url)
                .post(requestBody)
                .build();

        // enqueue runs the request asynchronously and calls back on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MuroActivity.this, MuroActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropping the adapter clears the old list before the refreshed one
                            // arrives, and clearing the text field stops the same message from
                            // being sent again.
                            rView.removeAllViews();
                            rView.setAdapter(null);
                            sendMessage.setText("");
                        }
                    });

                    // Called from the callback thread; getWallPosts is itself asynchronous, so it
                    // does not need the UI thread.
                    getWallPosts();
                }
                else{
                    String errorresponse = response.body().string();
                    // Any error body containing the session-expired text counts as an expired
                    // session.
                    if(errorresponse.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MuroActivity.this, MuroActivity.this);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MuroActivity.this, MuroActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A GET request whose event id and device details are sent as headers rather than query
     * parameters. Each successful call replaces listPosts and sets a new adapter.
     */
    private void getWallPosts(){
        OkHttpClient okHttpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getwallpostsurl)).newBuilder();
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MuroActivity.this, MuroActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    // Parsing happens on the callback thread; only setAdapter is posted to the UI
                    // thread.
                    listPosts = getPostsFromJSON(data);
                    adapter = new WallViewAdapter(listPosts);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rView.setAdapter(adapter);
                        }
                    });

                    if(dialog.isShowing())
                        dialog.dismiss();
                }
                else{
                    String errorresponse = response.body().string();
                    // Here the whole error body must equal the session-expired text, not just
                    // contain it.
                    if(errorresponse.equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(MuroActivity.this, MuroActivity.this);
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), MuroActivity.this, MuroActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Expects an object whose "data" array holds posts with the keys read below. Any missing key
     * or wrong type throws JSONException, which stops parsing, so the list holds only the posts
     * read before the failure, or none if "data" itself is missing.
     */
    private ArrayList<WallPost> getPostsFromJSON(String JSON) {
        ArrayList<WallPost> list = new ArrayList<>();
        try {
            JSONObject reply = new JSONObject(JSON);
            JSONArray mensajes = reply.getJSONArray("data");
            for (int i = 0; i < mensajes.length(); i++) {
                WallPost wp = new WallPost();
                wp.setAdmin(mensajes.getJSONObject(i).getBoolean("admin"));
                wp.setCreatedId(mensajes.getJSONObject(i).getInt("createdId"));
                // The "createdAt" text is turned into a Date by Utils.getDateFromStringWithHour;
                // bindWallPosts later formats it.
                wp.setDate(Utils.getDateFromStringWithHour((mensajes.getJSONObject(i).getString("createdAt"))));
                wp.seteId(mensajes.getJSONObject(i).getInt("eid"));
                wp.setId(mensajes.getJSONObject(i).getInt("id"));
                wp.setImage(mensajes.getJSONObject(i).getString("image"));
                wp.setSender(mensajes.getJSONObject(i).getString("nick"));
                wp.setMessage(mensajes.getJSONObject(i).getString("message"));
                list.add(wp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * Inner class so its holders can use the activity's isImageShowing and customDialog.
     */
    public class WallViewAdapter extends RecyclerView.Adapter<WallViewAdapter.WallPostsViewHolder>{
        public WallViewAdapter(ArrayList<WallPost> listPosts){
            this.posts = listPosts;
        }

        private ArrayList<WallPost> posts;

        @NonNull
        @Override
        public WallPostsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wall_component_layout,parent,false);
            return new WallPostsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WallPostsViewHolder holder, int position) {
            // Reads the adapter's own posts, so a refresh that replaces the activity's listPosts
            // on the network thread does not change the list this adapter shows.
            holder.bindWallPosts(posts.get(position));
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        /*--------------------------------------------------------------------
         *
         * Wall posts view holder.
         *
         *--------------------------------------------------------------------
         */
        private class WallPostsViewHolder extends RecyclerView.ViewHolder{
            private ImageView imagen;
            private TextView sender;
            private TextView date;
            private TextView message;

            private WallPostsViewHolder(@NonNull View itemView) {
                super(itemView);
                sender = itemView.findViewById(R.id.sender);
                date = itemView.findViewById(R.id.date);
                imagen = itemView.findViewById(R.id.image);
                message = itemView.findViewById(R.id.message);
            }

            private void bindWallPosts(final WallPost wallPost) {
                // Admin posts always show the localized admin label instead of the sender's nick.
                if(wallPost.isAdmin())
                    sender.setText(getString(R.string.admin));
                else
                    sender.setText(wallPost.getSender());

                // Builds a dd/MM/year HH:mm string with zero-padded parts. Calendar.MONTH starts
                // at 0, hence the +1: day 5, month index 2, hour 9 and minute 7 give "05/03/" +
                // year + " 09:07".
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(wallPost.getDate());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get((Calendar.MONTH))+1;
                int year = calendar.get((Calendar.YEAR));
                int hour = calendar.get((Calendar.HOUR_OF_DAY));
                int minutes = calendar.get((Calendar.MINUTE));
                String d = day<10?"0"+day:String.valueOf(day);
                String m = month<10?"0"+month:String.valueOf(month);
                String h = hour<10?"0"+hour:String.valueOf(hour);
                String mi = minutes<10?"0"+minutes:String.valueOf(minutes);
                String mDateTime = d + "/" + m + "/" + year + " " + h + ":" + mi;
                date.setText(mDateTime);

                message.setText(wallPost.getMessage());

                // The server may send the text "null" for a post without an image, so that string,
                // in any case, is treated like a missing image.
                if(wallPost.getImage()!=null && !wallPost.getImage().toLowerCase().equals("null")){
                    // Recycled holders may have hidden the image view before
                    imagen.setVisibility(View.VISIBLE);
                    Glide.with(MuroActivity.this)
                            .load(Uri.parse(wallPost.getImage()))
                            .into(imagen);

                    // The listener captures this post's address, and binding again replaces it
                    // when a holder is reused.
                    imagen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!isImageShowing){
                                showImage(wallPost.getImage());
                            }
                        }
                    });
                }
                else{
                    imagen.setVisibility(View.GONE);
                }
            }

            /**
             * Opens a full-screen translucent dialog with a zoomable PhotoView of the same image.
             */
            public void showImage(String imagenURL) {
                isImageShowing = true;
                customDialog=new Dialog(MuroActivity.this, R.style.Theme_Dialog_Translucent);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setCancelable(true);
                // Touching outside does not close the dialog; only the image, the close button or
                // the back key can close it.
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.setContentView(R.layout.view_image_layout);
                customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                PhotoView img = customDialog.findViewById(R.id.imagen);
                ImageView close = customDialog.findViewById(R.id.closebutton);
                ImageView download = customDialog.findViewById(R.id.downloadbutton);

                // This screen never offers the download button from the shared layout.
                download.setVisibility(View.GONE);

                final Uri myUri = Uri.parse(imagenURL);
                Glide.with(MuroActivity.this)
                        .load(myUri)
                        .into(img);

                // Tapping the image itself also closes the viewer and clears the guard flag.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isImageShowing = false;
                        customDialog.dismiss();
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isImageShowing = false;
                        customDialog.dismiss();
                    }
                });

                // The back key cancels the viewer, which clears the guard flag too.
                customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isImageShowing = false;
                    }
                });

                customDialog.show();
            }
        }
    }
}
