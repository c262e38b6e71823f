/*
 * Opens the LinkedIn address held by Almacen in a JavaScript-enabled WebView, inside the
 * register_activity layout, under a toolbar in the stored colour whose arrow finishes the
 * activity.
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

public class LinkedinActivity extends AppCompatActivity {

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
        // Color.parseColor throws on a colour string it cannot read.
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        ImageView image = toolbar.findViewById(R.id.flecha);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(getString(R.string.linkedin));
        setSupportActionBar(toolbar);
        // The toolbar_title view shows the text, so the action bar's own title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps page navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(almacen.getLinkedinUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The chosen language is set again on each pause.
        Utils.changeLang(almacen.getChosenLang(), LinkedinActivity.this);
    }
}
