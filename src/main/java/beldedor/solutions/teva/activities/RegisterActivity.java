/*
 * Opens the event registration page given in the "url" extra (registerurl + the event's token)
 * in a WebView, on the layout the social screens share.
 */
package beldedor.solutions.teva.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import beldedor.solutions.teva.R;

public class RegisterActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(toolbarColor());
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(titleId()));
        ImageView flecha = toolbar.findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getExtras().getString("url"));
    }

    /** No event is chosen yet on the login screen, so the toolbar takes the app colour. */
    protected int toolbarColor() {
        return getColor(R.color.frontcolor);
    }

    protected int titleId() {
        return R.string.register;
    }
}
