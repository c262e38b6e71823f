/*
 * Shows each PatrocinadoresModel entry as an image card in a RecyclerView and opens
 * PatrocinadoresDetailActivity for a tapped card. The image is loaded with Picasso on bind. The
 * click listener copies the entry's name, image, url and description into the intent extras. A
 * flag in the shared Almacen keeps repeated taps from opening more than one detail screen.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.PatrocinadoresActivity;
import beldedor.solutions.teva.activities.modules.PatrocinadoresDetailActivity;
import beldedor.solutions.teva.model.PatrocinadoresModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class PatrocinadoresAdapter extends RecyclerView.Adapter<PatrocinadoresAdapter.ViewHolder> {
    private ArrayList<PatrocinadoresModel> datos;
    private Context ctx;
    private Almacen almacen;
    /**
     * Starts the detail activity, while ctx is used to build the intent.
     */
    private PatrocinadoresActivity activity;

    public PatrocinadoresAdapter(ArrayList<PatrocinadoresModel> datos, Context ctx,
                                 Almacen almacen, PatrocinadoresActivity activity) {
        this.datos = datos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public PatrocinadoresAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.patrocinadores_item_layout, parent, false);

        return new PatrocinadoresAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PatrocinadoresAdapter.ViewHolder holder,
                                 final int position) {
        Uri uri = Uri.parse(datos.get(position).getImage());
        // Picasso loads asynchronously and cancels a load still pending for the same ImageView
        // when a recycled holder is bound again.
        Picasso.get().load(uri).into(holder.imagen);
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set to true before the activity starts, so further taps do nothing
                // until other code clears it; this adapter never clears it.
                if(!almacen.isPatrocinadoresItemClicked()){
                    almacen.setPatrocinadoresItemClicked(true);
                    Intent i=new Intent(ctx, PatrocinadoresDetailActivity.class);
                    // Values are read from the list when the tap happens, using the bind-time
                    // position, not when the listener was created.
                    i.putExtra("name",datos.get(position).getName());
                    i.putExtra("imagen",datos.get(position).getImage());
                    i.putExtra("url",datos.get(position).getUrl());
                    i.putExtra("desc",datos.get(position).getDescripcion());
                    activity.startActivity(i);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    /**
     * Holds the row's image and the CardView that receives the clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private CardView cv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imagen = itemView.findViewById(R.id.imagen);
            cv = itemView.findViewById(R.id.cv);
        }
    }
}
