/*
 * Binds agenda sessions to list rows and lets the user rate a session or send a question about it.
 * Each row shows the title, start and end times as HH:mm, description, location, a nested
 * single-speaker list, a star bar and an ask button, tinted with the event color from Almacen.
 * Ratings and questions are posted as multipart forms through one shared OkHttp client. Replies
 * arrive on a background thread, so every dialog or toast is posted to the owning
 * AgendaDetailActivity's UI thread. A reply body equal to the session-expired text opens the login
 * dialog instead of the generic error.
 */
package beldedor.solutions.teva.adapters;

import android.app.Dialog;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.simpleratingbar.SimpleRatingBar;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.LocationDetailActivity;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.model.SpeakerItem;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.ViewHolder>
{
    /**
     * Backing list shown in order; its size is the row count.
     */
    private ArrayList<Agenda> datos;
    /**
     * Serves as Context for views, intents and dialogs, and as the UI thread that network
     * callbacks post to.
     */
    private AgendaDetailActivity activity;
    private Almacen almacen;
    /**
     * One client per adapter, shared by rating and question requests so they reuse its connection
     * pool.
     */
    private OkHttpClient cliente = new OkHttpClient();

    public AgendaAdapter(ArrayList<Agenda> datos, Almacen almacen, AgendaDetailActivity activity)
    {
        this.datos = datos;
        this.almacen = almacen;
        this.activity = activity;
    }

    /**
     * Looks up the row's views once at inflation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private JustifiedTextView subTitle;
        private TextView location;
        private TextView timeIn;
        private TextView timeOut;
        private SimpleRatingBar ratingBar;
        private RecyclerView rView;
        private Button askButton;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            title = itemView.findViewById(R.id.eventtitle);
            timeIn = itemView.findViewById(R.id.timein);
            timeOut = itemView.findViewById(R.id.timeout);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            subTitle = itemView.findViewById(R.id.eventsubtitle);
            location = itemView.findViewById(R.id.location);
            rView = itemView.findViewById(R.id.rview);
            askButton = itemView.findViewById(R.id.askbutton);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.agenda_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
        // position indexes datos directly, so the adapter must be notified whenever the list
        // changes.
        final Agenda agenda = datos.get(position);

        holder.title.setText(agenda.getTitle());
        // Color.parseColor is applied to the same Almacen string for title and both times; it must
        // be a valid color string or binding throws.
        holder.title.setTextColor(Color.parseColor(almacen.getColor()));
        holder.timeIn.setText(obtenerHora(agenda.getStartDate()));
        holder.timeIn.setTextColor(Color.parseColor(almacen.getColor()));
        holder.timeOut.setText(obtenerHora(agenda.getEndDate()));
        holder.timeOut.setTextColor(Color.parseColor(almacen.getColor()));

        // The rating arrives as text. null, the literal "null" or an empty string show zero stars.
        // Any other value must be an integer string: "4" shows four stars, while "4.5" throws
        // NumberFormatException.
        if ((agenda.getRating() == null) || (agenda.getRating().equals("null")) || (agenda.getRating().equals("")))
            holder.ratingBar.setRating(0);
        else
            holder.ratingBar.setRating(Integer.parseInt(agenda.getRating()));

        // Each bind sets a new listener that replaces the one from the row's previous item, so the
        // closure always refers to the agenda now shown.
        holder.ratingBar.setListener(new SimpleRatingBar.SimpleRatingBarListener()
        {
            @Override
            public void onValueChanged(final int rating)
            {
                // The bar is updated before the request, so the new stars show even if the upload
                // fails.
                holder.ratingBar.setRating(rating);

                HttpUrl url = HttpUrl.parse(activity.getString(R.string.sendratingurl));
                url = url.newBuilder().build();
                String finalurl = url.toString();

                // Form fields: the session id aid, the chosen star count and the token, plus the
                // platform name, device name and Android version from Utils.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(agenda.getId()))
                        .addFormDataPart("rate", String.valueOf(rating))
                        .addFormDataPart("token", almacen.getToken())
                        .addFormDataPart("operatingsystem", "Android")
                        .addFormDataPart("mobilemodel", Utils.getDeviceName())
                        .addFormDataPart("mobileversion", String.valueOf(Utils.getAndroidVersion())).build();

                // The token is sent both in the header and in the form body.
                Request request = new Request.Builder().addHeader("token", almacen.getToken()).post(body).url(finalurl).build();

                cliente.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // Callbacks run on OkHttp's thread, so the dialog is posted to the
                        // activity's UI thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // A successful rating gives no feedback; only failures are handled.
                        if (!response.isSuccessful())
                        {
                            // The error body must equal the session-expired resource text exactly;
                            // any other body, even one with extra whitespace, shows the generic
                            // error dialog.
                            String strbody = response.body().string();

                            if (strbody.equals(activity.getString(R.string.sessionexpired)))
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogLogin(activity, activity);
                                    }
                                });
                            }
                            else
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        // The literal "null", in any letter case, shows an empty description.
        if (!agenda.getDescription().equalsIgnoreCase("null"))
            holder.subTitle.setText(agenda.getDescription());
        else
            holder.subTitle.setText("");
        holder.location.setText(agenda.getLocationName());
        // A location id of 0 means there is no location detail, so the listener a reused row may
        // hold is removed and the name stays plain text.
        if (agenda.getLocationId() != 0)
        {
            holder.location.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, LocationDetailActivity.class);
                    // LocationDetailActivity receives the id under the key "locationId".
                    intent.putExtra("locationId", agenda.getLocationId());
                    activity.startActivity(intent);
                }
            });
        }
        else
            holder.location.setOnClickListener(null);

        holder.rView.setHasFixedSize(true);
        LinearLayoutManager lManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.rView.setLayoutManager(lManager);

        // Each session row holds its own nested list, containing the single speaker built by
        // getSpeakersList.
        final SpeakersAdapter adapter = new SpeakersAdapter(getSpeakersList(agenda), activity, almacen);
        holder.rView.setAdapter(adapter);

        holder.askButton.setBackgroundColor(Color.parseColor(almacen.getColor()));
        holder.askButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The agenda id is captured at bind time, so the question goes to the session that
                // was shown when the button was tapped.
                ShowDialog(agenda.getId());
            }
        });

        // The ask button is hidden when questions are off for the session, or when they are on but
        // showButton is false; only when both flags are true is it shown.
        if (!agenda.isQuestions())
        {
            // Binding already runs on the main thread, so runOnUiThread executes this immediately.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    holder.askButton.setVisibility(View.GONE);
                }
            });
        }
        else
        {
            if (!agenda.isShowButton())
                holder.askButton.setVisibility(View.GONE);
            else
                holder.askButton.setVisibility(View.VISIBLE);
        }

        // The stars are hidden when the session does not allow rating.
        if (!agenda.isShowStars())
            holder.ratingBar.setVisibility(View.GONE);
        else
            holder.ratingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new question dialog on each call; back presses and outside taps cannot close it,
     * only its two buttons.
     */
    private void ShowDialog(final int aid)
    {
        final Dialog customDialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.ask_question_layout);

        Button okButton = customDialog.findViewById(R.id.okbutton);
        Button cancelButton = customDialog.findViewById(R.id.cancelbutton);
        final EditText question = customDialog.findViewById(R.id.question);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is closed before sending, so the form cannot be submitted twice while
                // the request is pending; the typed text is still read from the EditText
                // afterwards.
                customDialog.dismiss();

                HttpUrl url = HttpUrl.parse(activity.getString(R.string.sendquestionurl));
                url = url.newBuilder().build();
                String finalurl = url.toString();

                // The question is sent as typed, even if empty; the form holds only the session id
                // and the text, and the token goes in the header.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("aid", String.valueOf(aid))
                        .addFormDataPart("question", question.getText().toString()).build();

                Request request = new Request.Builder().addHeader("token", almacen.getToken()).post(body).url(finalurl).build();

                cliente.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        if (response.isSuccessful())
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A long toast confirms delivery; this is the only success
                                    // feedback the adapter gives.
                                    Toast.makeText(activity, activity.getString(R.string.questionsent), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else
                        {
                            String strbody = response.body().string();

                            if (strbody.equals(activity.getString(R.string.sessionexpired)))
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogLogin(activity, activity);
                                    }
                                });
                            }
                            else
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Utils.ShowAlertDialogClose(activity.getString(R.string.errorinrequest), activity, activity);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Wraps the agenda's flat speaker fields into a one-element list for SpeakersAdapter.
     */
    private ArrayList<SpeakerItem> getSpeakersList(Agenda agenda)
    {
        ArrayList<SpeakerItem> speakers = new ArrayList<SpeakerItem>();
        SpeakerItem speaker = new SpeakerItem();

        speaker.setName(agenda.getSpeakersName());
        speaker.setSubTitle(agenda.getSpeakersCompany());
        speaker.setImageUrl(agenda.getSpeakersImage());
        // getSpeakersId() must be an integer string; null, "null" or empty text throws
        // NumberFormatException.
        speaker.setId(Integer.parseInt(agenda.getSpeakersId()));

        speakers.add(speaker);

        return speakers;
    }

    @Override
    public int getItemCount()
    {
        return datos.size();
    }

    /**
     * Extracts the clock time from a timestamp: a value ending in " 09:07:30.000000" gives
     * "09:07". On ParseException it prints the stack trace and returns an empty string, so the
     * time view shows nothing.
     */
    private String obtenerHora(String dateTime)
    {
        // A new formatter per call; SimpleDateFormat keeps mutable parse state, so it is not
        // shared. The pattern ends at the seconds: parse ignores the six-digit fraction after them,
        // which a millisecond field would read as up to 999999 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar hoy = GregorianCalendar.getInstance();

        String horaminuto = "";

        try
        {
            hoy.setTime(format.parse(dateTime));

            // HOUR_OF_DAY is the 24-hour clock, 0 to 23.
            horaminuto = hourMinuteZero(hoy.get(Calendar.HOUR_OF_DAY), hoy.get(Calendar.MINUTE));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return horaminuto;
    }

    /**
     * Zero-pads each part to two digits: (9, 5) gives "09:05" and (14, 30) gives "14:30"; values
     * of 10 or more are printed as they are.
     */
    public static String hourMinuteZero(int hour, int minute)
    {
        String h = hour >= 10 ? (Integer.toString(hour)) : (String.format("0%s", Integer.toString(hour)));
        String m = minute >= 10 ? (Integer.toString(minute)) : (String.format("0%s", Integer.toString(minute)));

        return String.format("%s:%s", h, m);
    }
}
