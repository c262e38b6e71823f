/*
 * Binds VideoModel items to RecyclerView rows that show a thumbnail, a title, a text and a date
 * formatted for the chosen language. A tap on a row is routed by the item's type: online videos
 * open as a web link, while files and streams go to VideoActivity with the type, url and
 * description as extras.
 */
package beldedor.solutions.teva.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.VideoActivity;
import beldedor.solutions.teva.activities.modules.VideoListActivity;
import beldedor.solutions.teva.model.VideoModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder> {

    private ArrayList<VideoModel> datos;
    private Context ctx;
    private Almacen almacen;
    private VideoListActivity activity;

    public VideosAdapter(ArrayList<VideoModel> datos, Context ctx, Almacen almacen, VideoListActivity activity) {
        this.datos = datos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view is inflated against the parent without being attached, so the RecyclerView adds
        // it itself and its layout parameters come from the parent.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_layout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Uri uri = Uri.parse(datos.get(position).getThumbnail());
        // Picasso loads the image asynchronously, replacing any earlier request for the same
        // recycled ImageView.
        Picasso.get().load(uri).into(viewHolder.thumbnail);
        viewHolder.text.setText(datos.get(position).getText());
        viewHolder.title.setText(datos.get(position).getTitle());
        // The raw date string is formatted by Utils.parseDate according to the language chosen in
        // Almacen.
        viewHolder.date.setText(Utils.parseDate(almacen.getChosenLang(), datos.get(position).getDate()));

        viewHolder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the bind-time position, so it must be rebound whenever
                // items move. Types not listed here do nothing when tapped, and a null type throws
                // NullPointerException.
                switch (datos.get(position).getType()) {
                    case "VideoOnline":
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(datos.get(position).getUrl()));
                        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Prefer Chrome, fall back to any app that can open the link
                        intent.setPackage("com.android.chrome");
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Clearing the package makes the intent implicit again, so the system
                            // can pick any app that handles the link.
                            intent.setPackage(null);
                            activity.startActivity(intent);
                        }
                        break;
                    case "File":
                        // File and Streaming send identical extras, so VideoActivity can tell them
                        // apart only by the "type" extra.
                        Intent fileIntent = new Intent(activity, VideoActivity.class);
                        fileIntent.putExtra("type", datos.get(position).getType());
                        fileIntent.putExtra("url", datos.get(position).getUrl());
                        fileIntent.putExtra("desc", datos.get(position).getText());
                        activity.startActivity(fileIntent);
                        break;
                    case "Streaming":
                        Intent streamingIntent = new Intent(activity, VideoActivity.class);
                        streamingIntent.putExtra("type", datos.get(position).getType());
                        streamingIntent.putExtra("url", datos.get(position).getUrl());
                        streamingIntent.putExtra("desc", datos.get(position).getText());
                        activity.startActivity(streamingIntent);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return datos != null ? datos.size() : 0;
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only has to set
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView text, title;
        private TextView date;
        private RelativeLayout rl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            text = itemView.findViewById(R.id.text);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            rl = itemView.findViewById(R.id.rl);
        }
    }
}
