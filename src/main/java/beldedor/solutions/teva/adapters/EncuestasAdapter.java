/*
 * Shows a list of polls and sends each change to the server at once. Binding fills a row from its
 * PollModel and wires the stars and the comment button. Both paths first write the change into the
 * model, then sendEncuesta posts the whole model, so each post carries the rating and comment as
 * they stand at that moment. The adapter edits the caller's list items in place. Failures and
 * session expiry are reported through alerts on the hosting activity.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.PollModel;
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
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Poll rows: title, description, stars and the user's comment. A star change posts the new rating
 * at once, like the agenda ratings; the comment button opens a dialog whose OK posts the comment.
 * Both posts carry the poll's rating and comment together.
 */
public class EncuestasAdapter extends RecyclerView.Adapter<EncuestasAdapter.ViewHolder> {

    /**
     * This is the caller's list; rating and comment edits change its items in place.
     */
    private ArrayList<PollModel> encuestas;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    /**
     * Only the latest dialog is kept; each ShowDialog call replaces it.
     */
    private Dialog customDialog;

    public EncuestasAdapter(ArrayList<PollModel> encuestas, Context ctx, Almacen almacen, Activity activity) {
        this.encuestas = encuestas;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.encuestas_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PollModel encuesta = encuestas.get(position);
        holder.title.setText(encuesta.getTitle());
        holder.description.setText(encuesta.getDesc());
        holder.comment.setText(encuesta.getComentario());
        // The bar is set before the listener, so binding does not post anything.
        holder.ratingBar.setRating(encuesta.getRating());
        holder.ratingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener() {
            @Override
            public void onValueChanged(int rating) {
                // The value goes to the bar, then to the model, then to the server, so a row
                // rebound after scrolling shows the new rating. Example: picking the fourth star
                // posts rate=4 with the comment already held.
                holder.ratingBar.setRating(rating);
                encuesta.setRating(rating);
                sendEncuesta(encuesta, false);
            }
        });
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog(encuesta);
            }
        });
    }

    /**
     * The same comment dialog as the providers' one, prefilled with the poll's comment.
     */
    private void ShowDialog(final PollModel encuesta) {
        customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only OK or Cancel closes it.
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.comment_dialog_layout);
        Button okbutton = customDialog.findViewById(R.id.okbutton);
        Button cancelbutton = customDialog.findViewById(R.id.cancelbutton);
        final EditText question = customDialog.findViewById(R.id.question);
        question.setText(encuesta.getComentario());
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // The model is updated before notifyDataSetChanged, so the rebound row shows the
                // new comment. The post that follows sends it with the current rating.
                encuesta.setComentario(question.getText().toString());
                notifyDataSetChanged();
                sendEncuesta(encuesta, true);
            }
        });
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the model and the server untouched.
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * Posts the poll's rid with its rating and comment. A rating gives no feedback on success; a
     * comment shows the commentsent toast.
     */
    private void sendEncuesta(PollModel encuesta, final boolean isComment) {
        OkHttpClient cliente = new OkHttpClient();
        String url = HttpUrl.parse(ctx.getString(R.string.encuestassendurl)).newBuilder().build().toString();
        // rate is the integer rating as text, and comments is the model's current comment.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("rid", String.valueOf(encuesta.getrId()))
                .addFormDataPart("rate", String.valueOf(encuesta.getRating()))
                .addFormDataPart("comments", encuesta.getComentario())
                .addFormDataPart("operatingsystem", "Android")
                .addFormDataPart("mobilemodel", Utils.getDeviceName())
                .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))
                .build();
        // The token and event id go as headers, and the poll fields go in the form body.
        Request request = new Request.Builder()
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId()))
                .post(body).url(url).build();
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure closes the whole hosting screen through the alert, not
                        // just this row.
                        Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once on the worker thread. The UI thread then checks the
                // status, which was already received with the response.
                final String respuesta = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful rating is silent, so moving the stars shows nothing. Only a
                        // sent comment is confirmed with a toast.
                        if (response.isSuccessful()) {
                            if (isComment) {
                                Toast.makeText(ctx, ctx.getString(R.string.commentsent), Toast.LENGTH_LONG).show();
                            }
                        } else if (respuesta.contains(ctx.getString(R.string.sessionexpired))) {
                            // A failed status whose body contains the sessionexpired text asks the
                            // user to log in again. Other failures close the screen with
                            // errorinrequest.
                            Utils.ShowAlertDialogLogin(ctx, activity);
                        } else {
                            Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return encuestas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private TextView comment;
        private SimpleRatingBar ratingBar;
        private Button commentButton;

        /**
         * Colours are set once, when each row view is created. The button uses the event's own
         * colour and the title uses the colour stored in Almacen; both must be readable by
         * Color.parseColor.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            comment = itemView.findViewById(R.id.comment);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            commentButton = itemView.findViewById(R.id.commentbutton);
            commentButton.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
            title.setTextColor(Color.parseColor(almacen.getColor()));
        }
    }
}
