package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.AsistenteModel;
import beldedor.solutions.teva.utils.Almacen;

/**
 * A list row for one attendee: full name and either a round photo or a round initial. The caller
 * sets the tap listener and reads the name, image, attendant id and id (the view id) back from it.
 */
public class AssistantComponent extends RelativeLayout {
    private Context ctx;
    private ImageView imagen;
    private TextView nombre;
    private AsistenteModel asistente;
    private Activity activity;
    private Almacen almacen;
    private String name;
    private String image;
    private int attendantId;

    public AssistantComponent(Context context, AsistenteModel asistente, Activity activity, Almacen almacen) {
        super(context);
        this.ctx = context;
        this.asistente = asistente;
        this.activity = activity;
        this.almacen = almacen;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.assistant_component_layout, this, true);
        imagen = findViewById(R.id.image);
        nombre = findViewById(R.id.name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nombre.setText(name);
    }

    public int getAttendantId() {
        return attendantId;
    }

    public void setAttendantId(int attendantId) {
        this.attendantId = attendantId;
    }

    /**
     * The photo url, or null when the row shows the initial.
     */
    public String getImage() {
        return image;
    }

    /**
     * When withImage is false, url is ignored and initial is drawn in the event colour. The views
     * change on the UI thread, so this may be called from a background thread.
     */
    public void setImage(boolean withImage, final String initial, final String url) {
        this.image = url;
        if (withImage) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(ctx).load(Uri.parse(url)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imagen);
                }
            });
        } else {
            final TextDrawable drawable = TextDrawable.builder()
                    .buildRound(initial, Color.parseColor(almacen.getColor()));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagen.setImageDrawable(drawable);
                }
            });
        }
    }
}
