/*
 * Shows the Instagram address stored in the application-wide Almacen inside a WebView. It reuses
 * the register_activity layout with a toolbar tinted in the stored colour, whose arrow closes the
 * screen.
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

public class InstagramActivity extends AppCompatActivity {

    private Almacen almacen;
    private WebView webView;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        almacen = (Almacen) getApplication();

        //Configuramos el toolBar
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        // Color.parseColor throws if the stored colour is not a valid colour string.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        ImageView image = toolbar.findViewById(R.id.flecha);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getString(R.string.instagram));
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the custom toolbar_title view carries the text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = findViewById(R.id.webview);
        // Once a WebViewClient is set, followed links load inside this WebView instead of leaving
        // for an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(almacen.getInstagramUrl());

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reapplies the user's chosen language every time the screen is paused.
        Utils.changeLang(almacen.getChosenLang(), InstagramActivity.this);
    }
}
