/*
 * Shows one sponsor's image, name, justified description and link, all taken from Intent extras,
 * with the image loaded by Picasso. Tapping the link card opens the URL in a browser, and the card
 * is hidden when no URL was passed. Every way out of the screen, whether the toolbar arrow,
 * navigate-up or back, clears the patrocinadoresItemClicked flag in the shared Almacen before
 * finishing.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class PatrocinadoresDetailActivity extends AppCompatActivity
{

    private ImageView imagen;
    private JustifiedTextView descripcion;
    private TextView name;
    private Almacen almacen;
    private TextView link;
    private CardView urlcv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrocinadores_detail_layout);
        almacen = (Almacen) getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.providerdetail));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                // The flag in Almacen is reset on every exit path so the sponsor list can open a
                // detail screen again.
                almacen.setPatrocinadoresItemClicked(false);
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // All content comes from Intent extras; none of it is fetched here.
        String image = getIntent().getStringExtra("imagen");
        final String url = getIntent().getStringExtra("url");
        String desc = getIntent().getStringExtra("desc");
        String nombre = getIntent().getStringExtra("name");

        imagen = findViewById(R.id.imagen);
        descripcion = findViewById(R.id.descriptiontext);
        name = findViewById(R.id.name);
        link = findViewById(R.id.addresstext);
        urlcv = findViewById(R.id.cvaddress);

        Uri uri = Uri.parse(image);
        Picasso.get().load(uri).into(imagen);
        descripcion.setText(desc);
        name.setText(nombre);
        link.setText(url);

        // Hides the link card when the extra is missing or is the literal text "null", which is
        // what org.json getString returns for a JSON null.
        if(url == null || url.equalsIgnoreCase("null"))
        {
            urlcv.setVisibility(View.GONE);
        }

        // The listener is attached even when the card is hidden; a GONE view cannot be tapped, so
        // Uri.parse never sees a null url.
        urlcv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        almacen.setPatrocinadoresItemClicked(false);
        finish();
        // finish() already ends the screen; the super call only supplies the boolean result.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // The super implementation is not called; finish() alone closes the screen after the flag
        // is cleared.
        almacen.setPatrocinadoresItemClicked(false);
        finish();
    }
}
