/*
 * The constructor builds the date list once from the agenda it is given, so later edits to that
 * list do not change the cells. Dates are compared as exact strings, so two spellings of the same
 * day would become two cells. A tap passes only the date string; the detail screen finds the
 * sessions itself.
 */
package beldedor.solutions.teva.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.AgendaDetailActivity;
import beldedor.solutions.teva.activities.modules.Agendav2;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * One cell per agenda day (each distinct session date, in list order); a tap opens that day's
 * sessions in AgendaDetailActivity.
 */
public class FechasAdapter extends RecyclerView.Adapter<FechasAdapter.ViewHolder> {

    private ArrayList<String> fechas;
    private Almacen almacen;
    private Agendav2 activity;

    public FechasAdapter(ArrayList<Agenda> agenda, Almacen almacen, Agendav2 activity) {
        this.almacen = almacen;
        this.activity = activity;
        // Example: sessions dated A, B, A, C give the cells A, B, C. contains keeps only the first
        // occurrence of each date.
        fechas = new ArrayList<>();
        for (int i = 0; i < agenda.size(); i++) {
            if (!fechas.contains(agenda.get(i).getDate())) {
                fechas.add(agenda.get(i).getDate());
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fechas_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String fecha = fechas.get(position);
        holder.fecha.setText(fecha);
        // A fresh listener is set on each bind because holders are reused. The final copy ties it
        // to this cell's date.
        holder.fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AgendaDetailActivity filters almacen.getDatosAgenda() by this date.
                Intent intent = new Intent(activity, AgendaDetailActivity.class);
                intent.putExtra("fecha", fecha);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fechas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView fecha;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fecha = itemView.findViewById(R.id.fecha);
            // White text on the stored colour, set once per inflated cell because it is the same
            // for every row.
            fecha.setBackgroundColor(Color.parseColor(almacen.getColor()));
            fecha.setTextColor(activity.getColor(R.color.white));
        }
    }
}
