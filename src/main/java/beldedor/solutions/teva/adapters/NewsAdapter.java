/*
 * Binds NewsModel items into cards that show a Picasso-loaded image, a title, a date and justified
 * content text. Tapping a card opens its URL with an ACTION_VIEW intent through the stored
 * context. The intent is skipped when the URL is null or is the literal string "null".
 */
package beldedor.solutions.teva.adapters;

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
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.NewsModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private ArrayList<NewsModel> datos;
    private Context ctx;
    private Almacen almacen;

    public NewsAdapter(ArrayList<NewsModel> datos, Context ctx, Almacen almacen){
        this.datos = datos;
        this.ctx = ctx;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The image field is parsed as a URI and loaded by Picasso; the date is shown exactly as
        // the model's string.
        Uri uri = Uri.parse(datos.get(position).getImage());
        Picasso.get().load(uri).into(holder.imageView);

        holder.title.setText(datos.get(position).getTitle());
        holder.date.setText(datos.get(position).getDate());
        holder.content.setText(datos.get(position).getContent());

        // The listener captures the position at bind time and reads the list again on tap.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a real null and the text "null" are rejected, compared case-insensitively,
                // so "NULL" is skipped too. Any other string is parsed and launched.
                if (datos.get(position).getUrl() != null && !datos.get(position).getUrl().equalsIgnoreCase("null")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(datos.get(position).getUrl()));
                    ctx.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Holds the views of news_item_layout; content is a JustifiedTextView, and cv is the card that
     * receives taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView title;
        private JustifiedTextView content;
        private TextView date;
        private CardView cv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            cv = itemView.findViewById(R.id.cardview);
        }
    }
}
