/*
 * Shows the valid events held by the application-wide Almacen as a vertical list of images.
 * Tapping an event, or having exactly one valid event, starts EventActivity with that event's id
 * in the "idEvento" int extra and then finishes this list. A tap first stores the event's colours
 * on Almacen and tints the back and forward arrow drawables with its background colour. Without
 * internet a dialog is shown instead, and the options menu's exit item opens MainActivity.
 */
package beldedor.solutions.teva.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Evento;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.util.ArrayList;

public class EventListActivity extends AppCompatActivity {

    private Almacen almacen;
    private ArrayList<Evento> eventos;
    private EventListActivity.MyRecyclerViewAdapter rvAdapter;
    private LinearLayoutManager lManager;
    private RecyclerView rView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enlaza con el layout.
        setContentView(R.layout.event_list_layout);
        setTitle(getString(R.string.selectevent));
        rView = findViewById(R.id.recyclerview);
        // Item changes never resize the list itself, so RecyclerView can skip a full relayout when
        // items change.
        rView.setHasFixedSize(true);

        // Recupera los eventos a mostrar
        almacen = (Almacen)getApplication();
        // The cast above requires the application class to be Almacen, or it throws
        // ClassCastException. The adapter below keeps this same list reference.
        eventos = almacen.getEventosValidos();

        // Disposicion vertical de la lista
        lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // Creacion del adapter
        rvAdapter = new EventListActivity.MyRecyclerViewAdapter(eventos);
        // The list is set up before the single-event check, so it is still there when that check
        // does not start EventActivity.
        rView.setAdapter(rvAdapter);

        // Carga directa de la actividad principal con el evento si solo hay un evento válido
        if (eventos.size()==1){
            // With zero or several events the list stays on screen. With exactly one, it is opened
            // directly only when online; otherwise the no-internet dialog is shown over the list.
            if (Utils.isInternetAvailable(this)) {

                // Recupera los datos del evento
                int idEvento = eventos.get(0).getId();

                // Arranca la actividad del evento
                Intent intent = new Intent(this, EventActivity.class);
                Bundle b = new Bundle();
                b.putInt("idEvento", idEvento);
                intent.putExtras(b);
                startActivity(intent);
                // Finishing removes the list from the back stack, so going back from EventActivity
                // does not return here. onCreate still runs to the end after this call.
                finish();
            } else {
                Utils.ShowAlertDialogClose(getString(R.string.nointernet), this, this);
            }
        }

        // Barra de herramientas
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.selectevent));
        // getSupportActionBar returns non-null only after a toolbar has been set here.
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own TextView already shows it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.backcolor)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_exit) {
            // This activity is not finished, so it stays beneath MainActivity on the back stack.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<EventListActivity.MyRecyclerViewAdapter.EventosViewHolder> {

        private ArrayList<Evento> eventos;

        public MyRecyclerViewAdapter(ArrayList<Evento> eventos) {
            this.eventos = eventos;
        }

        @NonNull
        @Override
        public EventListActivity.MyRecyclerViewAdapter.EventosViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_recyclerview_item, parent, false);
            return new EventListActivity.MyRecyclerViewAdapter.EventosViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EventosViewHolder holder, int position) {
            // Position indexes directly into the list given to the constructor.
            holder.bindEvento(eventos.get(position));
        }

        @Override
        public int getItemCount() {
            return eventos.size();
        }

        public class EventosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private Evento evento;
            private ImageView imagen;

            /**
             * Holders are recycled, so a tap acts on whichever event bindEvento last stored, not
             * on the event the holder was created for.
             */
            private EventosViewHolder(@NonNull View itemView) {
                super(itemView);
                imagen = itemView.findViewById(R.id.imagen);
                itemView.setOnClickListener(this);
            }

            private void bindEvento(Evento evento) {
                this.evento = evento;
                Uri uri = Uri.parse(evento.getImageRoute());
                // Picasso loads the image asynchronously. A new load into the same ImageView
                // replaces the earlier request for it.
                Picasso.get().load(uri).into(imagen);
            }

            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not when the list was built.
                if (Utils.isInternetAvailable(EventListActivity.this)) {
                    int idEvento = evento.getId();

                    // Colores
                    almacen.setBgColor(evento.getBgColor());
                    almacen.setColor(evento.getColor());
                    // Color.parseColor throws IllegalArgumentException on a string such as "red1"
                    // and accepts forms such as "#FF0000". MULTIPLY tinting with "#FF0000" keeps
                    // only the red channel of the arrow pixels.
                    getDrawable(R.drawable.atras).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
                    getDrawable(R.drawable.adelante).setColorFilter(Color.parseColor(almacen.getBgColor()), PorterDuff.Mode.MULTIPLY);
                    Intent intent = new Intent(EventListActivity.this, EventActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("idEvento", idEvento);
                    intent.putExtras(b);
                    startActivity(intent);
                    // As in the single-event path, the list is closed once EventActivity has been
                    // started.
                    finish();
                } else {
                    Utils.ShowAlertDialogClose(getString(R.string.nointernet), EventListActivity.this, EventListActivity.this);
                }
            }
        }
    }
}
