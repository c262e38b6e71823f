/*
 * Binds PistasModel entries into rows that show a title, a category, and either an image or a
 * looping video, chosen by the file extension in the entry's media URL. Each bind also builds a
 * centered white category label and places it below whichever media view is shown. The new label
 * replaces the one an earlier bind put into the same recycled row. Tapping a video opens
 * FullScreenVideoActivity with the media URL under "url".
 */
package beldedor.solutions.teva.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.FullScreenVideoActivity;
import beldedor.solutions.teva.model.PistasModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class PistasAdapter extends RecyclerView.Adapter<PistasAdapter.ViewHolder> {


    private ArrayList<PistasModel> datos;
    private Almacen almacen;
    /**
     * Used to build each label, for Glide loads and to start the full-screen video activity.
     */
    private Context context;


    public PistasAdapter(@NonNull Context context, ArrayList<PistasModel> datos, Almacen almacen) {

        this.datos = datos;
        this.almacen = almacen;
        this.context = context;

    }


    @NonNull
    @Override
    public PistasAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int position) {

        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.pistas_component_layout,
                parent, false);
        return new PistasAdapter.ViewHolder(itemview);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // A new TextView is built and added to the row on every bind; because holders are
        // recycled, the label an earlier bind added is removed first.
        final TextView textView = new TextView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams.setMargins takes raw pixels, so these margins are 10 px, not 10 dp.
        lp.setMargins(10, 10, 10, 10);

        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        textView.setText(datos.get(position).getCategoria());


        textView.setTextColor(Color.WHITE);

        // Matching uses contains, so the extension may sit anywhere in the URL: "a.jpg?size=2"
        // counts as an image. Image extensions are tested before .mp4, so "x.gif.mp4" is also
        // shown as an image.
        if (datos.get(position).getImagen().contains(".png") || datos.get(position).getImagen().contains(".jpeg")
                || datos.get(position).getImagen().contains(".jpg") || datos.get(position).getImagen().contains(".gif")

        ) {

            holder.imagen.setVisibility(View.VISIBLE);


            Glide.with(context).load(Uri.parse(datos.get(position).getImagen()))
                    .into(holder.imagen);

            holder.dummy.setVisibility(View.GONE);
            // The label is anchored below the image. When the URL has neither an image extension
            // nor .mp4, no BELOW rule is added and the label sits centered at the top of the row.
            lp.addRule(RelativeLayout.BELOW, holder.imagen.getId());

        } else if (datos.get(position).getImagen().contains(".mp4")) {

            holder.imagen.setVisibility(View.GONE);
            // The dummy layout is shown in place of the image, and the label is placed under it.
            holder.dummy.setVisibility(View.VISIBLE);


            lp.addRule(RelativeLayout.BELOW, holder.dummy.getId());
            holder.videoView.setVideoURI(Uri.parse(datos.get(position).getImagen()));
            holder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Marcos", "Click");
                    Intent i = new Intent(context, FullScreenVideoActivity.class);
                    i.putExtra("url", datos.get(position).getImagen());
                    context.startActivity(i);
                }
            });
            holder.videoView.requestFocus();

            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // Once the video is prepared, seeking to 0 shows its first frame, and looping
                    // makes playback restart at the end once it is started.
                    holder.videoView.seekTo(0);
                    mediaPlayer.setLooping(true);
                }

            });
        }


        holder.title.setText(datos.get(position).getTitulo());
        holder.rl.removeView(holder.label);
        // The new label is remembered so the next bind of this holder can remove it.
        holder.label = textView;
        holder.rl.addView(textView, lp);


        // The category also goes into the row's fixed date view, in addition to the added label.
        holder.category.setText(datos.get(position).getCategoria());


    }

    @Override
    public int getItemCount() {
        return datos.size();
    }


    /**
     * Finds the row's views once; label starts null and is set by the first bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView title;
        private TextView category;
        private VideoView videoView;
        private RelativeLayout dummy;

        private RelativeLayout rl;
        private TextView label;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.sender);
            // category is bound to the view with id date, and title to the view with id sender.
            category = itemView.findViewById(R.id.date);
            videoView = itemView.findViewById(R.id.videoview);
            dummy = itemView.findViewById(R.id.dummy);
            rl = itemView.findViewById(R.id.rl);
        }
    }
}
