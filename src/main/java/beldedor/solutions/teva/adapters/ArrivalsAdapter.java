/*
 * Shows a list of ArrivalModel entries in a RecyclerView, one row per entry with its terminal text
 * and a transport icon tinted with the event colour held by almacen. onCreateViewHolder inflates
 * arrival_item_layout into a ViewHolder, onBindViewHolder fills that holder from the list entry at
 * the given position, and a tap on a row hands its current position to the listener set through
 * setOnItemClickListener. The list is stored as given, not copied, so item count and binding
 * always read its current contents.
 */
package beldedor.solutions.teva.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.ArrivalModel;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class ArrivalsAdapter extends RecyclerView.Adapter<ArrivalsAdapter.ViewHolder>{

    private ArrayList<ArrivalModel> arrivals;
    private Context ctx;
    private Almacen almacen;

    /**
     * Stays null until setOnItemClickListener is called, and row taps do nothing while it is null;
     * each call replaces the previous listener.
     */
    private onRecyclerViewItemClickListener mItemClickListener;

    public void setOnItemClickListener(onRecyclerViewItemClickListener listener){
        this.mItemClickListener = listener;
    }

    /**
     * ctx supplies the resources and theme used to load and tint the icons on every bind.
     */
    public ArrivalsAdapter(ArrayList<ArrivalModel> arrivals, Context ctx, Almacen almacen){
        this.arrivals = arrivals;
        this.ctx = ctx;
        this.almacen = almacen;
    }

    @NonNull
    @Override
    public ArrivalsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arrival_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.terminal.setText(arrivals.get(position).getTerminal());
        // The icon is picked by an exact, case-sensitive match on the type string, so "air" or
        // "Ship" match no case and the ImageView keeps whatever icon a recycled row last showed; a
        // null type makes the switch throw NullPointerException.
        switch (arrivals.get(position).getType()) {
            case "Air" :
                Drawable flightIcon = ctx.getResources().getDrawable(R.drawable.vuelo, ctx.getTheme());
                // Color.parseColor throws IllegalArgumentException if the event colour is not a
                // valid colour string such as "#RRGGBB". MULTIPLY multiplies each icon pixel by
                // that colour, so white parts take the event colour and black parts stay black.
                flightIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                holder.image.setImageDrawable(flightIcon);
                break;
            case "Train" :
                Drawable trainIcon = ctx.getResources().getDrawable(R.drawable.trenllegada, ctx.getTheme());
                trainIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                holder.image.setImageDrawable(trainIcon);
                break;
            case "Bus" :
                Drawable busIcon = ctx.getResources().getDrawable(R.drawable.busentrada, ctx.getTheme());
                busIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                holder.image.setImageDrawable(busIcon);
                break;
            case "Cab" :
                Drawable cabIcon = ctx.getResources().getDrawable(R.drawable.cochellegada, ctx.getTheme());
                cabIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                holder.image.setImageDrawable(cabIcon);
                break;
            case "" :
                Drawable infoIcon = ctx.getResources().getDrawable(R.drawable.info, ctx.getTheme());
                infoIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));
                holder.image.setImageDrawable(infoIcon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return arrivals.size();
    }

    /**
     * Clase interna VIewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        //Componentes

        private ImageView image;
        private TextView terminal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            terminal = itemView.findViewById(R.id.terminal);
            // The holder registers itself as the row's click handler, so every tap on the row goes
            // through onClick below.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
                // getAdapterPosition gives the row's position at the moment of the tap, which can
                // differ from the position it was bound at after items are inserted or removed. It
                // is NO_POSITION (-1) while the row has no position, and that value is passed on
                // unchanged.
                if (mItemClickListener != null){
                    mItemClickListener.onItemClickListener(view,getAdapterPosition());
                }
        }
    }

    /**
     * Interface para gestionar el setOnItemClickListener
     */
    public interface onRecyclerViewItemClickListener{
        /**
         * Receives the tapped row view and its adapter position.
         */
        void onItemClickListener(View view, int position);
    }
}
