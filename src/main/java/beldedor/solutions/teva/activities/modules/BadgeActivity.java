/*
 * Shows the signed-in user's QR badge and name. The QR image is loaded with Picasso from a URL
 * stored on the user, but only when a connection is available. Users whose role is not 0 also get
 * scan-in and scan-out buttons. Both buttons open ScanActivity, and an "action" extra tells it
 * which mode to use. The toolbar uses the app color and closes the screen from its back arrow.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.model.User;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

public class BadgeActivity extends AppCompatActivity
{
    private ImageView qrImage;
    private Button scanIn;
    private Button scanOut;
    private User user;
    private TextView userName;
    /**
     * Only 0 is checked: it hides both scan buttons, and any other value leaves them visible.
     */
    private int role;
    private Almacen almacen;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badge_layout);
        qrImage = findViewById(R.id.qrimageview);
        scanIn = findViewById(R.id.scaninbutton);
        scanOut = findViewById(R.id.scanoutbutton);
        scanIn.setText(getString(R.string.scanin));
        scanOut.setText(getString(R.string.scanout));
        userName = findViewById(R.id.username);
        almacen = ((Almacen)getApplication());

        // The buttons take the event's color, while the toolbar below uses almacen.getColor().
        scanIn.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        scanOut.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        scanIn.setTextColor(getColor(R.color.white));
        scanOut.setTextColor(getColor(R.color.white));

        user = almacen.getCurrentUser();
        role= user.getRole();
        Uri uri = Uri.parse(almacen.getCurrentUser().getQr());

        if(Utils.isInternetAvailable(BadgeActivity.this))
        {
            // Loads asynchronously into the view. Offline, only a toast is shown and the QR area
            // stays empty.
            Picasso.get().load(uri).into(qrImage);
        }
        else
        {
            Toast.makeText(BadgeActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
        }

        scanIn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(BadgeActivity.this,ScanActivity.class);
                // Action 0 means scan in. The scan-out button sends 1.
                intent.putExtra("action",0);
                startActivity(intent);
            }
        });

        scanOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent(BadgeActivity.this,ScanActivity.class);
                intent.putExtra("action",1);
                startActivity(intent);
            }
        });

        if(role == 0)
        {
            // INVISIBLE keeps the buttons' space in the layout, so the rest of the screen does not
            // shift.
            scanIn.setVisibility(View.INVISIBLE);
            scanOut.setVisibility(View.INVISIBLE);
        }
        userName.setText(user.getFullUserName());

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.qr));

        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setSupportActionBar(toolbar);

        // The built-in title is hidden because the toolbar's own TextView shows the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

    }

    /**
     * Up navigation closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return super.onSupportNavigateUp();
    }
}
