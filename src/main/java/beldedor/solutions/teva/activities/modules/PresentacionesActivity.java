/*
 * Shows the current event's presentations as an auto-cycling image slider. onCreate colors the
 * toolbar from the application-wide Almacen, makes the back arrow finish the screen, and then
 * fires a single asynchronous request. The OkHttp callback parses the JSON on a worker thread and
 * then posts the finished adapter and the slider settings to the UI thread. A network failure or a
 * non-success status becomes a closing error dialog. A body mentioning the session-expired text
 * shows the login dialog instead.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.SliderAdapter;
import beldedor.solutions.teva.model.SliderItem;
import beldedor.solutions.teva.utils.Almacen;
import beldedor.solutions.teva.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresentacionesActivity extends AppCompatActivity {
    private SliderView sliderView;
    private Almacen almacen;
    /**
     * Assigned from the OkHttp worker thread just before the adapter is built, one SliderItem per
     * entry of the response's "data" array.
     */
    private ArrayList<SliderItem> datos;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presentaciones_layout);
        almacen=(Almacen)getApplication();
        sliderView =  findViewById(R.id.imageSlider);
        Toolbar toolb= findViewById(R.id.toolbar_top);
        // Color.parseColor throws IllegalArgumentException if the stored color string is not a
        // parsable color such as "#RRGGBB", so onCreate depends on Almacen holding a valid value.
        toolb.setBackgroundColor(Color.parseColor(almacen.getColor()));
        ((TextView) toolb.findViewById(R.id.toolbar_title)).setText(getString(R.string.planning));

        ((ImageView) toolb.findViewById(R.id.flecha)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(toolb);
        // The custom toolbar layout carries its own title TextView, so the built-in action bar
        // title is hidden to avoid showing two titles.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CallApi();
    }

    private void CallApi() {
        OkHttpClient cliente= new OkHttpClient();
        // The builder adds no query parameters, so this only parses and re-serializes the
        // configured URL; HttpUrl.parse returns null for a malformed string, which would make this
        // chain throw.
        String url= HttpUrl.parse(getString(R.string.getpresentationsurl))
                .newBuilder()
                .build()
                .toString();

        // No method is set, so this is a GET; the session token and the event id travel as headers
        // rather than in the URL.
        Request request= new Request.Builder()
                .addHeader("token",almacen.getToken())
                .addHeader("eid",String.valueOf(almacen.getEvento().getId()))
                .addHeader("operatingsystem","Android")
                .addHeader("mobilemodel", Utils.getDeviceName())
                .addHeader("mobileversion",String.valueOf(Utils.getAndroidVersion()))
                .url(url)
                .build();

        // enqueue delivers both callbacks on an OkHttp background thread, which is why every view
        // or dialog call below is wrapped in runOnUiThread.
        cliente.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                PresentacionesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), PresentacionesActivity.this, PresentacionesActivity.this);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // The body can be read only once, and reading it here keeps JSON parsing off
                    // the UI thread.
                    String respuesta= response.body().string();

                    datos=getPresentacionesFromJSON(respuesta);
                    final SliderAdapter adapter= new SliderAdapter(datos,PresentacionesActivity.this,almacen);

                    PresentacionesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sliderView.setSliderAdapter(adapter);
                            sliderView.setIndicatorAnimation(IndicatorAnimations.WORM);
                            sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                            sliderView.setAutoCycleDirection(2);

                            sliderView.setIndicatorSelectedColor(Color.WHITE);
                            sliderView.setIndicatorUnselectedColor(Color.GRAY);
                            // Each slide stays on screen for 10 seconds before the slider
                            // advances.
                            sliderView.setScrollTimeInSec(10);
                            sliderView.startAutoCycle();

                        }
                    });

                } else if(response.body().string().contains(getString(R.string.sessionexpired))){
                    // Reached only for a non-success status whose body contains the
                    // session-expired string resource.
                    PresentacionesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogLogin(PresentacionesActivity.this, PresentacionesActivity.this);
                        }
                    });
                } else {

                    // Any other non-success status gets the same closing error dialog as a network
                    // failure.
                    PresentacionesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.ShowAlertDialogClose(getString(R.string.errorinrequest), PresentacionesActivity.this, PresentacionesActivity.this);
                        }
                    });

                }
            }
        });
    }

    /**
     * Expects {"data":[{"image","description","name"},...]}. A JSONException from a missing
     * "data", a non-object entry or an absent key stops the loop and returns the items collected
     * so far. For example, if the third entry lacks "name", two items are returned. An empty array
     * yields an empty list and a slider with no pages.
     */
    private ArrayList<SliderItem> getPresentacionesFromJSON(String respuesta) {
        ArrayList<SliderItem> datos = new ArrayList<>();
        try {
            JSONArray presentations = new JSONObject(respuesta).getJSONArray("data");
            for(int i=0; i<presentations.length();i++){
                SliderItem presentation= new SliderItem();
                JSONObject item= presentations.getJSONObject(i);

                presentation.setImageUrl(item.getString("image"));
                presentation.setText(item.getString("description"));
                presentation.setTitle(item.getString("name"));

                datos.add(presentation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datos;
    }

}
