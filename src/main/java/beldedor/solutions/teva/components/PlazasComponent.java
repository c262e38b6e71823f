/*
 * A seat-count label whose text is set from outside, for example "3/8". It can be created from XML
 * or from code.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class PlazasComponent extends RelativeLayout {
    private TextView plazas;
    private int maxPax;
    private Context ctx;

    public PlazasComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        inicializar();
    }

    /**
     * maxPax is only stored. Nothing in this class reads it, and the displayed text comes entirely
     * from setText.
     */
    public PlazasComponent(Context context, int maxPax) {
        super(context);
        this.maxPax = maxPax;
        this.ctx = context;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.plazas_component_layout, this, true);
        plazas = findViewById(R.id.plazas);
        // Forces the text to white over the layout's colour. Context.getColor needs API level 23
        // or higher.
        plazas.setTextColor(ctx.getColor(R.color.white));
    }

    public void setText(String text) {
        plazas.setText(text);
    }
}
