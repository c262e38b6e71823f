/*
 * Fetches one JSON statistics report from the server and turns it into a column of cards. onCreate
 * sets up the toolbar and starts getStatsInfo, which sends the id from the "cid" extra. Its OkHttp
 * callback runs off the main thread: it calls parseJSON there to fill the three model lists and
 * the fastest-user fields, then posts generateLayout to the UI thread, which only reads that
 * state. Request failures and non-success replies end in a dialog instead of a layout, and a
 * session-expired reply gets Utils.ShowAlertDialogLogin.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.FinalUserWinnerComponent;
import beldedor.solutions.teva.components.QuestionAnswerComponent;
import beldedor.solutions.teva.components.TeamScoreComponent;
import beldedor.solutions.teva.components.WinnerUsersComponent;
import beldedor.solutions.teva.model.QuestionAnswerModel;
import beldedor.solutions.teva.model.ScoreTeam;
import beldedor.solutions.teva.model.ScoreUserModel;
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

public class StatisticsActivity extends AppCompatActivity {

    /**
     * Value of the "cid" intent extra, sent unchanged as the "cid" request header.
     */
    private String cid;
    private Almacen almacen;
    /**
     * Vertical container from stats_layout; generateLayout only appends to it, so every card lands
     * below the previous one in the order it is added.
     */
    private LinearLayout ll;
    /**
     * The three lists are created fresh by parseJSON and read by generateLayout afterwards; before
     * parseJSON has run they are null.
     */
    private ArrayList<QuestionAnswerModel> questionAnswerModels;
    private ArrayList<ScoreUserModel> scoreUserModels;
    private ArrayList<ScoreTeam> scoreTeams;
    private ActionBar actionBar;
    /**
     * Stays null and 0 when the report's "userganadorfinal" array is empty, and the winner card
     * then receives those values.
     */
    private String fastestUser;
    private int fastestUserScore;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats_layout);

        // The application object supplies the session token, event, colours and language used
        // across this screen.
        almacen = (Almacen) getApplication();

        cid = getIntent().getStringExtra("cid");

        ll = findViewById(R.id.ll);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The stored colour string must be in a format Color.parseColor accepts, such as
        // "#RRGGBB", or this throws.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setText(getString(R.string.statistics));
        ImageView imageViewFlecha = toolbar.findViewById(R.id.flecha);
        // The arrow inside the toolbar closes the screen, just as the up action does in
        // onSupportNavigateUp.
        imageViewFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar_title TextView inside the toolbar shows
        // it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        getStatsInfo();
    }

    private void getStatsInfo() {
        OkHttpClient client = new OkHttpClient();

        // The configured URL must be a valid http or https URL, as HttpUrl.parse returns null
        // otherwise; parsing and rebuilding adds no query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getString(R.string.getstatisticsurl)).newBuilder();
        String url = urlBuilder.build().toString();

        // A plain GET whose parameters all travel as headers: session token, event id, the cid
        // value and device details.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid", cid)
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        // enqueue runs the call on an OkHttp worker thread, so every branch below hops to the UI
        // thread through runOnUiThread before touching views or showing dialogs.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                StatisticsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), StatisticsActivity.this, StatisticsActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read and parsed here on the worker thread and only the view
                    // building is posted, so generateLayout always runs after parseJSON has
                    // returned.
                    String json = response.body().string();
                    parseJSON(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateLayout();
                        }
                    });

                } else {
                    final String errorMessage = response.body().string();
                    // The server's error text is searched for the localized session-expired
                    // message; a match leads to the login alert, and anything else gets the
                    // generic request-error dialog.
                    if (errorMessage.contains(getString(R.string.sessionexpired))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(StatisticsActivity.this, StatisticsActivity.this);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), StatisticsActivity.this, StatisticsActivity.this);

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the screen in a fixed order: teams title, team scores, divider, user ranking title,
     * ranking, divider, fastest-user title, winner card, then one component per question answer.
     * It runs once per successful response and only appends, so a second call would add a second
     * copy below the first.
     */
    private void generateLayout() {
        //Card 1
        CardView card1 = new CardView(this);
        card1.setElevation(3);
        card1.setUseCompatPadding(true);
        RelativeLayout cardLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        relativeParams.setMargins(10, 10, 10, 20);
        card1.addView(cardLayout, relativeParams);

        // Shared by the three title TextViews to center them horizontally in their cards.
        RelativeLayout.LayoutParams relativeParamsCenter = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        relativeParamsCenter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        TextView card1Text = new TextView(this);
        card1Text.setTextSize(20);
        card1Text.setGravity(Gravity.CENTER);
        card1Text.setText(getString(R.string.scorebyteams));
        cardLayout.addView(card1Text, relativeParamsCenter);

        ll.addView(card1);

        CardView card2 = new CardView(this);
        card2.setElevation(3);
        card2.setUseCompatPadding(true);
        LinearLayout card2Layout = new LinearLayout(this);
        card2Layout.setOrientation(LinearLayout.VERTICAL);
        card2.addView(card2Layout, relativeParams);

        for (int i = 0; i < scoreTeams.size(); i++) {
            TeamScoreComponent teamScoreComponent = new TeamScoreComponent(this, scoreTeams.get(i).getTeam(), scoreTeams.get(i).getScore());
            card2Layout.addView(teamScoreComponent);
        }

        ll.addView(card2);

        RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 5
        );

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(getColor(R.color.black));
        paramsImageView.setMargins(0,20,0,0);
        ll.addView(imageView, paramsImageView);

        //Card 3
        CardView card3 = new CardView(this);
        card3.setElevation(3);
        card3.setUseCompatPadding(true);
        RelativeLayout card3Layout = new RelativeLayout(this);
        card3.addView(card3Layout, relativeParams);

        TextView card3Text = new TextView(this);
        card3Text.setTextSize(20);
        card3Text.setGravity(Gravity.CENTER);
        card3Text.setText(getString(R.string.userranking));
        card3Layout.addView(card3Text, relativeParamsCenter);

        ll.addView(card3);

        //Card 4
        CardView card4 = new CardView(this);
        card4.setElevation(3);
        card4.setUseCompatPadding(true);
        LinearLayout card4Layout = new LinearLayout(this);
        card4Layout.setOrientation(LinearLayout.VERTICAL);
        card4.addView(card4Layout, relativeParams);

        // The rank is the list position plus one, so the first user from the server shows as "1";
        // nothing here sorts by score, so the server's order decides the ranking.
        for (int i = 0; i < scoreUserModels.size(); i++) {
            WinnerUsersComponent winnerUsersComponent = new WinnerUsersComponent(this, scoreUserModels.get(i).getUser(), String.valueOf(i+1), String.valueOf(scoreUserModels.get(i).getScore()));
            card4Layout.addView(winnerUsersComponent);
        }

        ll.addView(card4);

        ImageView imageView2 = new ImageView(this);
        imageView2.setBackgroundColor(getColor(R.color.black));
        ll.addView(imageView2, paramsImageView);

        //Card 5
        CardView card5 = new CardView(this);
        card5.setElevation(3);
        card5.setUseCompatPadding(true);
        RelativeLayout card5layout = new RelativeLayout(this);
        card5.addView(card5layout, relativeParams);

        TextView card5text = new TextView(this);
        card5text.setTextSize(20);
        card5text.setGravity(Gravity.CENTER);
        card5text.setText(getString(R.string.fastestuser));
        card5layout.addView(card5text, relativeParamsCenter);

        ll.addView(card5);

        //Card 6
        CardView card6 = new CardView(this);
        card6.setCardElevation(3);
        card6.setUseCompatPadding(true);
        LinearLayout card6layout = new LinearLayout(this);
        card6.addView(card6layout, relativeParams);

        TextView card6text = new TextView(this);
        card6text.setText(fastestUser);

        card6text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        linearParams.gravity = Gravity.CENTER;

        // Shows the first entry of "userganadorfinal" as read by parseJSON.
        FinalUserWinnerComponent finalUserWinnerComponent = new FinalUserWinnerComponent(this);
        finalUserWinnerComponent.setScore(fastestUserScore);
        finalUserWinnerComponent.setUser(fastestUser);

        card6.addView(finalUserWinnerComponent);
        card6.setBackgroundColor(getColor(R.color.frontcolor));
        // generateLayout already runs on the UI thread, where runOnUiThread executes its Runnable
        // at once, so the winner card is still added before the question components below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll.addView(card6);
            }
        });

        // Each question component gets its entry's id and active flag plus the application object,
        // with the activity passed as context.
        for (int i = 0; i < questionAnswerModels.size(); i++) {
            QuestionAnswerComponent questionAnswerComponent = new QuestionAnswerComponent(
                    this,
                    questionAnswerModels.get(i).getQuestion(),
                    questionAnswerModels.get(i).getAnswer(),
                    questionAnswerModels.get(i).getName(),
                    almacen,
                    questionAnswerModels.get(i).getAid(),
                    questionAnswerModels.get(i).isActive(),
                    this
            );
            ll.addView(questionAnswerComponent);
        }
    }

    /**
     * Reads a report shaped as {"data": {"activity": [...], "scoreUser": [...], "scoreTeam":
     * [...], "userganadorfinal": [...]}} into the fields generateLayout uses. A missing key or
     * wrong type throws JSONException, which is caught and only printed, so the lists keep
     * whatever was added before the failure.
     */
    private void parseJSON(String json) {
        questionAnswerModels = new ArrayList<QuestionAnswerModel>();
        scoreUserModels = new ArrayList<>();
        scoreTeams = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("data");
            // All four arrays are fetched before any loop, so if one is missing, for example
            // "scoreTeam", the exception comes here and all three lists stay empty.
            JSONArray jsonArrayQuestions = jsonObject.getJSONArray("activity");
            JSONArray jsonArrayScoreUsers = jsonObject.getJSONArray("scoreUser");
            JSONArray jsonArrayScoreTeams = jsonObject.getJSONArray("scoreTeam");
            JSONArray jsonArrayFastestUser = jsonObject.getJSONArray("userganadorfinal");

            // Only the first entry counts as the winner; an empty array leaves the fastest-user
            // fields as they were.
            if (jsonArrayFastestUser.length() > 0) {
                JSONObject jsonFastestUser = jsonArrayFastestUser.getJSONObject(0);
                fastestUser = jsonFastestUser.getString("name");
                fastestUserScore = jsonFastestUser.getInt("score");
            }

            // Each entry holds the id under "activity" and the "active" flag at its top level. The
            // question text and answer sit in a nested "questions" object, and the author's id,
            // name and date sit in a nested "user" object.
            for (int i = 0; i < jsonArrayQuestions.length(); i++) {
                JSONObject jsonObjectQuestions = jsonArrayQuestions.getJSONObject(i);
                QuestionAnswerModel q = new QuestionAnswerModel();

                JSONObject jsonObjectQuestionsActual = jsonObjectQuestions.getJSONObject("questions");
                JSONObject jsonObjectUser = jsonObjectQuestions.getJSONObject("user");

                q.setAid(jsonObjectQuestions.getInt("activity"));
                q.setActive(jsonObjectQuestions.getBoolean("active"));
                q.setQuestion(jsonObjectQuestionsActual.getString("questions"));
                q.setAnswer(jsonObjectQuestionsActual.getString("answer"));
                q.setUserId(jsonObjectUser.getInt("userId"));
                q.setName(jsonObjectUser.getString("name"));
                q.setDate(jsonObjectUser.getString("date"));
                questionAnswerModels.add(q);
            }

            // Each user's team is stored, but the ranking card does not display it.
            for (int i = 0; i < jsonArrayScoreUsers.length(); i++) {
                ScoreUserModel scoreUserModel = new ScoreUserModel();
                JSONObject jsonObjectScoreUser = jsonArrayScoreUsers.getJSONObject(i);
                scoreUserModel.setScore(jsonObjectScoreUser.getInt("score"));
                scoreUserModel.setTeam(jsonObjectScoreUser.getString("team"));
                scoreUserModel.setUser(jsonObjectScoreUser.getString("name"));

                scoreUserModels.add(scoreUserModel);
            }

            // A bad entry here, after questions and users were parsed, still leaves those two
            // lists filled while this one stays short.
            for (int i = 0; i < jsonArrayScoreTeams.length(); i++) {
                JSONObject jsonScoreTeam = jsonArrayScoreTeams.getJSONObject(i);
                ScoreTeam scoreTeam = new ScoreTeam();
                scoreTeam.setScore(jsonScoreTeam.getInt("score"));
                scoreTeam.setTeam(jsonScoreTeam.getString("team"));

                scoreTeams.add(scoreTeam);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen before handing the up action to the superclass.
        finish();
        return super.onSupportNavigateUp();
    }
}
