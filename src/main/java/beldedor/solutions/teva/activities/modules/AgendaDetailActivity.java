/*
 * Shows the agenda entries for one day, passed as the "fecha" extra, in a vertical list. The
 * toolbar uses the app's colour and shows that day as its title. onCreate reads the extra and
 * filters the application's stored agenda through getAgendaDelDia. It then sets up the toolbar and
 * back arrow, and populateLayout attaches an AgendaAdapter last.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.AgendaAdapter;
import beldedor.solutions.teva.model.Agenda;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

public class AgendaDetailActivity extends AppCompatActivity {
    private String fecha;
    private ArrayList<Agenda> agendaDelDia;
    private Almacen almacen;
    private RecyclerView rView;
    private LinearLayoutManager lManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_detail_layout);
        almacen = (Almacen)getApplication();
        rView = findViewById(R.id.rview);
        fecha = getIntent().getStringExtra("fecha");
        // fecha must be read before this call, because the filter compares each entry's date
        // against it.
        agendaDelDia = getAgendaDelDia(almacen.getDatosAgenda());

        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        final Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo = toolbar.findViewById(R.id.toolbar_title);
        titulo.setTextColor(getColor(R.color.black));
        titulo.setText(fecha);
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgendaDetailActivity.this.finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        populateLayout();
    }

    private void populateLayout() {
        final AgendaAdapter adapter = new AgendaAdapter(agendaDelDia, almacen, this);
        // onCreate already runs on the main thread, so runOnUiThread performs the adapter
        // assignment at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rView.setAdapter(adapter);
            }
        });
    }

    /**
     * Keeps the entries whose date equals fecha, ignoring case, in their stored order. For
     * example, three entries of which two match give a list of those two. An empty source list
     * yields an empty result.
     */
    private ArrayList<Agenda> getAgendaDelDia(ArrayList<Agenda> arrayAgenda) {
        ArrayList<Agenda> thisday = new ArrayList<>();
        String fechaRecibida;
        for(int i=0;i<arrayAgenda.size();i++){
            Log.i("Alex", "comparamos " + fecha + " con " + arrayAgenda.get(i).getDate());
            fechaRecibida = arrayAgenda.get(i).getDate();
            if(fechaRecibida.equalsIgnoreCase(fecha)){
                thisday.add(arrayAgenda.get(i));
            }
        }
        return thisday;
    }
}
