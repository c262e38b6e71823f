/*
 * Shows quiz-style questions as a list in which each row is a title plus radio options built from
 * the question's sub-items, and posts the chosen option to a server. onBindViewHolder splits the
 * sub-items by type: type "1" gives the title, every other type becomes a radio button, and type
 * "3" also marks the correct option for colouring. A tap on the row's button maps the checked
 * option back to a sub-item id and calls sendAnswer. sendAnswer posts a multipart form with OkHttp
 * and updates that same row's views on the UI thread.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.model.QuestionContestModel;
import beldedor.solutions.teva.model.QuestionContestSubItem;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QuestionActivityAdapter extends RecyclerView.Adapter<QuestionActivityAdapter.ViewHolder> {

    private ArrayList<QuestionContestModel> questions;
    private Context ctx;
    private Almacen almacen;
    private ActivitiesQuestionsActivity activity;
    /**
     * When true, rows get a correct/incorrect label and green/red option colours; when false,
     * answered rows are only locked, with no label text set and no colours applied.
     */
    private boolean autoEvaluation;


    public QuestionActivityAdapter(ArrayList<QuestionContestModel> questions, Context ctx, ActivitiesQuestionsActivity activity, Almacen almacen,boolean autoEvaluation) {
        this.questions = questions;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
        this.autoEvaluation = autoEvaluation;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_activity_item_layout,parent,false);
        return new QuestionActivityAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionActivityAdapter.ViewHolder viewHolder, int position) {
        QuestionContestModel questionModel = questions.get(position);
        // Example: sub-items [type "1" "Capital?", type "2" "Lima", type "3" "Paris"] give the
        // title "Capital?" and two radio buttons, "Lima" and "Paris". When that question is
        // answered and autoEvaluation is on, "Paris" is shown green and "Lima" red. With several
        // type "1" sub-items the last one's text is the title; with none the title is empty.
        String title = "";
        String correctText = "";
        // Sub-items of type "1" hold the question text, the rest are the options
        for(int i=0; i<questionModel.getArrayQuestions().size(); i++){
            if(questionModel.getArrayQuestions().get(i).getType().equalsIgnoreCase("1"))
                title = questionModel.getArrayQuestions().get(i).getText();
        }
        viewHolder.title.setText(title);

        // Clears the buttons from this holder's previous bind; without it a rebind would append a
        // second set of options to the group.
        viewHolder.rg.removeAllViews();
        for(int i=0; i<questionModel.getArrayQuestions().size(); i++){
            if(!questionModel.getArrayQuestions().get(i).getType().equalsIgnoreCase("1")) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so this is 20 px above and below, not 20 dp.
                layoutParams.setMargins(0, 20, 0, 20);
                // No id is set here; RadioGroup gives a generated id to each child added without
                // one, and the click handler's getCheckedRadioButtonId comparison depends on those
                // ids.
                RadioButton rb = new RadioButton(ctx);
                rb.setText(questionModel.getArrayQuestions().get(i).getText());
                viewHolder.rg.addView(rb, layoutParams);
            }
        }

        // With no option checked, a tap sends nothing. Otherwise the button is disabled at once so
        // repeated taps can't send the same answer twice; it is only enabled again by a new bind
        // of an unanswered question.
        viewHolder.button.setOnClickListener(view -> {
            if (viewHolder.rg.getCheckedRadioButtonId() == -1)
                return;
            viewHolder.button.setEnabled(false);
            // The token is read from almacen at tap time; eid, aid and cid come from the bound
            // question model.
            String token = almacen.getToken();
            String eid = questionModel.geteId();
            String aid = questionModel.getaId();
            String cid = questionModel.getcId();
            // rid stays empty if no sub-item text matches the selected text, and is then posted as
            // an empty form field.
            String rid = "";
            String selectedText = "";
            // The checked button's text is the selected option.
            for(int i=0; i<viewHolder.rg.getChildCount(); i++) {
                RadioButton rb = (RadioButton) viewHolder.rg.getChildAt(i);
                if (rb.getId() == viewHolder.rg.getCheckedRadioButtonId()) {
                    selectedText = rb.getText().toString();
                }
            }
            // The option is found by its text, ignoring case; if two sub-items have the same text,
            // the last one wins.
            for(int i=0; i<questionModel.getArrayQuestions().size(); i++){
                if(questionModel.getArrayQuestions().get(i).getText().equalsIgnoreCase(selectedText)) {
                    rid = String.valueOf(questionModel.getArrayQuestions().get(i).getId());
                }
            }
            // The holder's own views are passed in so that the response, which arrives later on
            // another thread, updates the row that was tapped.
            sendAnswer(token,eid,rid,aid,cid,viewHolder.answered,viewHolder.button,viewHolder.rg);
        });

        // Answered rows are locked and labelled, while unanswered rows re-enable the button and
        // hide the label, undoing any locking left on a reused holder.
        if(questionModel.isAnswered()){
            if(autoEvaluation) {
                // Sub-items of type "3" mark the correct option
                for (int i = 0; i < questionModel.getArrayQuestions().size(); i++) {
                    if (questionModel.getArrayQuestions().get(i).getType().equalsIgnoreCase("3"))
                        correctText = questionModel.getArrayQuestions().get(i).getText();
                }
            }
            viewHolder.button.setEnabled(false);
            viewHolder.answered.setVisibility(View.VISIBLE);
            if(autoEvaluation) {
                // Any result other than "Incorrect" (ignoring case) is shown as correct.
                if (questionModel.getResult().equalsIgnoreCase("Incorrect"))
                    viewHolder.answered.setText(ctx.getString(R.string.incorrect));
                else
                    viewHolder.answered.setText(ctx.getString(R.string.correct));
            }
            for (int i = 0; i < viewHolder.rg.getChildCount(); i++) {
                RadioButton rb = (RadioButton) viewHolder.rg.getChildAt(i);
                rb.setEnabled(false);
                if(autoEvaluation) {
                    // Re-checks the option whose text equals the stored answer text, ignoring
                    // case; if several options share that text, each is checked in turn and the
                    // group keeps the last.
                    if (rb.getText().toString().equalsIgnoreCase(questionModel.getAnswerText()))
                        rb.setChecked(true);
                    // With no type "3" sub-item correctText stays empty, so every option turns red
                    // unless its own text is empty.
                    if (rb.getText().toString().equalsIgnoreCase(correctText)) {
                        rb.setTextColor(ctx.getColor(R.color.rightgreen));
                    } else {
                        rb.setTextColor(ctx.getColor(R.color.red));
                    }
                }
            }
        }else{
            viewHolder.button.setEnabled(true);
            viewHolder.answered.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one answer: rid, aid and cid go as form fields together with the operating system,
     * device name and Android version, while token and eid go as headers. The call is
     * asynchronous, and both callbacks run on OkHttp's background thread, so every view change is
     * posted with runOnUiThread.
     */
    private void sendAnswer(String token, String eid, String rid, String aid, String cid, TextView answered, Button button, RadioGroup rgSel){
        OkHttpClient client = new OkHttpClient();
        // The endpoint is the sendanswerquestionactivity string resource; the builder adds
        // nothing, so url is that resource parsed and serialised again.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ctx.getString(R.string.sendanswerquestionactivity)).newBuilder();
        String url = urlBuilder.build().toString();
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rid",rid)
                .addFormDataPart("aid",aid)
                .addFormDataPart("cid",cid)
                .addFormDataPart("operatingsystem","Android")
                .addFormDataPart("mobilemodel",Utils.getDeviceName())
                .addFormDataPart("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .build();
        Request request = new Request.Builder()
                .addHeader("token",token)
                .addHeader("eid",eid)
                .post(formBody)
                .url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest),ctx,activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful means a status code from 200 to 299; any other code goes to the
                // else branch.
                if(response.isSuccessful()) {
                    // The body is read here, off the UI thread, and the resulting String is
                    // captured by the runnable below.
                    String respuesta = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(autoEvaluation) {
                                // The reply is matched as plain text. A non-empty body containing
                                // "Incorrect" (case-sensitive) shows the incorrect label, and any
                                // other non-empty body shows the correct one. An empty body leaves
                                // the label's text unchanged but still makes it visible.
                                if (!respuesta.equalsIgnoreCase("") && respuesta.contains("Incorrect")) {
                                    answered.setText(ctx.getString(R.string.incorrect));
                                } else if (!respuesta.equalsIgnoreCase("") && !respuesta.contains("Incorrect")) {
                                    answered.setText(ctx.getString(R.string.correct));
                                }
                            }
                            answered.setVisibility(View.VISIBLE);
                            button.setEnabled(false);
                        }
                    });
                    // Finds the correct-option text of the answered question by matching aid. It
                    // is kept in this response's own copy, so a second response can't change it
                    // before the loop below colours the options.
                    String text = "";
                    // If several questions share this aid, the type "3" text of the last one wins;
                    // with no match text stays empty and no option turns green unless its text is
                    // empty.
                    for(int i=0; i<questions.size(); i++){
                        if(questions.get(i).getaId().equalsIgnoreCase(aid)){
                            for(int j=0; j<questions.get(i).getArrayQuestions().size(); j++){
                                if(questions.get(i).getArrayQuestions().get(j).getType().equalsIgnoreCase("3")) {
                                    text = questions.get(i).getArrayQuestions().get(j).getText();
                                }
                            }
                        }
                    }
                    String finalText = text;
                    // This loop changes views, so it runs on the UI thread like the label update
                    // above it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for(int i=0; i<rgSel.getChildCount(); i++){
                                RadioButton rb = (RadioButton) rgSel.getChildAt(i);
                                rb.setEnabled(false);
                                if(autoEvaluation) {
                                    if (rb.getText().toString().equalsIgnoreCase(finalText)) {
                                        rb.setTextColor(ctx.getColor(R.color.rightgreen));
                                    } else {
                                        rb.setTextColor(ctx.getColor(R.color.red));
                                    }
                                }
                            }
                        }
                    });
                    // Recargar is called directly on the callback thread, after both UI runnables
                    // are posted but not necessarily after they have run.
                    activity.Recargar();
                }else{
                    // For a non-2xx reply the body decides the dialog: if it contains the text of
                    // the sessionexpired string resource the login dialog is shown, otherwise the
                    // general error alert.
                    String respuesta = response.body().string();
                    if(respuesta.contains(ctx.getString(R.string.sessionexpired))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ctx,activity);
                            }
                        });
                    }else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                            }
                        });
                    }
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private RadioGroup rg;
        private Button button;
        private TextView answered;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            rg = itemView.findViewById(R.id.rg);
            button = itemView.findViewById(R.id.button);
            // The event colour goes through Color.parseColor, which accepts forms such as
            // "#RRGGBB" and throws IllegalArgumentException for text it cannot parse; the button
            // text is white on top of it.
            button.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            button.setTextColor(ctx.getColor(R.color.white));
            answered = itemView.findViewById(R.id.answered);
        }
    }
}
