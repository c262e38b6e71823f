/*
 * A date or hour label whose text is set from outside, for example "25-03-2024" or "10:30". It is
 * created from XML.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class DateComponent extends RelativeLayout {
    private TextView date;
    private Context ctx;

    public DateComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.date_component_layout, this, true);
        date = findViewById(R.id.date);
        // White like the seat label beside it in the vehicle header.
        date.setTextColor(ctx.getColor(R.color.white));
    }

    public void setText(String text) {
        date.setText(text);
    }
}
