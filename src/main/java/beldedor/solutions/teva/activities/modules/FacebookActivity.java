/*
 * Shows the event's Facebook page inside a WebView, under a toolbar themed with the event color.
 * The URL comes from the shared Almacen application object, and the activity reapplies the chosen
 * language whenever it pauses.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

/**
 * Actividad en la que se carga el enlace de Facebook de un Evento.
 */

public class FacebookActivity extends AppCompatActivity {

    private ActionBar actionBar;

    private WebView webView;

    private Almacen almacen;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the register_activity layout, which must contain toolbar_top and the webview view
        // looked up below.
        setContentView(R.layout.register_activity);

        almacen = (Almacen)getApplication();
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.facebook));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        // Carga el enlace de Facebook, previamente obtenido de la información de un Evento
        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Loads whatever URL Almacen holds; it must have been stored before this activity starts.
        webView.loadUrl(almacen.getFacebookUrl());

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the activity is finishing, and applies the language
        // kept in Almacen to this context.
        Utils.changeLang(almacen.getChosenLang(),this);
    }
}
