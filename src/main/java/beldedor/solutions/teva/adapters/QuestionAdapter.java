/*
 * Lists posted questions, each row showing the question text, its user, its date and hour, and a
 * button in the event colour. Tapping the button opens AnswersActivity for that question, passing
 * its id, its text and the adapter's topic as extras, so the next screen knows which question and
 * topic to show.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AnswersActivity;
import beldedor.solutions.teva.model.QuestionModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private ArrayList<QuestionModel> questions;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;
    private String topic;

    public QuestionAdapter(ArrayList<QuestionModel> questions, Context ctx, Almacen almacen, Activity activity, String topic) {
        this.questions = questions;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
        this.topic = topic;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionAdapter.ViewHolder holder, int position) {
        QuestionModel question = questions.get(position);
        holder.question.setText(question.getQuestion());
        String user = question.getUser();
        holder.user.setText(user);
        // Date and hour are joined by three spaces into one label.
        holder.date.setText(question.getDate() + "   " + question.getHour());
        // The holder constructor already applies this colour; setting it again on each bind keeps
        // a reused row in step with the current value of almacen.getEvento().getColor().
        holder.button.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        // The lambda captures this bind's question, so a reused holder's button always opens the
        // question the row currently shows.
        holder.button.setOnClickListener(view -> {
            Intent intent = new Intent(activity, AnswersActivity.class);
            // AnswersActivity receives these values under the keys "id", "question" and "topic".
            intent.putExtra("id",question.getId());
            intent.putExtra("question",question.getQuestion());
            intent.putExtra("topic",topic);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView question;
        private TextView user;
        private TextView date;
        private Button button;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            question = itemView.findViewById(R.id.question);
            user = itemView.findViewById(R.id.user);
            date = itemView.findViewById(R.id.date);
            button = itemView.findViewById(R.id.button);
            button.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        }
    }
}
