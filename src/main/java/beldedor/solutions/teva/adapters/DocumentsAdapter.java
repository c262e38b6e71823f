/*
 * Binds a list of documents to rows showing title and description. Tapping a row fires an
 * ACTION_VIEW intent with the document's file url, so whichever installed app can open it takes
 * over. The list is used as given and never changed here, so the caller owns it and must notify
 * the adapter after editing it.
 */
package beldedor.solutions.teva.adapters;

import android.app.Activity;
import android.content.Context;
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
import beldedor.solutions.teva.model.Document;
import beldedor.solutions.teva.utils.Almacen;

import java.util.ArrayList;

/**
 * Document rows show the title and description; a tap hands the file url to a viewer.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private ArrayList<Document> documentos;
    private Context ctx;
    private Almacen almacen;
    private Activity activity;

    public DocumentsAdapter(ArrayList<Document> documentos, Context ctx, Almacen almacen, Activity activity) {
        this.documentos = documentos;
        this.ctx = ctx;
        this.almacen = almacen;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Document documento = documentos.get(position);
        holder.titulo.setText(documento.getTitle());
        holder.descripcion.setText(documento.getDesc());
        // The listener is set on every bind because holders are reused. The final local ties it to
        // this row's document, not to whatever the holder shows later.
        holder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does not validate. If no installed app handles the url, startActivity
                // throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(documento.getFile()));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return documentos.size();
    }

    /**
     * The three views are looked up once per inflated row, so binding only sets text and the
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl;
        private TextView titulo;
        private TextView descripcion;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            titulo = itemView.findViewById(R.id.title);
            descripcion = itemView.findViewById(R.id.description);
        }
    }
}
