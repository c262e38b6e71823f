/*
 * Offers two flight-transfer choices, arrivals and departures, as buttons whose icons are tinted
 * with the event's colour. Both buttons open ArrivalsActivity and differ only in the "action"
 * extra, "arrivals" or "departures". A flag on the shared application object lets only one tap
 * start that screen; this activity sets the flag but never clears it.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class TransferActivity extends AppCompatActivity {

    private Almacen almacen;
    private ActionBar actionBar;
    private Button arrivals;
    private Button departures;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_layout);

        almacen = (Almacen) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // The toolbar uses the application's colour, while the icons below use the event's colour;
        // both strings must parse with Color.parseColor.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setText(getString(R.string.transferpm));
        ImageView imageViewFlecha = toolbar.findViewById(R.id.flecha);
        imageViewFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        arrivals = findViewById(R.id.arrivals);
        departures = findViewById(R.id.departures);

        Drawable iconArrivals = getResources().getDrawable(R.drawable.vuelollegada, getTheme());
        // MULTIPLY tinting multiplies each pixel's channels by the event colour, so white parts of
        // the icon take that colour and dark parts stay dark.
        iconArrivals.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));

        Drawable iconDepartures = getResources().getDrawable(R.drawable.vuelosalida, getTheme());
        iconDepartures.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.MULTIPLY));

        // The tinted icons become each button's whole background.
        arrivals.setBackground(iconArrivals);
        departures.setBackground(iconDepartures);

        arrivals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the intent starts, so a quick second tap on either button
                // finds it already true and starts nothing.
                if (almacen.isTransferIconClicked() == false) {
                    almacen.setTransferIconClicked(true);
                    Intent intent = new Intent(TransferActivity.this, ArrivalsActivity.class);
                    intent.putExtra("action", "arrivals");
                    startActivity(intent);
                }
            }
        });

        departures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (almacen.isTransferIconClicked() == false) {
                    almacen.setTransferIconClicked(true);
                    Intent intent = new Intent(TransferActivity.this, ArrivalsActivity.class);
                    intent.putExtra("action", "departures");
                    startActivity(intent);
                }
            }
        });
    }
}
