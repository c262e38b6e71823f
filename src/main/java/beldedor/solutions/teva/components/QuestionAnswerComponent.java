/*
 * Shows one question with its answer and the user's name, plus a switch that enables or disables
 * the question on the server. The constructor stores every input before inicializar reads them.
 * Each switch change sends an asynchronous OkHttp request. Its callback runs off the main thread,
 * so every dialog it shows is posted through the activity's UI thread. A network failure or a
 * non-2xx reply shows an error dialog, and a successful reply containing the session-expired text
 * shows the login dialog.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QuestionAnswerComponent extends RelativeLayout {

    private TextView questionLabel;
    private TextView questionTV;
    private TextView answerLabel;
    private TextView answerTV;
    private ImageTextViewComponent imageTvComponent;
    private Context ctx;
    private String question;
    private String answer;
    private String user;
    private SwitchCompat enableDisable;
    private int questionId;
    private boolean active;
    private Almacen almacen;
    private StatisticsActivity activity;

    public QuestionAnswerComponent(Context context, String question, String answer, String user, Almacen almacen, int questionId, boolean active, StatisticsActivity activity) {
        super(context);
        this.ctx = context;
        this.question = question;
        this.answer = answer;
        this.user = user;
        this.almacen = almacen;
        this.questionId = questionId;
        this.active = active;
        this.activity = activity;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.question_answer_layout, this, true);
        enableDisable = findViewById(R.id.enabled);
        // The initial state is set before the listener is attached, so showing an already active
        // question does not send a request.
        enableDisable.setChecked(active);
        enableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fires on every user toggle, so switching back and forth sends one request per
                // change.
                ChangeQuestionState(questionId, isChecked);
            }
        });
        questionLabel = findViewById(R.id.q);
        answerLabel = findViewById(R.id.r);
        questionTV = findViewById(R.id.question);
        answerTV = findViewById(R.id.answer);
        imageTvComponent = findViewById(R.id.itvc);
        questionTV.setText(question);
        answerTV.setText(answer);
        imageTvComponent.setText(user);
        // The Q and R labels get fixed colours from resources, overriding the layout.
        questionLabel.setBackgroundColor(ctx.getColor(R.color.questioncolor));
        answerLabel.setBackgroundColor(ctx.getColor(R.color.answercolor));
    }

    /**
     * The URL is the resource string with nothing added to it. The question id travels in the
     * "aid" header next to the session token, the event id and device details, and no method is
     * set, so OkHttp sends a GET. A new client is built on every call.
     */
    private void ChangeQuestionState(int questionId, boolean state) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(ctx.getString(R.string.changequestionstate)).newBuilder();
        String url = urlBuilder.build().toString();
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .addHeader("aid", String.valueOf(questionId))
                .addHeader("operatingsystem", "Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before the status is checked. It can only
                // be read once, and the session check needs its text.
                final String myResponse = response.body().string();
                if (response.isSuccessful()) {
                    // Session expiry is detected by a substring match on the resource text, not by
                    // a status code. A successful reply without that text gets no UI feedback.
                    if(myResponse.contains(ctx.getString(R.string.sessionexpired))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.ShowAlertDialogLogin(ctx, activity);
                            }
                        });
                    }
                }
                else {
                    // Status codes outside 200–299 show the same error dialog as a network
                    // failure, so the user cannot tell the two apart.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                        }
                    });
                }
            }
        });
    }
}
