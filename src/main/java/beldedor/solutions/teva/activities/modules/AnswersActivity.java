/*
 * Shows the answers to one forum question and lets the user post a new one. The question id, topic
 * and question text come from the launching Intent. getAnswers fetches the list in the background,
 * getAnswersFromJSON merges the regular and marked answers into one list, and sortAnswers orders
 * them by id. generateLayout then installs a new AnswersAdapter on the UI thread. Posting through
 * the floating button's dialog sends a multipart form and, on success, fetches the list again. The
 * reload icon in the toolbar also fetches it again.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import beldedor.solutions.teva.adapters.AnswersAdapter;
import beldedor.solutions.teva.model.AnswerModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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

public class AnswersActivity extends AppCompatActivity {

    private LinearLayoutManager lManager;
    private ActionBar actionBar;
    private ArrayList<AnswerModel> answers;
    private RecyclerView rView;
    /**
     * Question id taken from the Intent extra "id", with 0 when the extra is missing. It is sent
     * as the qid header when fetching and as the qid form field when posting.
     */
    private int qId;
    private Almacen almacen;
    /**
     * Used only for posting answers; getAnswers creates its own client for each call.
     */
    private OkHttpClient cliente = new OkHttpClient();
    private FloatingActionButton fab;
    /**
     * The answer-entry dialog is recreated on every floating button tap, and this field always
     * holds the most recent one.
     */
    private Dialog customDialog;
    private TextView question;
    private String topic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers_layout);
        // All screen content depends on these extras: topic becomes the toolbar title and
        // "question" the header text; a missing string extra leaves the view empty.
        qId = getIntent().getIntExtra("id",0);
        topic = getIntent().getStringExtra("topic");

        almacen = (Almacen) getApplication();

        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(almacen.getColor())));
        question = findViewById(R.id.question);
        question.setText(getIntent().getStringExtra("question"));
        lManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rView.setLayoutManager(lManager);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setText(topic);
        ImageView backButton = toolbar.findViewById(R.id.flecha);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView reloadbutton = toolbar.findViewById(R.id.reload);
        // A platform sync icon tinted white serves as the reload button, which refetches answers
        // without rebuilding the screen.
        Drawable icon = getDrawable(android.R.drawable.stat_notify_sync);
        icon.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        reloadbutton.setImageDrawable(icon);
        reloadbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnswers();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Answers are only requested when a connection exists; otherwise the closing alert is
        // shown and the list stays empty.
        if(Utils.isInternetAvailable(this)){
            getAnswers();
        }else{
            Utils.ShowAlertDialogClose(getString(R.string.nointernet),this,this);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog(qId);
            }
        });
    }

    /**
     * Builds a non-cancelable, untitled dialog that reuses the ask_question layout for answering.
     * OK dismisses it and posts the typed text for qid; Cancel only dismisses it.
     */
    private void ShowDialog(final int qid){
        customDialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.ask_question_layout);
        TextView title = customDialog.findViewById(R.id.questiontitle);
        title.setText(getString(R.string.answer));
        final Button aceptbt = customDialog.findViewById(R.id.okbutton);
        Button canceltbt = customDialog.findViewById(R.id.cancelbutton);
        final EditText answer = customDialog.findViewById(R.id.question);
        answer.setHint(getString(R.string.answerhint));
        aceptbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request, so the typed text is read from the
                // EditText reference kept above, not from a visible dialog.
                customDialog.dismiss();
                HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.createforumanswerurl)).newBuilder();
                String url = urlBuilder.build().toString();
                // Multipart form fields carry the question id, the answer text (which may be
                // empty) and device data; only the token travels in a header.
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("qid",String.valueOf(qid))
                        .addFormDataPart("answer",answer.getText().toString())
                        .addFormDataPart("operatingsystem", "Android")
                        .addFormDataPart("mobilemodel", Utils.getDeviceName())
                        .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                        .build();
                Request request = new Request.Builder()
                        .addHeader("token",almacen.getToken())
                        .post(formBody)
                        .url(url)
                        .build();
                cliente.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AnswersActivity.this,AnswersActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // getAnswers only enqueues a request, so the new list arrives
                                    // later through generateLayout. At this point
                                    // notifyDataSetChanged only redraws the adapter already
                                    // attached, if the first load has attached one.
                                    getAnswers();
                                    if(rView.getAdapter()!=null) rView.getAdapter().notifyDataSetChanged();
                                }
                            });
                        }else{
                            // On the posting path, an expired session is detected when the error
                            // body contains the sessionexpired string.
                            if(response.body().string().contains(getString(R.string.sessionexpired))){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogLogin(AnswersActivity.this,AnswersActivity.this);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AnswersActivity.this,AnswersActivity.this);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        canceltbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * GET for all answers of qId, with the token and device data in headers. On success it parses,
     * sorts and rebinds the list; on failure it shows an alert.
     */
    private void getAnswers(){
        OkHttpClient httpClient = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getforumanswerurl)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .addHeader("qid",String.valueOf(qId))
                .addHeader("token",almacen.getToken())
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AnswersActivity.this,AnswersActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String json = response.body().string();
                    // getAnswersFromJSON writes the answers field directly rather than returning
                    // the list, so it must run before sortAnswers reads that field; two loads
                    // that overlap take these steps one after the other.
                    synchronized (AnswersActivity.this) {
                        getAnswersFromJSON(json);
                        answers = sortAnswers(answers);
                        generateLayout();
                    }
                }else {
                    // Unlike the posting path, here the error body must equal the sessionexpired
                    // string exactly to trigger the login dialog.
                    if(response.body().string().equals(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(AnswersActivity.this,AnswersActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),AnswersActivity.this,AnswersActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    private void generateLayout(){
        // A fresh adapter is built for each load and replaces the previous one when set, so scroll
        // position is not kept between reloads.
        final AnswersAdapter adapter = new AnswersAdapter(answers,this,this,almacen);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
    }

    /**
     * First gives each answer a date object parsed from its date and hour joined by a space. Then
     * sorts the list in place by ascending id and returns the same list. Example: ids 5 and 2 from
     * data and 3 from marked end up in the order 2, 3, 5, so marked and unmarked answers
     * interleave by id.
     */
    private ArrayList<AnswerModel> sortAnswers(ArrayList<AnswerModel> answers){
        for(int i = 0; i<answers.size(); i++){
            AnswerModel actual = answers.get(i);
            actual.setDateObject(Utils.getDateFromStringWithHourAndBar(actual.getDate()+" "+actual.getHour()));
        }
        Collections.sort(answers, new Comparator<AnswerModel>() {
            @Override
            public int compare(AnswerModel o1, AnswerModel o2) {
                return Integer.valueOf(o1.getId()).compareTo(o2.getId());
            }
        });
        return answers;
    }

    private void getAnswersFromJSON(String json){
        // The list is recreated on every parse, so a reload never duplicates entries; on a
        // JSONException it keeps only the answers read before the failure.
        answers = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray data = root.getJSONArray("data");
            JSONArray marked = root.getJSONArray("marked");
            for(int i = 0; i<data.length(); i++){
                AnswerModel actual = new AnswerModel();
                JSONObject detail = data.getJSONObject(i);
                actual.setAnswer(detail.getString("answer"));
                actual.setId(detail.getInt("id"));
                actual.setqId(detail.getInt("qid"));
                actual.setuId(detail.getInt("uid"));
                actual.setDate(detail.getString("dateAt"));
                actual.setHour(detail.getString("hour"));
                actual.setUser(detail.getString("user"));
                actual.setImagen(detail.getString("image"));
                actual.setMarked(false);
                answers.add(actual);
            }
            // Marked answers come from a separate array, have no image field read, and are
            // appended after the regular ones with marked set to true.
            for(int i = 0; i<marked.length(); i++){
                AnswerModel actual = new AnswerModel();
                JSONObject detail = marked.getJSONObject(i);
                actual.setAnswer(detail.getString("answer"));
                actual.setId(detail.getInt("id"));
                actual.setqId(detail.getInt("qid"));
                actual.setuId(detail.getInt("uid"));
                actual.setDate(detail.getString("dateAt"));
                actual.setHour(detail.getString("hour"));
                actual.setUser(detail.getString("user"));
                actual.setMarked(true);
                answers.add(actual);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        Drawable syncIcon = getDrawable(android.R.drawable.stat_notify_sync);
        syncIcon.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key does not close this screen; leaving
        // goes through the toolbar arrow, which calls finish().
        Drawable syncIcon = getDrawable(android.R.drawable.stat_notify_sync);
        syncIcon.setColorFilter(getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
    }
}
