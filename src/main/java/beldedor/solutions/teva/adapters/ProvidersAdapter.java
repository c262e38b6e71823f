/*
 * Lists ProvidersModel entries as rows with a logo, title, stall and zone, and lets the user open
 * a provider's details or send a comment about it. Tapping a row starts ProviderDetailsActivity
 * with the provider id and title; tapping the comment icon opens a dialog prefilled with the
 * stored comment. Confirming posts the comment as a multipart form through the adapter's
 * OkHttpClient, with the session token from Almacen as a header. The response is routed back to
 * the UI thread of the ProvidersActivity. On success the activity receives the new comment, an
 * expired session opens a login alert, and any other failure shows an error alert.
 */
package beldedor.solutions.teva.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ProviderDetailsActivity;
import beldedor.solutions.teva.activities.modules.ProvidersActivity;
import beldedor.solutions.teva.model.ProvidersModel;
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

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ViewHolder> {


    /**
     * Holds the most recently opened comment dialog; the dialog's buttons dismiss whichever dialog
     * this field refers to when they are tapped.
     */
    private Dialog customDialog;
    private ArrayList<ProvidersModel> datos;
    private Context ctx;
    private Almacen almacen;
    private ProvidersActivity activity;
    /**
     * One client per adapter, reused by every comment request.
     */
    private OkHttpClient cliente;

    public ProvidersAdapter(ArrayList<ProvidersModel> datos, Context ctx, Almacen almacen,
                            ProvidersActivity activity) {
        this.datos = datos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
        cliente = new OkHttpClient();
    }

    @NonNull
    @Override
    public ProvidersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.providers_item_layout
                , parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ProvidersAdapter.ViewHolder holder, final int position) {
        // The model is captured once, so both click listeners act on this entry even if the list
        // later changes.
        final ProvidersModel model = datos.get(position);

        Uri uri = Uri.parse(model.getLogo());

        // The server may send the literal text "null", so both a real null and that string leave
        // the field empty, clearing the previous provider's text from a recycled holder.
        if (model.getTitle() != null && !model.getTitle().equalsIgnoreCase("null"))
            holder.title.setText(model.getTitle());
        else
            holder.title.setText("");

        if (model.getStall() != null && !model.getStall().equalsIgnoreCase("null"))
            holder.stall.setText(model.getStall());
        else
            holder.stall.setText("");

        if (model.getZone() != null && !model.getZone().equalsIgnoreCase("null"))
            holder.zone.setText(model.getZone());
        else
            holder.zone.setText("");

        // Picasso loads the logo asynchronously; a later bind of the same holder cancels a load
        // still pending.
        Picasso.get().load(uri).into(holder.imagen);

        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, ProviderDetailsActivity.class);
                // The "id" and "provider" extras carry the provider id and the raw title, which
                // may be null or "null" even though the row shows it blank.
                i.putExtra("id", model.getId());
                i.putExtra("provider", model.getTitle());
                ctx.startActivity(i);


            }
        });


        // Tints the chat drawable by multiplying it with the event's color. Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse; "#FF8800", for example, is
        // accepted.
        Drawable chat = ctx.getResources().getDrawable(R.drawable.chat, ctx.getTheme());
        chat.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));

        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowDialog(model.getId(), model.getComment());

            }
        });

    }

    /**
     * Builds and shows a modal comment dialog for provider sid. Back presses and outside taps do
     * not close it, only its buttons do. comment must not be null, since its length is read.
     */
    private void ShowDialog(final int sid, String comment) {

        customDialog = new Dialog(ctx, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.comment_dialog_layout);
        Button okbutton = customDialog.findViewById(R.id.okbutton);
        Button cancelbutton = customDialog.findViewById(R.id.cancelbutton);
        final EditText question = customDialog.findViewById(R.id.question);

        // An empty comment leaves the field with whatever text or hint the layout gives it.
        if (comment.length() > 0) {

            question.setText(comment);

        }
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the request starts. question still holds the typed text
                // afterward and is read for the form and again on success.
                customDialog.dismiss();


                // HttpUrl.parse returns null for a string it cannot parse, so the sendcommenturl
                // resource must be an absolute http or https URL; no query parameters are added.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(ctx.getString(R.string.sendcommenturl)).newBuilder();
                String url = urlBuilder.build().toString();


                // sid is the provider id and eid the current event id; the form also carries the
                // comment text and device details from Utils.
                RequestBody postData = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("sid", String.valueOf(sid))
                        .addFormDataPart("comment", question.getText().toString())
                        .addFormDataPart("eid", String.valueOf(almacen.getEvento().getId()))
                        .addFormDataPart("operatingsystem", "Android")
                        .addFormDataPart("mobilemodel", Utils.getDeviceName())
                        .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion()))

                        .build();


                Request request = new Request.Builder().addHeader("token", almacen.getToken()).post(postData).url(url).build();

                // enqueue runs the call on OkHttp's worker threads, so each callback below
                // switches to the UI thread through runOnUiThread before touching views or
                // dialogs.
                cliente.newCall(request).enqueue(new Callback() {
                    // Called when no HTTP response arrives, such as on network errors, timeouts or
                    // cancellation.
                    public void onFailure(Call call, final IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utils.ShowAlertDialogClose(ctx.getString(R.string.errorinrequest), ctx, activity);
                            }
                        });
                    }

                    public void onResponse(Call call, final Response response) throws IOException {
                        // isSuccessful means a status code from 200 to 299.
                        if (response.isSuccessful()) {


                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Lets the activity record the text just sent for this
                                    // provider id.
                                    activity.updateComment(sid,question.getText().toString());
                                    Toast.makeText(ctx, ctx.getString(R.string.commentsent), Toast.LENGTH_LONG).show();
                                }
                            });
                            // Closing releases the connection even though the body is never read.
                            response.close();



                        } else {
                            // The body is read only on failure; on success it is closed unread.
                            final String respuesta = response.body().string();
                            // The body must match the sessionexpired string exactly, case and
                            // whitespace included; a trailing newline, for example, sends it to
                            // the generic error branch.
                            if (respuesta.equals(ctx.getString(R.string.sessionexpired))) {


                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        Utils.ShowAlertDialogLogin(ctx, activity);
                                    }
                                });
                            } else {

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
        });
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog; nothing is sent.
                customDialog.dismiss();


            }
        });
        customDialog.show();

    }


    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Holds the row's views: rl takes the row click, and comments takes the comment-icon click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView imagen;
        private TextView stall;
        private TextView zone;
        private RelativeLayout rl;
        private ImageView comments;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imagen = itemView.findViewById(R.id.imagen);
            stall = itemView.findViewById(R.id.stall);
            zone = itemView.findViewById(R.id.zone);
            rl = itemView.findViewById(R.id.rl);
            comments = itemView.findViewById(R.id.comments);
        }
    }
}
