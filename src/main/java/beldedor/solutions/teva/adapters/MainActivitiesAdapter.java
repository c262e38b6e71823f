/*
 * Lists activity cards, each with an image from ActivityModel, and on tap opens a screen chosen by
 * the item's type, passing the item's cId as the "cid" extra. Types are matched
 * case-insensitively. "Gincana" opens the agenda screen. "Questions" opens the questions screen,
 * or the statistics screen when isUserAPM is set. Both "Treasure Quest" and "Areality" open
 * ARActivity. A tap on any other type does nothing.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.ARActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesAgendaActivity;
import beldedor.solutions.teva.activities.modules.ActivitiesQuestionsActivity;
import beldedor.solutions.teva.activities.modules.StatisticsActivity;
import beldedor.solutions.teva.model.ActivityModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class MainActivitiesAdapter extends RecyclerView.Adapter<MainActivitiesAdapter.ViewHolder> {

    private ArrayList<ActivityModel> activities;
    private Context ctx;
    private Activity activity;
    /**
     * Set once per adapter, not per item, so it switches the "Questions" target for every card at
     * once.
     */
    private boolean isUserAPM;
    private Almacen almacen;

    public MainActivitiesAdapter(ArrayList<ActivityModel> activities, Context ctx, Activity activity, boolean isUserAPM, Almacen almacen){
        this.activities = activities;
        this.ctx = ctx;
        this.activity = activity;
        this.isUserAPM = isUserAPM;
        this.almacen = almacen;
    }

    /**
     * Holds the image, the two text views and the clickable card of activities_main_item_layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imagen;
        private TextView nombre;
        private TextView type;
        private CardView cv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imagen = itemView.findViewById(R.id.image);
            nombre = itemView.findViewById(R.id.name);
            type = itemView.findViewById(R.id.type);
            cv = itemView.findViewById(R.id.cv);
        }
    }

    @NonNull
    @Override
    public MainActivitiesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_main_item_layout, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MainActivitiesAdapter.ViewHolder holder, final int position) {
        // The image field is parsed as a URI and loaded by Picasso into the card.
        Uri uri = Uri.parse(activities.get(position).getImage());
        Picasso.get().load(uri).into(holder.imagen);

        // The listener captures the position at bind time and reads the list again on each tap.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                // getType is read again for each comparison, so a null type throws when the card
                // is tapped. The first match wins, and a type that matches none of the four starts
                // nothing.
                if (activities.get(position).getType().equalsIgnoreCase("Gincana")){
                    intent = new Intent(activity, ActivitiesAgendaActivity.class);
                    intent.putExtra("cid", activities.get(position).getcId());
                    activity.startActivity(intent);
                } else if (activities.get(position).getType().equalsIgnoreCase("Questions")){
                    // For "Questions", isUserAPM alone decides the screen: false opens the
                    // questions screen, true opens statistics. Both get the same cid.
                    if (!isUserAPM) {
                        intent = new Intent(activity, ActivitiesQuestionsActivity.class);
                        intent.putExtra("cid", activities.get(position).getcId());
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(activity, StatisticsActivity.class);
                        intent.putExtra("cid", activities.get(position).getcId());
                        activity.startActivity(intent);
                    }
                } else if (activities.get(position).getType().equalsIgnoreCase("Treasure Quest")){
                    // The intent carries only cid, so "Treasure Quest" and "Areality" reach
                    // ARActivity in the same way.
                    intent = new Intent(activity, ARActivity.class);
                    intent.putExtra("cid", activities.get(position).getcId());
                    activity.startActivity(intent);
                } else if (activities.get(position).getType().equalsIgnoreCase("Areality")){
                    intent = new Intent(activity, ARActivity.class);
                    intent.putExtra("cid", activities.get(position).getcId());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }
}
