/*
 * Lists the forum questions for one topic and lets the user post new ones. The topic id and title
 * come from the launching Intent, and the id goes into every request, as a header when loading and
 * as a form field when posting. getQuestions loads asynchronously, parses the JSON into the
 * questions field, sorts it and swaps in a new QuestionAdapter on the main thread. The initial
 * load, the reload icon and a successful post all go through it. One OkHttpClient held in a field
 * serves every call from this screen.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.QuestionAdapter;
import beldedor.solutions.teva.model.QuestionModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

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

public class QuestionsActivity extends AppCompatActivity {

    private RecyclerView rView;
    private LinearLayoutManager lManager;

    private ActionBar actionBar;
    private FloatingActionButton fab;

    private Almacen almacen;

    private String topic;

    private Dialog customDialog;
    /**
     * One client is reused for loading and posting, so those calls share its connection pool and
     * dispatcher threads.
     */
    private OkHttpClient cliente = new OkHttpClient();

    /**
     * Replaced wholesale by each load and handed to the adapter that generateLayout builds.
     */
    private ArrayList<QuestionModel> questions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        almacen = (Almacen) getApplication();

        setContentView(R.layout.question_layout);

        Intent intent = getIntent();
        // Defaults to 0 when the launcher supplied no tid extra, and that 0 is then sent to the
        // server.
        final int tid = intent.getIntExtra("tid", 0);

        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);

        fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(almacen.getColor())));

        // getStringExtra returns null when "title" is absent, and topic.length() below would then
        // throw, so callers must pass a title.
        topic = intent.getStringExtra("title");
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false );

        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo =  toolbar.findViewById(R.id.toolbar_title);
        // Titles longer than 25 characters are cut to their first 22 plus "...", keeping the
        // result at exactly 25: a 30-character title becomes 22 characters and the ellipsis.
        if(topic.length()>25){
            topic= topic.substring(0,22) + "...";
        }
        titulo.setText(topic);
        ImageView imagen = toolbar.findViewById(R.id.flecha);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionsActivity.this.finish();
            }
        });

        ImageView reload = toolbar.findViewById(R.id.reload);
        // Applies a white SRC_ATOP filter to the platform sync drawable; onPause switches it to
        // black and onResume back to white.
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading re-runs the same fetch, which replaces the list and adapter when its
                // response arrives.
                QuestionsActivity.this.getQuestions(tid);
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // The first load is attempted only when Utils reports a connection; otherwise the
        // no-internet dialog is shown and no request is sent.
        if(Utils.isInternetAvailable(this)){
            getQuestions(tid);
        }else{
            Utils.ShowAlertDialogClose(getString(R.string.nointernet), QuestionsActivity.this, QuestionsActivity.this);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(tid);
            }
        });

    }

    /**
     * Builds a fresh non-cancelable dialog on every tap of the fab, so back presses and outside
     * touches do not close it and only its two buttons do. The customDialog field holds the latest
     * dialog for the button handlers, and tid is captured for the post.
     */
    private void ShowDialog(final int tid){
        customDialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.ask_question_layout);

        Button okbutton = customDialog.findViewById(R.id.okbutton);
        Button cancelbutton = customDialog.findViewById(R.id.cancelbutton);

        final EditText question = customDialog.findViewById(R.id.question);

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not clear the EditText, so its text is still read below when the
                // form is built.
                QuestionsActivity.this.customDialog.dismiss();

                HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.createforumquestionurl)).newBuilder();
                String url = urlBuilder.build().toString();

                // The question goes as multipart form fields together with tid and device details,
                // while the token stays in a header; the text is sent exactly as typed, even when
                // empty.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("tid", String.valueOf(tid))
                        .addFormDataPart("question", question.getText().toString())
                        .addFormDataPart("operatingsystem", "Android" )
                        .addFormDataPart("mobilemodel", Utils.getDeviceName())
                        .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                        .build();

                Request request = new Request.Builder()
                        .addHeader("token", almacen.getToken())
                        .post(requestBody)
                        .url(url)
                        .build();

                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        QuestionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if(response.isSuccessful()){
                            response.close();
                            // On success this starts a new load and at once notifies the current
                            // adapter; the refreshed list arrives later, when the load's own
                            // callback swaps in a new adapter.
                            QuestionsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getQuestions(tid);
                                    rView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }else{
                            // Reads the error body once and checks it for the sessionexpired text
                            // to choose between the login dialog and the generic error dialog.
                            if(response.body().string().contains(getString(R.string.sessionexpired))){
                                QuestionsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(QuestionsActivity.this, QuestionsActivity.this);
                                    }
                                });
                            }else {
                                QuestionsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                                    }
                                });
                            }
                        }


                    }
                });

            }
        });

        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionsActivity.this.customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Asynchronous GET for one topic, with the topic id in the tid header alongside the token and
     * device details. It can be called many times, and each successful response builds its own
     * list and adapter.
     */
    private void getQuestions(int tid){

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getforumquestionurl)).newBuilder();

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .addHeader("tid", String.valueOf(tid))
                .addHeader("token", almacen.getToken())
                .addHeader("operatingsystem", "Android" )
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                QuestionsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String respuesta = response.body().string();

                    // These steps run on the OkHttp thread in this order: parsing fills the
                    // questions field, sorting reorders it, and generateLayout posts the new
                    // adapter to the main thread. Overlapping loads take them in turn, so each
                    // adapter gets its own list.
                    synchronized (QuestionsActivity.this) {
                        getQuestionsFromJSON(respuesta);
                        questions = sortQuestions(questions);
                        generateLayout();
                    }
                }else{
                    if(response.body().string().contains(getString(R.string.sessionexpired))){
                        QuestionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }else {
                        QuestionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), QuestionsActivity.this, QuestionsActivity.this);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Joins each question's date and hour with a space, parses that through
     * Utils.getDateFromStringWithHourAndBar and stores the result as the question's date object.
     * It then sorts the same list in place by id, ascending, and returns it: ids 7, 3, 5 become 3,
     * 5, 7. An empty list passes through unchanged.
     */
    private ArrayList<QuestionModel> sortQuestions(ArrayList<QuestionModel> questions){

        for(int i = 0; i < questions.size(); i++){
            String fecha = questions.get(i).getDate() + " " + questions.get(i).getHour();
            Date date = Utils.getDateFromStringWithHourAndBar(fecha);
            questions.get(i).setDateObject(date);
        }

        Collections.sort(questions, new Comparator<QuestionModel>() {
            @Override
            public int compare(QuestionModel o1, QuestionModel o2) {
                // Integer.compareTo gives the ordering without subtracting ids, and questions with
                // equal ids keep their server order because Collections.sort is stable.
                return (Integer.valueOf(o1.getId())).compareTo((Integer.valueOf(o2.getId())));
            }
        });

        return questions;

    }

    private void generateLayout(){

        // Built off the main thread from the current questions and topic; only attaching it to the
        // RecyclerView is posted to the UI thread.
        QuestionAdapter fAdapter = new QuestionAdapter(questions, this, almacen,this, topic);

        QuestionsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(fAdapter);
            }
        });

    }

    /**
     * Replaces questions with a fresh list built from the "data" array, storing dateAt as each
     * question's date. On a JSONException it logs and keeps what was parsed so far: an entry
     * missing "hour" leaves only the entries before it, and a missing "data" array leaves the list
     * empty.
     */
    private void getQuestionsFromJSON(String jsonString) {

        questions = new ArrayList<>();

        try{

            JSONObject reply = new JSONObject(jsonString);
            JSONArray array = reply.getJSONArray("data");

            for(int i =0; i < array.length(); i++){

                QuestionModel question = new QuestionModel();

                JSONObject jsonObject = array.getJSONObject(i);

                question.setId(jsonObject.getInt("id"));
                question.setTid(jsonObject.getInt("tid"));
                question.setUid(jsonObject.getInt("uid"));
                question.setUser(jsonObject.getString("user"));
                question.setQuestion(jsonObject.getString("question"));
                question.setHour(jsonObject.getString("hour"));
                question.setDate(jsonObject.getString("dateAt"));
                questions.add(question);

            }



        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen on up navigation, then lets the default handling run.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The platform sync drawable is recolored black while the screen is paused; onResume sets
        // it back to white.
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onResume(){
        super.onResume();
        getDrawable(android.R.drawable.stat_notify_sync).setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
    }
}
