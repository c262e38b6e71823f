package beldedor.solutions.teva.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

/**
 * A navigation-drawer entry with an icon and a label, usable from code or from XML.
 */
public class TextViewNavView extends RelativeLayout {

    private ImageView imagen;
    private TextView texto;

    public TextViewNavView(Context context) {
        super(context);
        inicializar();
    }

    /**
     * This constructor is needed for inflation from layout XML.
     */
    public TextViewNavView(Context context, AttributeSet attrs) {
        super(context,attrs);
        inicializar();
    }

    private void inicializar() {
        // Obtenemos la referencia al Inflater de XML de nuestro contexto
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Le pedimos al inflater que analice nuestro layout y lo monte directamente en este componente
        inflater.inflate(R.layout.navviewtextview,this,true);
        // These lookups must run after the inflate above, or they return null.
        imagen=findViewById(R.id.imagen);
        texto=findViewById(R.id.texto);
    }

    public void setText(String txt){
        texto.setText(txt);
    }

    public void setDrawable(Drawable drawable){
        imagen.setImageDrawable(drawable);
    }
}
