/*
 * Shows an event's activity agenda, fetched from a web service, as swipeable pages inside a view
 * flipper with one page per team. onCreate shows a blocking progress dialog and starts getAgenda.
 * Its OkHttp callback parses the JSON into agendaActivities and derives the distinct team names
 * (equipos) and dates (fechas). It sorts them, then calls generateLayout on the callback thread,
 * which builds the views and posts their insertion with runOnUiThread. Users with role 1 see every
 * team's page with rating bars that post ratings through sendRating. Other users see only their
 * own team, without ratings. pageIndex and totalPages are shared between the swipe listener and
 * the loaded data.
 */
package beldedor.solutions.teva.activities.modules;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.components.DecentViewFlipper;
import beldedor.solutions.teva.model.ActivityAgendaModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesAgendaActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private TextView mTitle;
    private Dialog dialog;
    /**
     * Distinct team names, in order of first appearance in the response; for role-1 users each
     * entry becomes one flipper page. Rebuilt on every response.
     */
    private ArrayList<String> equipos;
    /**
     * Parsed activities; replaced by getActivitiesFromJSON, filtered to the user's team for
     * non-role-1 users, then sorted by ActivityAgendaModel's natural order.
     */
    private ArrayList<ActivityAgendaModel> agendaActivities;
    private ScrollView sv;
    /**
     * Reassigned to the list of each page as it is inflated; the runnables posted in
     * generateLayout read this field when they run, not when they are posted.
     */
    private LinearLayout ll;
    private RelativeLayout rl;
    /**
     * Distinct date strings of the loaded activities, sorted chronologically by the dd/MM/yyyy
     * comparator in getAgenda.
     */
    private ArrayList<String> fechas;
    /**
     * cId comes from the "cid" intent extra and is sent with both requests. team starts as "Azul"
     * and is overwritten by the response's "team" value. teamId holds the same value and is what
     * the non-role-1 filter compares against.
     */
    private String cId, team, header, teamId;
    private DecentViewFlipper vFlipper;

    /**
     * 1-based index of the visible flipper page; the swipe listener keeps it within 1..totalPages.
     */
    private int pageIndex=1;
    /**
     * Set in getAgenda to equipos.size() for role-1 users and to 1 otherwise; it is 0 until a
     * response arrives, so a forward swipe before then fails pageIndex<totalPages (1<0) and does
     * nothing.
     */
    private int totalPages;

    /**
     * X values come from getX (relative to the touched view) while Y values come from getRawY
     * (screen coordinates); the start pair is taken on ACTION_DOWN, where endX starts at startX,
     * and the end pair on ACTION_MOVE.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;

    /**
     * True only when the stored user's role equals 1; decides between the all-teams layout with
     * ratings and the single-team read-only layout.
     */
    private boolean isUserPM;
    private Almacen almacen;

    /**
     * Attached to each page's list in the role-1 layout, so swipes on the agenda content flip
     * pages.
     */
    private View.OnTouchListener parentListener;

    public ActivitiesAgendaActivity() {
        team="Azul";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activities_layout);
        rl=findViewById(R.id.rl);
        // The "cid" extra is sent as a header in getAgenda and as a form field in sendRating.
        cId=getIntent().getStringExtra("cid");
        almacen=(Almacen)getApplication();
        isUserPM=almacen.getCurrentUser().getRole()==1;
        vFlipper=findViewById(R.id.vflipper);
        // The dialog must exist before the request starts, because generateLayout, run from the
        // response callback, calls dialog.isShowing(); ShowDialog assigns it synchronously, before
        // any callback can fire.
        ShowDialog();
        getAgenda();

        // Treats a gesture as a page swipe when horizontal travel exceeds vertical travel and is
        // over 15 px. Dragging right (startX<endX) shows the previous page, anything else the
        // next. Example: down at x=100, last move at x=160, 10 px vertical gives difX 60, greater
        // than 10 and 15, so the previous page shows if pageIndex>1.
        parentListener=new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = motionEvent.getX();
                        endX = motionEvent.getX();
                        startY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        endX = motionEvent.getX();
                        endY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // endX is the last ACTION_MOVE position; a tap with no move leaves it at
                        // startX, so it flips no page.
                        if((startX-endX)<0.0f){
                            float difX=Math.abs(startX-endX);
                            // difY is the absolute vertical distance from the down event to the
                            // release point, in screen coordinates.
                            float difY=Math.abs(motionEvent.getRawY()-startY);
                            // The pageIndex bound stops the swipe at the first page instead of
                            // letting the flipper wrap around.
                            if (difX>difY &&difX>15.0f &&pageIndex>1){
                                pageIndex--;
                                vFlipper.setInAnimation(ActivitiesAgendaActivity.this,R.anim.transition_in_right);
                                vFlipper.setOutAnimation(ActivitiesAgendaActivity.this,R.anim.transition_out_right);
                                vFlipper.showPrevious();
                            }
                        }else{
                            float difX=Math.abs(startX-endX);
                            float difY=Math.abs(motionEvent.getRawY()-startY);
                            if (difX>difY &&difX>15.0f &&pageIndex<totalPages){
                                pageIndex++;
                                vFlipper.setInAnimation(ActivitiesAgendaActivity.this,R.anim.transition_in_left);
                                vFlipper.setOutAnimation(ActivitiesAgendaActivity.this,R.anim.transition_out_left);
                                vFlipper.showNext();
                            }
                        }
                        break;
                    // Repeats the ACTION_UP rule, so a gesture that ends in a cancel, as when a
                    // parent view takes over the touch stream, still flips pages.
                    case MotionEvent.ACTION_CANCEL:
                        if((startX-endX)<0.0f){
                            float difX=Math.abs(startX-endX);
                            float difY=Math.abs(motionEvent.getRawY()-startY);
                            if (difX>difY &&difX>15.0f &&pageIndex>1){
                                pageIndex--;
                                vFlipper.setInAnimation(ActivitiesAgendaActivity.this,R.anim.transition_in_right);
                                vFlipper.setOutAnimation(ActivitiesAgendaActivity.this,R.anim.transition_out_right);
                                vFlipper.showPrevious();
                            }
                        }else{
                            float difX=Math.abs(startX-endX);
                            float difY=Math.abs(motionEvent.getRawY()-startY);
                            if (difX>difY &&difX>15.0f &&pageIndex<totalPages){
                                pageIndex++;
                                vFlipper.setInAnimation(ActivitiesAgendaActivity.this,R.anim.transition_in_left);
                                vFlipper.setOutAnimation(ActivitiesAgendaActivity.this,R.anim.transition_out_left);
                                vFlipper.showNext();
                            }
                        }
                }

                // Returning true consumes every event, so this listener keeps receiving the MOVE
                // and UP events of the gesture; the touched view's own onTouchEvent is then not
                // called.
                return true;
            }
        };

        ((ImageView)findViewById(R.id.flecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Issues a GET to the agenda URL with auth, event, cid and device headers. On success it
     * builds equipos, fechas and the sorted activity list and lays out the pages. All of this runs
     * on OkHttp's callback thread, not the main thread.
     */
    private void getAgenda(){
        OkHttpClient client=new OkHttpClient();

        String activityInformationnWebMethod= getString(R.string.getagendaactivitiesurl);
        // HttpUrl.parse returns null for a string that is not an absolute http or https URL, so
        // the resource must hold a full URL.
        HttpUrl.Builder urlBuilder= HttpUrl.parse(activityInformationnWebMethod).newBuilder();
        String url = urlBuilder.build().toString();

        // The event id comes from the application's current event and the token from the stored
        // session; the server identifies the user's team from these, as the response carries
        // "team".
        Request request=new Request.Builder()
                .addHeader("token",almacen.getToken()).addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("cid",cId).addHeader("operatingsystem","Android")
                .addHeader("mobilemodel",Utils.getDeviceName()).addHeader("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Recreated per response so a repeated load does not append to the previous lists.
                equipos =new ArrayList<>();
                fechas =new ArrayList<>();
                if(response.isSuccessful()){
                    // The body can be read only once, so it is kept as a string before parsing.
                    String json=response.body().string();
                    getActivitiesFromJSON(json);

                    if (isUserPM){
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            equipos.add(agendaActivities.get(i).getTeamName());
                        }
                        // A LinkedHashSet drops duplicates while keeping first-seen order, e.g.
                        // [Rojo, Azul, Rojo] becomes [Rojo, Azul], so each team gets one page.
                        equipos =new ArrayList<String>(new LinkedHashSet<String>(equipos));
                        totalPages=equipos.size();
                    }else{
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            // Removes activities whose teamName differs from teamId ignoring case;
                            // i-- makes the loop re-examine the element that shifted into the
                            // removed slot, so consecutive non-matching entries are all removed.
                            if(!(agendaActivities.get(i).getTeamName().toLowerCase().equals(teamId.toLowerCase()))){
                                agendaActivities.remove(i);
                                i--;
                            }
                        }
                        // Non-role-1 users get a single page, so swipes never move past page 1.
                        totalPages=1;
                        for (int i = 0; i < agendaActivities.size(); i++) {
                            equipos.add(agendaActivities.get(i).getTeamName());
                        }
                        equipos=new ArrayList<String>(new LinkedHashSet<String>(equipos));
                    }

                    for (int i = 0; i < agendaActivities.size(); i++) {
                        fechas.add(agendaActivities.get(i).getDate());
                    }
                    fechas=new ArrayList<String>(new LinkedHashSet<String>(fechas));

                    // Sorts by ActivityAgendaModel's compareTo, which decides the card order
                    // within each date in generateLayout.
                    Collections.sort(agendaActivities);
                    // Compares parsed dates instead of the raw strings, because dd/MM/yyyy
                    // compares day first as text; a string that fails to parse throws
                    // IllegalArgumentException out of the sort and out of onResponse.
                    Collections.sort(fechas, new Comparator<String>() {

                        DateFormat f = new SimpleDateFormat("dd/MM/yyyy");

                        @Override
                        public int compare(String o1, String o2) {
                            try {
                                return f.parse(o1).compareTo(f.parse(o2));
                            } catch (ParseException e) {
                                throw new IllegalArgumentException(e);
                            }
                        }
                    });

                    // Runs on the callback thread after all lists are ready, since generateLayout
                    // reads equipos, fechas and agendaActivities.
                    generateLayout();

                }else{
                    // A failure body containing the session-expired text leads to the login
                    // dialog; any other failure shows the close dialog.
                    String jsonBody=response.body().string();
                    if(jsonBody.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds a non-cancelable progress dialog from a layout and stores it in dialog, where
     * generateLayout dismisses it once the pages are built.
     */
    public void ShowDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(R.layout.progressdialog);
        dialog=builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds one page per team from agendaActivities, with a date label before each group of
     * cards. Views are created on the calling thread, and every insertion into ll, vFlipper or rl
     * is posted through runOnUiThread. The progress dialog is dismissed at the end.
     */
    private void generateLayout(){

        // One 310x120 px params object is shared by every date label and container; setting its
        // gravity below changes it for all of them.
        LinearLayout.LayoutParams paramsFechas=new LinearLayout.LayoutParams(310,120);

        if (isUserPM){
            for (int i = 0; i < equipos.size(); i++) {
                // Passing the content view as parent with attachToRoot false only supplies layout
                // params; the page is added to the flipper later.
                View v= LayoutInflater.from(ActivitiesAgendaActivity.this).inflate(R.layout.agenda_activity_page,(ViewGroup)findViewById(android.R.id.content),false);
                // Local to this page: its posted runnables may run after the loop has moved on.
                LinearLayout ll=v.findViewById(R.id.ll);
                sv=v.findViewById(R.id.sv);
                TextView team= v.findViewById(R.id.team);
                team.setText(equipos.get(i));
                team.setTextColor(getColor(R.color.white));

                for (int j = 0; j < fechas.size(); j++) {
                    // A date label is drawn only when the current team has at least one activity
                    // on that date, so teams with sparse agendas get no empty date headers.
                    if (showldIDrawDate(fechas.get(j),equipos.get(i),agendaActivities)){
                        RelativeLayout relativeLayout=new RelativeLayout(this);
                        relativeLayout.setLayoutParams(paramsFechas);
                        TextView fecha=new TextView(this);
                        fecha.setBackground(getDrawable(R.drawable.botonvacio));
                        fecha.setTextSize(18);
                        fecha.setText(fechas.get(j));
                        fecha.setTextColor(getColor(R.color.white));
                        paramsFechas.gravity=Gravity.CENTER;
                        fecha.setLayoutParams(paramsFechas);
                        fecha.setGravity(Gravity.CENTER);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                relativeLayout.addView(fecha,paramsFechas);
                                ll.addView(relativeLayout,paramsFechas);
                            }
                        });

                    }

                    for (int k = 0; k < agendaActivities.size(); k++) {
                        // Selects activities with the same date string and the same team name
                        // ignoring case; both sides are lowercased because equipos keeps the
                        // server's casing.
                        if ((agendaActivities.get(k).getDate().equals(fechas.get(j))) && (agendaActivities.get(k).getTeamName().toLowerCase().equals(equipos.get(i).toLowerCase()))){
                            try {
                                // generateLayout runs on the network callback thread, so this 200
                                // ms pause delays building each card, not the main thread.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ActivityAgendaModel a=agendaActivities.get(k);
                            View view= LayoutInflater.from(this).inflate(R.layout.activities_agenda_item_layout,null);
                            CardView cv=view.findViewById(R.id.cv);
                            TextView title=view.findViewById(R.id.title);
                            TextView description=view.findViewById(R.id.description);
                            TextView time=view.findViewById(R.id.time);
                            SimpleRatingBar ratingBar=view.findViewById(R.id.ratingbar);
                            title.setText(a.getTitle());
                            description.setText(a.getDescription());
                            // Drops the text after the last colon, e.g. "14:30:00" shows as
                            // "14:30"; a time without a colon gives lastIndexOf -1 and substring
                            // throws.
                            time.setText(a.getTime().substring(0,a.getTime().lastIndexOf(":")));
                            // The rating string must be a plain integer, or Integer.parseInt
                            // throws NumberFormatException.
                            ratingBar.setRating(Integer.parseInt(a.getRating()));
                            // Every star change immediately posts the new value with this
                            // activity's rid, team and aid; no request is debounced or retried.
                            ratingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
                                @Override
                                public void onValueChanged(int i) {
                                    sendRating(a.getrId(),i,a.getTeam(),a.getaId());
                                }
                            });

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // addView throws if the child already has a parent, so the
                                    // card is detached first.
                                    if(cv.getParent() != null) {
                                        ((ViewGroup)cv.getParent()).removeView(cv);
                                    }
                                    ll.addView(cv);
                                    ll.setOnTouchListener(parentListener);
                                }
                            });
                        }
                    }
                }
                // The page is posted after all its card insertions, and runnables run in posting
                // order, so the page arrives in the flipper with its cards already queued ahead of
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vFlipper.addView(v);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }



            // With no teams, a centered "available soon" message goes into the root layout instead
            // of any page.
            if(equipos.size()==0){
                TextView tv=new TextView(this);
                RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                param.addRule(RelativeLayout.RIGHT_OF,4);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getString(R.string.activityavailablesoon));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl.addView(tv,param);
                    }
                });
            }

        }else{
            for (int i = 0; i < equipos.size(); i++) {
                // Drops team names that differ from team ignoring case, stepping i back so the
                // element that shifted into the slot is checked next.
                if(!(equipos.get(i).toLowerCase().equals(team.toLowerCase()))){
                    equipos.remove(i);
                    i--;
                }

                View v= LayoutInflater.from(ActivitiesAgendaActivity.this).inflate(R.layout.agenda_activity_page,(ViewGroup)findViewById(android.R.id.content),false);
                ll=v.findViewById(R.id.ll);
                sv=v.findViewById(R.id.sv);
                TextView team= v.findViewById(R.id.team);
                // The header shows the team field from the response rather than the equipos entry.
                team.setText(this.team);

                for (int j = 0; j < fechas.size(); j++) {
                    if (showldIDrawDate(fechas.get(j),equipos.get(i),agendaActivities)){
                        TextView fecha=new TextView(this);
                        fecha.setTextSize(18);
                        fecha.setText(fechas.get(j));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll.addView(fecha,paramsFechas);
                            }
                        });

                        // No team check is needed here because getAgenda has already limited
                        // agendaActivities to this user's team.
                        for (int k = 0; k < agendaActivities.size(); k++) {
                            if(agendaActivities.get(k).getDate().equals(fechas.get(j))){
                                ActivityAgendaModel a=agendaActivities.get(k);
                                View view= LayoutInflater.from(this).inflate(R.layout.activities_agenda_item_layout,null);
                                CardView cv=view.findViewById(R.id.cv);
                                TextView title=view.findViewById(R.id.title);
                                TextView description=view.findViewById(R.id.description);
                                TextView time=view.findViewById(R.id.time);
                                SimpleRatingBar ratingBar=view.findViewById(R.id.ratingbar);
                                title.setText(a.getTitle());
                                description.setText(a.getDescription());
                                time.setText(a.getTime().substring(0,a.getTime().lastIndexOf(":")));
                                // Ratings are hidden for non-role-1 users, so sendRating is never
                                // triggered from this layout.
                                ratingBar.setVisibility(View.GONE);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(cv.getParent() != null) {
                                            ((ViewGroup)cv.getParent()).removeView(cv);
                                        }
                                        ll.addView(cv);
                                    }
                                });

                                // Posted after each card; removing the page from its current
                                // parent first means the flipper ends up holding it once however
                                // many cards are added.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(v.getParent() != null) {
                                            ((ViewGroup)v.getParent()).removeView(v);
                                        }
                                        vFlipper.addView(v);
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Same empty-state message as the role-1 branch when no team remains.
            if(equipos.size()==0){
                TextView tv=new TextView(this);
                RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                param.addRule(RelativeLayout.RIGHT_OF,4);
                tv.setTextSize(30);
                tv.setGravity(Gravity.CENTER);
                tv.setText(getString(R.string.activityavailablesoon));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rl.addView(tv,param);
                    }
                });
            }
        }

        // Checked because the dialog may already be gone; this runs after the insertions have been
        // posted, not after they have run.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Posts one rating as multipart form data. A successful response needs no action, while
     * failures show the same session-expired or close dialogs as getAgenda.
     */
    private void sendRating(int rid, int rate, String team, int aid) {
        OkHttpClient client=new OkHttpClient();

        String activityInformationnWebMethod= getString(R.string.sendactivityratingurl);
        HttpUrl.Builder urlBuilder= HttpUrl.parse(activityInformationnWebMethod).newBuilder();
        String url = urlBuilder.build().toString();

        // Device details travel as form fields here, whereas getAgenda sends them as headers.
        RequestBody requestBody=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rid",String.valueOf(rid))
                .addFormDataPart("rate",String.valueOf(rate))
                .addFormDataPart("team",team)
                .addFormDataPart("aid", String.valueOf(aid))
                .addFormDataPart("cid",cId)
                .addFormDataPart("operatingsystem","Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .build();

        // Only the token and event id go in headers; cid and the rating data are in the form body.
        Request request=new Request.Builder()
                .addHeader("token",almacen.getToken()).addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(requestBody)
                .url(url)
                .build();

        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){

                }else{
                    String jsonBody=response.body().string();
                    if(jsonBody.contains(getString(R.string.sessionexpired))){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(getString(R.string.errorinrequest),ActivitiesAgendaActivity.this,ActivitiesAgendaActivity.this );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Linear scan returning true at the first activity whose team name matches ignoring case and
     * whose date string matches exactly. An empty list or no match gives false.
     */
    private boolean showldIDrawDate(String date, String team, ArrayList<ActivityAgendaModel> activities){
        boolean found=false;
        for (int i = 0; i < activities.size(); i++) {
            if ((activities.get(i).getTeamName().toLowerCase().equals(team.toLowerCase()))){
                if((activities.get(i).getDate()).equals(date)){
                    found=true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Replaces agendaActivities with the items in the root "data" array and reads "team" and
     * "name" from the root. team and teamId are set before the loop. A JSONException stops parsing
     * and keeps the items added so far; if "team" is missing, teamId stays unset.
     */
    private void getActivitiesFromJSON(String jsonString){
        agendaActivities =new ArrayList<ActivityAgendaModel>();
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONArray jsonArray = rootObject.getJSONArray("data");
            team=rootObject.getString("team");
            teamId=rootObject.getString("team");
            header=rootObject.getString("name");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject actividad = jsonArray.getJSONObject(i);
                ActivityAgendaModel item = new ActivityAgendaModel();
                item.setaId(actividad.getInt("aid"));
                item.setrId(actividad.getInt("rid"));
                // "eid" arrives as a string and is parsed to int, so a non-numeric value throws
                // NumberFormatException rather than JSONException.
                item.seteId(Integer.parseInt(actividad.getString("eid")));
                item.setDate(actividad.getString("date"));
                item.setTime(actividad.getString("time"));
                item.setTeam(actividad.getString("team"));
                item.setTeamName(actividad.getString("teamName"));
                item.setTitle(actividad.getString("title"));
                item.setDescription(actividad.getString("description"));
                item.setRating(actividad.getString("rating"));
                // Combines date and time with a space into one string for Utils to turn into a
                // date object.
                item.setDateObject(Utils.getDateFromStringWithHourAndBarAndSeconds(item.getDate()+" "+item.getTime()));
                agendaActivities.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Up navigation closes the screen, the same as the back arrow.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
