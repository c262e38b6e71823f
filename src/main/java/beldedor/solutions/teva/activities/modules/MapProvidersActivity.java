/*
 * Shows a map of event providers in a WebView and opens a provider's detail screen when the map
 * page reports a selection. onCreate looks up the registration token for the current event, adds
 * it to the map address and loads that page only when a token was found. The WebViewClient blocks
 * link navigation and, each time a page finishes loading, reads the original address's fragment. A
 * fragment of the form "id-name" starts ProviderDetailsActivity with those values. A shared
 * progress dialog is shown in onCreate and dismissed when a page finishes, or at once when no
 * token was found.
 */
package beldedor.solutions.teva.activities.modules;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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

public class MapProvidersActivity extends AppCompatActivity {
    private Almacen almacen;
    private SharedPreferences prefs;
    private ActionBar actionBar;
    private WebView webView;
    /**
     * Stays empty unless a registration matches the current event by name; an empty value means
     * the map is never loaded.
     */
    private String tokenEvento = "";
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_providers_layout);
        almacen=(Almacen)getApplication();

        Utils.ShowDialog(this);

        // Compares names ignoring case and does not stop at the first match, so if several
        // registrations share the event's name, the last one's token wins.
        for(int i=0;i<almacen.getRegisterData().size();i++){
            if(almacen.getRegisterData().get(i).getName().equalsIgnoreCase(almacen.getEvento().getName()))
                tokenEvento=almacen.getRegisterData().get(i).getToken();
        }

        // The token is simply appended to the configured map address, so that string resource must
        // end where the token belongs.
        url = getString(R.string.providersmapurl) + tokenEvento;

        Toolbar toolbar=findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView titulo= toolbar.findViewById(R.id.toolbar_title);

        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        // Reads the "lang" preference with the device locale's language as the fallback.
        if(prefs==null){
            prefs= getSharedPreferences("prefs", MODE_PRIVATE);
        }
        lang = prefs.getString("lang", lang);
        titulo.setText(getString(R.string.mapproviders));

        final ImageView flecha = toolbar.findViewById(R.id.flecha);
        // The back arrow in the toolbar closes the screen and returns to the previous activity.
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable img = getResources().getDrawable(R.drawable.chat, getTheme());
                img.setColorFilter(new PorterDuffColorFilter(Color.parseColor(almacen.getEvento().getColor()), PorterDuff.Mode.SRC_ATOP));
                finish();
            }
        });
        // The custom toolbar becomes the action bar, and its own title is hidden because the
        // toolbar_title TextView already shows the text.
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = getSupportActionBar();

        webView = findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);

        // The client is attached before loadUrl, so the first page load also goes through
        // onPageFinished. Without a token no page loads, so the dialog is closed here.
        if(!tokenEvento.equalsIgnoreCase("")){
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(url);
        }else{
            Utils.DismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        Drawable img = getResources().getDrawable(R.drawable.chat, getTheme());
        img.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        Drawable img = getResources().getDrawable(R.drawable.chat, getTheme());
        img.setColorFilter(new PorterDuffColorFilter(getColor(R.color.white), PorterDuff.Mode.SRC_ATOP));
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-applies the language stored in Almacen whenever the screen is paused.
        Utils.changeLang(almacen.getChosenLang(), this);
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView on the loaded page when a
     * link is followed, so a selection can only reach this screen through the address fragment.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // getOriginalUrl gives the address originally requested for the current page, so its
            // fragment carries the selected provider.
            String currentUrl = view.getOriginalUrl();
            if(currentUrl!=null){
                if(currentUrl.contains("#")){
                    // Only the text after the last "#" is used; an empty fragment or the literal
                    // "null" means nothing was selected.
                    String fragment = currentUrl.substring(currentUrl.lastIndexOf("#") + 1);

                    if(!fragment.equalsIgnoreCase("null") && !fragment.equalsIgnoreCase("")){
                        // The id is everything before the first "-" and the name is everything
                        // after the last "-", with underscores turned into spaces. For example,
                        // "12-Acme_Labs" gives id 12 and name "Acme Labs", and "12-a-b" gives id
                        // 12 and name "b". The id part must parse as an integer.
                        String id = fragment.substring(0, fragment.indexOf("-"));
                        String name = fragment.substring(fragment.lastIndexOf("-") + 1).replace("_", " ");

                        Intent intent = new Intent(MapProvidersActivity.this, ProviderDetailsActivity.class);
                        intent.putExtra("id", Integer.parseInt(id));
                        intent.putExtra("provider", name);
                        startActivity(intent);
                    }
                }
            }

            // Runs for every finished page, whether or not a provider was opened, and closes the
            // dialog shown in onCreate.
            Utils.DismissDialog();
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {

        }
    }
}
