/*
 * A header view that shows a caption over a coloured background, with a phone icon and a call
 * label that both open the dialer for a stored number. The number, caption text, colour and size
 * are supplied through setters after construction. hidePhone removes the whole call area, and a
 * vehicle id is only stored and returned.
 */
package beldedor.solutions.teva.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beldedor.solutions.teva.R;

public class HeaderComponent extends RelativeLayout {

    private TextView call;
    private ImageView phone;
    private TextView initial;
    private Context ctx;
    private RelativeLayout rl;
    private RelativeLayout background;
    private String phoneNumber;
    private int idVehiculo;

    public HeaderComponent(Context context) {
        super(context);
        this.ctx = context;
        inicializar();
    }

    private void inicializar() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.header_layout, this, true);
        rl = findViewById(R.id.rl);
        initial = findViewById(R.id.initial);

        // The caption starts white from code, overriding whatever colour the layout gives it,
        // until setTextColor is called.
        initial.setTextColor(ctx.getColor(R.color.white));

        phone = findViewById(R.id.phoneicon);
        phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                ctx.startActivity(callIntent);
            }
        });
        call = findViewById(R.id.call);
        call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                ctx.startActivity(callIntent);
            }
        });
        background = findViewById(R.id.background);
    }

    public void setText(String text) {
        initial.setText(text);
    }
    public void setTextColor(int color) {
        initial.setTextColor(color);
    }

    public void setTextSize(float size) { initial.setTextSize(size);}

    /**
     * Overloads View.setBackgroundColor(int) but paints the inner background view, not this
     * layout. The string goes through Color.parseColor, so "#RRGGBB", "#AARRGGBB" or a colour name
     * are accepted, and anything else throws IllegalArgumentException.
     */
    public void setBackgroundColor(String color) {
        background.setBackgroundColor(Color.parseColor(color));
    }
    public void setPhoneNumber(String number) { this.phoneNumber = number; }

    /**
     * Hides the icon, the label and their rl container with GONE, so they take no space. No method
     * here shows them again.
     */
    public void hidePhone() {
        phone.setVisibility(View.GONE);
        call.setVisibility(View.GONE);
        rl.setVisibility(View.GONE);
    }

    public int getIdVehiculo() {
        return idVehiculo;
    }

    public void setIdVehiculo(int idVehiculo) {
        this.idVehiculo = idVehiculo;
    }
}
