/*
 * Shows answers as list rows with an avatar, user name, answer text, date and hour, and gives rows
 * flagged as marked the moderator color. The avatar is the user's image, loaded by Glide and
 * cropped to a circle. When there is no image, it is a round drawable showing the first letter of
 * the user name.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.AnswerModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.ViewHolder>
{
    private ArrayList<AnswerModel> answers;
    private Activity activity;
    /**
     * Context used for color lookups; activity is used as Glide's lifecycle owner.
     */
    private Context ctx;
    private Almacen almacen;

    public AnswersAdapter(ArrayList<AnswerModel> answers, Context ctx, Activity activity, Almacen almacen)
    {
        this.answers = answers;
        this.ctx = ctx;
        this.activity = activity;
        this.almacen = almacen;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView image;
        private TextView user;
        private TextView answer;
        private TextView date;
        private TextView hour;
        private RelativeLayout cvrl;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            user = itemView.findViewById(R.id.name);
            answer = itemView.findViewById(R.id.answertext);
            date = itemView.findViewById(R.id.date);
            hour = itemView.findViewById(R.id.hour);
            cvrl = itemView.findViewById(R.id.cvrl);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.answer_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final AnswerModel answer = answers.get(position);

        // A missing image is either a Java null or the text "null" in any letter case; both fall
        // back to the letter avatar.
        if (answer.getImagen() != null)
        {
            if (!answer.getImagen().toLowerCase().equals("null"))
            {
                Uri myUri = Uri.parse(answer.getImagen());

                // Glide ties the load to the activity's lifecycle and draws the image into the
                // row's ImageView with a circular crop.
                Glide.with(activity).load(myUri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.image);
            }
            else
            {
                // Takes the first character of the user name, so "admin" gives "a"; getUser() must
                // not be empty here, because substring(0, 1) throws on an empty string.
                String letter = answer.getUser().substring(0, 1);
                // The letter is drawn on a round background in the app's backcolor, after any image
                // load still pending for the reused row is cancelled.
                TextDrawable drawable = TextDrawable.builder().buildRound(letter, ctx.getColor(R.color.backcolor));
                Glide.with(activity).clear(holder.image);
                holder.image.setImageDrawable(drawable);
            }
        }
        else
        {
            String letter = answer.getUser().substring(0, 1);
            TextDrawable drawable = TextDrawable.builder().buildRound(letter, ctx.getColor(R.color.backcolor));
            Glide.with(activity).clear(holder.image);
            holder.image.setImageDrawable(drawable);
        }

        holder.user.setText(answer.getUser());
        holder.answer.setText(answer.getAnswer());
        holder.date.setText(answer.getDate());
        // Date and hour are shown exactly as the model holds them, with no parsing or formatting.
        holder.hour.setText(answer.getHour());

        // Marked answers get the moderator color; other rows get the layout's empty background back,
        // which a reused row may have lost.
        if (answer.isMarked())
            holder.cvrl.setBackgroundColor(ctx.getColor(R.color.moderatorcolor));
        else
            holder.cvrl.setBackground(null);
    }

    @Override
    public int getItemCount()
    {
        return answers.size();
    }
}
