/*
 * A list row for one speaker. The constructor inflates speaker_list_layout into this view, binds
 * the row, image and two text views, and attaches a tap listener that opens SpeakerDetailActivity
 * with the speaker id. Callers then fill the row through setName, setCompany and setImage.
 * setImage either loads a remote picture cropped to a circle or draws a round badge with an
 * initial on the color from almacen.getColor(). The almacen speaker-item-clicked flag is shared
 * state: the listener sets it before launching, and this class never clears it, so while it stays
 * true further taps open nothing.
 */
package beldedor.solutions.teva.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.modules.SpeakerDetailActivity;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

public class SpeakerComponent extends RelativeLayout {
    private Context ctx;
    private ImageView imagen;
    private TextView nombrePonente,companyPonente;
    private RelativeLayout rl;
    private Almacen almacen;
    private int idSpeaker;
    private Activity activity;


    /**
     * The fields are assigned before inicializar runs because the tap listener reads ctx, almacen
     * and idSpeaker. The activity is kept only for the runOnUiThread calls in setImage.
     */
    public SpeakerComponent(Context context,int idSpeaker,final Activity activity,final Almacen almacen) {
        super(context);
        this.ctx=context;
        this.idSpeaker=idSpeaker;
        this.activity=activity;
        this.almacen=almacen;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views become children of this
        // RelativeLayout, so the findViewById calls below search them.
        inflater.inflate(R.layout.speaker_list_layout,this,true);
        rl=findViewById(R.id.rl);
        imagen=findViewById(R.id.image);
        nombrePonente=findViewById(R.id.speakername);
        companyPonente=findViewById(R.id.speakercompany);
        asignarEventos(idSpeaker);
    }

    private void asignarEventos(final int idSpeaker) {
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, a tap only shows a toast and leaves the clicked flag untouched, so
                // a later tap can still open the detail screen.
                if(Utils.isInternetAvailable(ctx)) {
                    // The flag is set before the launch, so a second quick tap on this row or on
                    // any row sharing the same almacen starts no second detail activity.
                    if(!almacen.isSpeakerItemClicked()){
                        almacen.setSpeakerItemClicked(true);
                        Intent i = new Intent(ctx, SpeakerDetailActivity.class);
                        i.putExtra("idSpeaker", idSpeaker);
                        ctx.startActivity(i);
                    }
                }else{
                    Toast.makeText(ctx,ctx.getString(R.string.nointernet),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setName(String name){
        nombrePonente.setText(name);
    }

    public void setCompany(String company){
        companyPonente.setText(company);
    }

    /**
     * withImage selects the branch: when it is true, initial is ignored, and when it is false,
     * path is ignored. Every view change is posted through activity.runOnUiThread, so this method
     * may be called off the UI thread. On the UI thread the change runs at once.
     */
    public void setImage(boolean withImage, final String initial, final String path){
        if(withImage){
            final Uri url=Uri.parse(path);
            // Offline, the image view keeps whatever it showed before and a toast is shown
            // instead.
            if(Utils.isInternetAvailable(ctx)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ctx).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imagen);
                    }
                });
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx,ctx.getString(R.string.nointernet),Toast.LENGTH_LONG).show();
                    }
                });
            }
        }else{
            final TextDrawable drawable;
            // Color.parseColor throws IllegalArgumentException unless almacen.getColor() is a
            // color string it accepts, for example "#1E88E5".
            drawable = TextDrawable.builder()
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
