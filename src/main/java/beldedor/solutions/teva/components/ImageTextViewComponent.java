/*
 * A small layout-backed view that shows one line of text in its name field. It can be created from
 * XML or from code, and both paths inflate the same layout.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class ImageTextViewComponent extends RelativeLayout {

    private TextView name;

    public ImageTextViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializar();
    }

    public ImageTextViewComponent(Context context) {
        super(context);
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_textview_layout, this, true);
        name = findViewById(R.id.name);
    }

    /**
     * Skips the call if name is null, which happens when the inflated layout has no view with that
     * id.
     */
    public void setText(String text) {
        if(name != null) {
            name.setText(text);
        }
    }

}
