/*
 * Shows speakers as rows with a name, an optional subtitle and a round picture, all tinted with
 * almacen's colour. A speaker without an image URL gets a round letter avatar built with
 * TextDrawable; otherwise Glide loads the image with a circle crop. Tapping the name, picture or
 * subtitle calls goToDetail, which opens SpeakerDetailActivity for that speaker's id. A flag held
 * in almacen keeps repeated taps from opening more than one screen.
 */
package beldedor.solutions.teva.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.SpeakerDetailActivity;
import beldedor.solutions.teva.model.SpeakerItem;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class SpeakersAdapter extends RecyclerView.Adapter<SpeakersAdapter.ViewHolder> {

    private ArrayList<SpeakerItem> datos;
    private AgendaDetailActivity activity;
    private Almacen almacen;

    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imagen;
        private TextView name;
        private TextView subTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imagen = itemView.findViewById(R.id.imagen);
            name = itemView.findViewById(R.id.speaker);
            subTitle = itemView.findViewById(R.id.speakersubtitle);
        }
    }

    public SpeakersAdapter(ArrayList<SpeakerItem> datos, AgendaDetailActivity activity, Almacen almacen) {
        this.datos = datos;
        this.activity = activity;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_rv_item_layout,parent,false);
        return new SpeakersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SpeakerItem speaker = datos.get(position);
        // A null name, or the literal text "null", skips the whole bind, so that holder keeps
        // whatever text, image and listeners it had from an earlier bind.
        if(speaker.getName()!=null && !speaker.getName().equals("null")) {
            holder.name.setText(speaker.getName());
            // The same almacen colour is parsed for the name, the subtitle and the letter avatar.
            holder.name.setTextColor(Color.parseColor(almacen.getColor()));
            // A missing subtitle is cleared, so a recycled holder does not show the previous
            // speaker's subtitle.
            if(speaker.getSubTitle() != null && !speaker.getSubTitle().equalsIgnoreCase("null")) {
                holder.subTitle.setText(speaker.getSubTitle());
                holder.subTitle.setTextColor(Color.parseColor(almacen.getColor()));
            }else{
                holder.subTitle.setText("");
            }
            // Both null and the literal text "null" count as having no image.
            if(speaker.getImageUrl() == null || speaker.getImageUrl().equals("null")) {
                // No picture: show the first letter of the name instead (none for an empty name)
                String letra = speaker.getName().substring(0, Math.min(1, speaker.getName().length()));
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(letra, Color.parseColor(almacen.getColor()));
                holder.imagen.setImageDrawable(drawable);
            }else{
                Uri uri = Uri.parse(speaker.getImageUrl());
                // onBindViewHolder already runs on the UI thread, and runOnUiThread runs its
                // action at once when called there, so the load starts during the bind.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // CircleCrop crops the loaded bitmap to a circle, matching the round
                        // letter avatar.
                        Glide.with(activity).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.imagen);
                    }
                });
            }
            holder.name.setOnClickListener(view -> {
                goToDetail(speaker.getId());
            });
            holder.imagen.setOnClickListener(view -> {
                goToDetail(speaker.getId());
            });
            holder.subTitle.setOnClickListener(view -> {
                goToDetail(speaker.getId());
            });
        }
    }



    private void goToDetail(int id){
        // The flag is set before the activity starts, so further taps, on this row or any other,
        // do nothing while it stays true.
        if(!almacen.isSpeakerItemClicked()) {
            almacen.setSpeakerItemClicked(true);
            Intent intent = new Intent(activity, SpeakerDetailActivity.class);
            // SpeakerDetailActivity receives the id under the key "idSpeaker".
            intent.putExtra("idSpeaker", id);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }
}
