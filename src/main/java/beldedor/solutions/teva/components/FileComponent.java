/*
 * Builds one document row from a Document and colours it with the event colour held by Almacen.
 * The title and extension are set once, in the constructor. The click listener keeps the same
 * Document and opens its file url with an ACTION_VIEW intent, started from the given Activity.
 */
package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.Document;
import beldedor.solutions.teva.utils.Almacen;

/**
 * One of a speaker's documents: its title and extension; a tap hands the file url to a viewer.
 */
public class FileComponent extends RelativeLayout {
    private Context ctx;
    private TextView titulo, extension;
    private Document document;
    private Activity activity;
    private Almacen almacen;

    /**
     * All views are filled here, so the document needs its title, extension and file set before
     * the row is built.
     */
    public FileComponent(Context context, Document document, Activity activity, Almacen almacen) {
        super(context);
        this.ctx = context;
        this.document = document;
        this.activity = activity;
        this.almacen = almacen;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.file_component_layout, this, true);
        titulo = findViewById(R.id.title);
        extension = findViewById(R.id.extension);
        titulo.setText(document.getTitle());
        // The extension arrives with its leading dot, e.g. ".pdf".
        extension.setText(document.getExtension());
        extension.setTextColor(ctx.getColor(R.color.white));
        // Color.parseColor throws IllegalArgumentException when the stored colour is not in a form
        // such as "#RRGGBB".
        extension.setBackgroundColor(Color.parseColor(almacen.getColor()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(document.getFile()));
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the url.
                activity.startActivity(intent);
            }
        });
    }
}
