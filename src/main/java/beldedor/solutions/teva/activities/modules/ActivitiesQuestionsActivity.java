/*
 * Lists the question sets of one activity, given by the "cid" extra, and lets the user reload
 * them. onCreate sets up a vertical RecyclerView plus the reload and back buttons, then calls
 * getQuestions. On success, getQuestions runs getQuestionsFromJSON and then generateLayout, both
 * on OkHttp's background thread. getQuestionsFromJSON rebuilds the questions list and sets the
 * autoEval and team fields that generateLayout reads, so the two must run in that order.
 * generateLayout either adds an empty-state image and message, or fills the team label and
 * attaches a QuestionActivityAdapter, posting every view change to the UI thread. Recargar lets
 * other code trigger the same reload path as the button.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.QuestionActivityAdapter;
import beldedor.solutions.teva.model.QuestionContestModel;
import beldedor.solutions.teva.model.QuestionContestSubItem;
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

public class ActivitiesQuestionsActivity extends AppCompatActivity {
    private RecyclerView rView;
    private ActionBar actionBar;
    /**
     * Rebuilt from scratch on every successful fetch; it stays null until the first response is
     * parsed.
     */
    private ArrayList<QuestionContestModel> questions;
    private Almacen almacen;
    private TextView mTitle;
    private ImageView reload;
    private String cid, name;
    private RelativeLayout rl;
    /**
     * Top-level "autoevaluation" flag from the response, handed unchanged to the adapter.
     */
    private boolean autoEval;
    private LinearLayoutManager lManager;
    /**
     * Raw top-level "team" string; the text "null" in any letter case means no team and hides the
     * label.
     */
    private String team;
    private TextView teamTv;
    /**
     * Empty-state message and icon created by generateLayout; they stay null while every load has
     * returned items, and a reload takes them out of the layout again.
     */
    private TextView tv;
    private ImageView iv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        almacen = (Almacen)getApplication();
        cid = getIntent().getStringExtra("cid");
        name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_questions_layout);
        Drawable reloadDrawable = getResources().getDrawable(android.R.drawable.stat_notify_sync, getTheme());
        reloadDrawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);//using SRC_ATOP to retain alpha and blend the color nicely
        rl = findViewById(R.id.rl);
        teamTv = findViewById(R.id.team);
        rView = findViewById(R.id.rview);
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rView.setLayoutManager(lManager);
        reload = findViewById(R.id.reload);
        ImageView flecha = findViewById(R.id.flecha);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload removes the message and icon left by an earlier empty load and clears the
                // list's child views before refetching; the new adapter replaces the old one when
                // the response arrives.
                rl.removeView(tv);
                rl.removeView(iv);
                rView.removeAllViews();
                getQuestions();
            }
        });
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesQuestionsActivity.this.finish();
            }
        });
        getQuestions();
    }

    private void getQuestions() {
        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getquestionsactivity)).newBuilder();

        String url = urlBuilder.build().toString();
        Request.Builder builder = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url);

        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows a closing alert dialog, posted to the UI thread because
                // this callback runs on OkHttp's background thread.
                ActivitiesQuestionsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesQuestionsActivity.this, ActivitiesQuestionsActivity.this );
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String jsonData = response.body().string();
                    // Parsing must finish before generateLayout, which reads questions, team and
                    // autoEval.
                    getQuestionsFromJSON(jsonData);
                    generateLayout();
                } else {
                    String jsonData = response.body().string();
                    // The error body is searched for the session-expired text from resources; a
                    // match shows the login dialog, and any other error shows the closing error
                    // dialog.
                    if(jsonData.contains(getString(R.string.sessionexpired))){
                        ActivitiesQuestionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ActivitiesQuestionsActivity.this, ActivitiesQuestionsActivity.this);
                            }
                        });
                    } else {
                        ActivitiesQuestionsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), ActivitiesQuestionsActivity.this, ActivitiesQuestionsActivity.this );
                            }
                        });
                    }
                }
            }
        });
    }

    private void generateLayout() {
        // An empty list, including one left empty by a parse error, switches to the empty-state
        // view instead of an adapter.
        if(questions.size()==0){
            tv = new TextView(this);
            final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The icon is a fixed 250 by 250 pixel square centred in the parent.
            RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(250, 250);
            ivParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ImageView imageview = new ImageView(this);
            iv = imageview;
            Drawable noActivity = getResources().getDrawable(R.drawable.actividad, getTheme());
            noActivity.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);//using SRC_ATOP to retain alpha and blend the color nicely
            imageview.setImageDrawable(noActivity);
            // A generated id lets the text's BELOW rule refer to the image, which places the
            // message under the icon.
            imageview.setId(View.generateViewId());
            p.addRule(RelativeLayout.BELOW, imageview.getId());
            p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tv.setTextSize(40f);
            tv.setText(getString(R.string.activityavailablesoon));
            tv.setTextColor(getColor(R.color.white));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(p);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl.addView(imageview, ivParams);
                    rl.addView(tv, p);
                }
            });
        } else {
            // getString turns a JSON null into the text "null", so that string marks the no-team
            // case.
            if (!team.equalsIgnoreCase("null")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        teamTv.setText(team.toUpperCase());
                        teamTv.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        teamTv.setVisibility(View.GONE);
                    }
                });

            }
            QuestionActivityAdapter adapter = new QuestionActivityAdapter(questions, ActivitiesQuestionsActivity.this, ActivitiesQuestionsActivity.this, almacen, autoEval);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides a message left over from an earlier load that returned no items.
                    if(tv!=null) tv.setVisibility(View.GONE);
                    rView.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Posts a click on the reload button, so a caller on any thread gets the same hide, clear and
     * refetch sequence as a user tap.
     */
    public void Recargar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reload.performClick();
            }
        });

    }

    private void getQuestionsFromJSON(String jsonData) {
        // A new list on each call keeps a reload from appending to the previous results. If a key
        // is missing, JSONException stops the loop, and the items parsed so far stay in the list.
        questions = new ArrayList<>();
        try {
            JSONObject Jobject = new JSONObject(jsonData);
            JSONArray Jarray = Jobject.getJSONArray("data");
            autoEval = Jobject.getBoolean("autoevaluation");
            team = Jobject.getString("team");
            for (int i = 0; i < Jarray.length(); i++) {
                JSONObject object = Jarray.getJSONObject(i);
                ArrayList<QuestionContestSubItem> subquestions = new ArrayList<>();
                QuestionContestModel contestModel = new QuestionContestModel();
                // aid is read as an int and stored as text, while cid and eid are read as strings;
                // the answer fields use the keys "ansswerText" and "ansswerId" exactly as written.
                contestModel.setaId(String.valueOf(object.getInt("aid")));
                contestModel.setcId(object.getString("cid"));
                contestModel.seteId(object.getString("eid"));
                contestModel.setAnswered(object.getBoolean("answered"));
                contestModel.setResult(object.getString("result"));
                contestModel.setAnswerText(object.getString("ansswerText"));
                contestModel.setAnswerId(object.getInt("ansswerId"));
                JSONArray subArray = object.getJSONArray("Questions");
                for(int j=0; j< subArray.length();j++){
                    QuestionContestSubItem subItem = new QuestionContestSubItem();
                    JSONObject subObject = subArray.getJSONObject(j);
                    subItem.setId(subObject.getInt("id"));
                    subItem.setType(subObject.getString("type"));
                    subItem.setText(subObject.getString("text"));
                    subquestions.add(subItem);
                    // The same subquestions list is set again on each pass, so after the loop the
                    // model holds every sub-item; with an empty "Questions" array the setter is
                    // never called.
                    contestModel.setArrayQuestions(subquestions);
                }
                questions.add(contestModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable reloadDrawable = getResources().getDrawable(android.R.drawable.stat_notify_sync, getTheme());
        reloadDrawable.setColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);//using SRC_ATOP to retain alpha and blend the color nicely
    }
}
