/*
 * Shows SalasModel entries as tappable rows with a title and a date, and opens each entry's URL in
 * whatever app can handle it. The date is formatted by Utils.parseDateWithTime with almacen's
 * chosen language, and a tap anywhere on the row layout goes through LaunchZoomUrl.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.SalasModel;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

public class SalasAdapter extends RecyclerView.Adapter<SalasAdapter.ViewHolder> {

    private ArrayList<SalasModel> datos;
    private Almacen almacen;
    private Activity activity;

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private TextView date;
        private RelativeLayout rl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            rl = itemView.findViewById(R.id.rl);
        }
    }

    public SalasAdapter(ArrayList<SalasModel> datos, Almacen almacen, Activity activity) {
        this.datos = datos;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salas_rv_item_layout,parent,false);
        return new SalasAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalasAdapter.ViewHolder holder, int position) {

        SalasModel salasModel = datos.get(position);

        holder.title.setText(salasModel.getTitle());
        // The chosen language is read on every bind, so rows bound after a language change use the
        // new language.
        holder.date.setText(Utils.parseDateWithTime(almacen.getChosenLang(),salasModel.getDate()));
        // The listener is replaced on each bind, so a reused row always opens the URL of the entry
        // it currently shows.
        holder.rl.setOnClickListener(view -> {
            LaunchZoomUrl(salasModel.getUrl());
        });
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and starts it only when some installed activity
     * resolves it; otherwise the tap does nothing instead of throwing ActivityNotFoundException.
     */
    private void LaunchZoomUrl(String urlItem){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlItem));
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }
}
