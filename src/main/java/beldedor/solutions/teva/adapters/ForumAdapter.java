/*
 * Lists forum topics, each row showing the topic in the event colour and its speaker. Tapping a
 * row opens the questions screen for that topic, passing its id and title as extras. The list is
 * used as given and never changed here.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.QuestionsActivity;
import beldedor.solutions.teva.model.TopicModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Forum topics with their speaker; a tap opens the topic's questions.
 */
public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ViewHolder> {

    private ArrayList<TopicModel> topics;
    private Context ctx;
    private Activity activity;
    private Almacen almacen;

    /**
     * The argument order is topics, context, activity, Almacen. This differs from the other
     * adapters, which take Almacen before the Activity.
     */
    public ForumAdapter(ArrayList<TopicModel> topics, Context ctx, Activity activity, Almacen almacen) {
        this.topics = topics;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TopicModel topic = topics.get(position);
        holder.topic.setText(topic.getTopic());
        // The colour is parsed on every bind, so a string Color.parseColor cannot read throws here
        // while scrolling.
        holder.topic.setTextColor(Color.parseColor(almacen.getColor()));
        holder.speaker.setText(topic.getSpeaker());
        // The listener is set per bind, and the final topic fixes which topic a reused holder
        // opens.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QuestionsActivity reads "tid" and "title" (which must not be null).
                Intent intent = new Intent(activity, QuestionsActivity.class);
                intent.putExtra("tid", topic.getId());
                intent.putExtra("title", topic.getTopic());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;
        private TextView topic;
        private TextView speaker;

        /**
         * Views are looked up once per inflated row, so binding only sets text, colour and the
         * listener.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            topic = itemView.findViewById(R.id.topic);
            speaker = itemView.findViewById(R.id.speaker);
        }
    }
}
