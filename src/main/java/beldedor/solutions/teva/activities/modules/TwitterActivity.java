/*
 * Shows the configured Twitter page in a WebView under the app's standard toolbar, reusing the
 * register_activity layout, which must provide toolbar_top and webview.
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

public class TwitterActivity extends AppCompatActivity {

    private Almacen almacen;
    private ActionBar actionBar;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        almacen = (Almacen) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setText(getString(R.string.twitter));
        ImageView imageViewFlecha = toolbar.findViewById(R.id.flecha);
        // The toolbar arrow closes the screen, like the up action in onSupportNavigateUp.
        imageViewFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = findViewById(R.id.webview);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser, and JavaScript is turned on for the loaded page.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(almacen.getTwitterUrl());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen is paused, after the superclass handles the pause, the chosen
        // language is applied again through Utils.changeLang.
        Utils.changeLang(almacen.getChosenLang(), TwitterActivity.this);
    }
}
