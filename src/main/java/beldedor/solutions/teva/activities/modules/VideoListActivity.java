/*
 * Shows a vertical list of videos for the current event, fetched from a remote endpoint. onCreate
 * styles the toolbar, makes the back arrow finish the screen and sets up the RecyclerView, then
 * getVideos sends an asynchronous GET with the session token and event id taken from the shared
 * Almacen application object. On an OkHttp worker thread, parseVideosJson turns a successful
 * response body into the videos field. GenerateLayout then builds a VideosAdapter from that field
 * and attaches it on the UI thread.
 */
package beldedor.solutions.teva.activities.modules;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.adapters.VideosAdapter;
import beldedor.solutions.teva.model.VideoModel;
import beldedor.solutions.teva.utils.Almacen;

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

public class VideoListActivity extends AppCompatActivity
{
    /**
     * Single HTTP client, created in onCreate and reused for the video request.
     */
    private OkHttpClient client;
    /**
     * Application object cast from getApplication(); it supplies the token and the current event
     * for the request headers and is passed on to the adapter.
     */
    private Almacen almacen;
    private RecyclerView rView;
    private LinearLayoutManager lManager;
    /**
     * Replaced by a new list on each parse, and read by GenerateLayout when it builds the adapter.
     */
    private ArrayList<VideoModel> videos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videolist_layout);

        // The cast requires the app's application class to be Almacen; any other class makes
        // onCreate throw ClassCastException.
        almacen = (Almacen) getApplication();

        client = new OkHttpClient();

        Toolbar imagetoolbar = findViewById(R.id.toolbar_top);
        imagetoolbar.setBackgroundColor(getColor(R.color.frontcolor));

        TextView title = imagetoolbar.findViewById(R.id.toolbar_title);
        title.setTextColor(getColor(R.color.black));
        title.setText(getString(R.string.event));

        ImageView arrow = imagetoolbar.findViewById(R.id.flecha);
        arrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        rView = findViewById(R.id.rview);
        // Tells RecyclerView that item changes never resize the list container, so it can skip
        // relayout of the container.
        rView.setHasFixedSize(true);
        lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rView.setLayoutManager(lManager);

        // Must run after rView has its layout manager, because GenerateLayout attaches the adapter
        // to rView.
        getVideos();
    }

    private void getVideos()
    {
        // HttpUrl.parse returns null for a malformed string, so the URL resource must be a valid
        // http or https address; the builder round trip turns it back into normalized text.
        HttpUrl url = HttpUrl.parse(getString(R.string.getvideos));
        url = url.newBuilder().build();
        String finalurl = url.toString();

        // Every request carries two headers: the session token and the selected event's id, which
        // selects that event's videos.
        Request request = new Request.Builder()
                .url(finalurl)
                .addHeader("token", almacen.getToken())
                .addHeader("eid", String.valueOf(almacen.getEvento().getId())).build();

        // enqueue returns at once; the callbacks below run later on an OkHttp background thread,
        // not on the UI thread.
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // A network failure is only logged, and the list is left as it was.
                Log.i("Marcos", "Failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                if (response.isSuccessful())
                {
                    Log.i("Marcos", "Succesful");

                    // A response body can be read only once, so it is kept in a string that serves
                    // both logging and parsing.
                    String responseStr = response.body().string();
                    Log.i("Marcos", responseStr);

                    // Parsing and the adapter refresh it triggers run on this background thread,
                    // which is why GenerateLayout posts to the UI thread.
                    parseVideosJson(responseStr);
                }
                else
                {
                    Log.i("Marcos", "Not succesful");
                    response.close();
                }
            }
        });

        // Runs right after the request is queued, before any response arrives, so it binds
        // whatever videos holds at this moment; the parsed list is bound later from
        // parseVideosJson.
        GenerateLayout();
    }

    private void parseVideosJson(String responseStr)
    {
        // A fresh list on each parse, so a repeated load does not append duplicates.
        videos = new ArrayList<VideoModel>();

        try
        {
            JSONObject jsonObject = new JSONObject(responseStr);
            // Expects a top-level object whose "data" member is an array of video objects; if that
            // key is missing, JSONException is thrown and the list stays empty.
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // Each element must carry all six string keys; getString throws on a missing one,
            // which ends the loop.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject item = jsonArray.getJSONObject(i);
                VideoModel nuevo = new VideoModel();
                nuevo.setTitle(item.getString("name"));
                nuevo.setText(item.getString("description"));
                nuevo.setThumbnail(item.getString("image"));
                nuevo.setType(item.getString("type"));
                nuevo.setUrl(item.getString("video"));
                nuevo.setDate(item.getString("date"));

                videos.add(nuevo);
            }
        }
        catch (JSONException e)
        {
            // On a JSON error the list keeps the items added before the bad element, e.g. two
            // videos if the third lacks "image", and the layout is still generated below.
            e.printStackTrace();
        }

        GenerateLayout();
    }

    private void GenerateLayout()
    {
        // The adapter is built on the caller's thread from the current videos list; only attaching
        // it to the view has to happen on the UI thread.
        final VideosAdapter adapter = new VideosAdapter(videos, this, almacen, this);

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // RecyclerView may only be changed from the main thread, hence runOnUiThread.
                rView.setAdapter(adapter);
            }
        });
    }
}
