/*
 * Shows the signed-in user's QR code image and full name on a screen themed with the event and app
 * colours. The user comes from Almacen.getCurrentUser(), and its QR value is used as an image URI. The
 * image is loaded with Picasso only when the network is available. The scan button opens
 * ScanActivity in entry mode.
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

public class ScanCardActivity extends AppCompatActivity {

    private ImageView qrImage;
    private ImageView infoButton;
    private Almacen almacen;
    private ActionBar actionBar;
    private Button scan;
    private User user;
    private TextView userName;
    /**
     * Copied from the user in onCreate.
     */
    private int role;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scancard_layout);

        qrImage = findViewById(R.id.qrimageview);
        infoButton = findViewById(R.id.infobutton);
        scan = findViewById(R.id.scanbutton);
        userName = findViewById(R.id.username);
        almacen = (Almacen) getApplication();

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(ScanCardActivity.this, getString(R.string.scanlongtext), Toast.LENGTH_LONG).show();
            }
        });


        scan.setBackgroundColor(Color.parseColor(almacen.getEvento().getColor()));
        scan.setTextColor(getColor(R.color.white));

        user = almacen.getCurrentUser();
        role = user.getRole();

        // The QR value is stored as a URI string and loaded as a remote image rather than being
        // generated on the device.
        Uri path = Uri.parse(almacen.getCurrentUser().getQr());

        // This braceless if covers only the Picasso line. Offline, the image view keeps its layout
        // default and only a toast is shown.
        if(Utils.isInternetAvailable(this))
        Picasso.get().load(path).into(qrImage);
        else{

            Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();

        }

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Passes action 0 under the same "action" key that ScanActivity maps to "ENTRADA".
                Intent i = new Intent(ScanCardActivity.this, ScanActivity.class);
                i.putExtra("action", 0);
                startActivity(i);
            }
        });


        userName.setText((user.getFullUserName()));

        final Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.qr));


        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        setSupportActionBar(toolbar);

        // The default title is hidden because the custom toolbar_title TextView shows the screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.actionBar = getSupportActionBar();
    }


    /**
     * Finishing here matches the toolbar arrow, which also just closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
