/*
 * Opens the event's YouTube page in an embedded WebView, under a toolbar colored with the event's
 * color. onCreate styles the toolbar, makes it the support action bar with the default title
 * hidden, and loads the URL held by the shared Almacen object. onPause reapplies the user's chosen
 * language through Utils.changeLang.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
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

public class YouTubeActivity extends AppCompatActivity
{
    private ActionBar actionBar;
    private WebView webView;
    private Almacen almacen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        almacen = (Almacen) getApplication();

        Toolbar imagetoolbar = findViewById(R.id.toolbar_top);
        // almacen.getColor() must be a string Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws IllegalArgumentException.
        imagetoolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));

        TextView title = imagetoolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.youtube));

        ImageView arrow = imagetoolbar.findViewById(R.id.flecha);
        arrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The toolbar becomes the action bar after its title view is filled; turning off the
        // default title leaves only the custom toolbar_title text visible.
        setSupportActionBar(imagetoolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        // YouTube pages need JavaScript to play video.
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(almacen.getYoutubeUrl());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Runs each time the screen leaves the foreground and reapplies the language stored in
        // Almacen.
        Utils.changeLang(almacen.getChosenLang(), this);
    }
}
