/*
 * Plays one video with ExoPlayer, taking its address, type and description from the intent extras
 * "url", "type" and "desc". onCreate reads the extras, InitializePlayer creates the player and
 * builds the media source from url, and only then does the switch on type prepare and start
 * playback. onDestroy releases the player.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.utils.Almacen;

public class VideoActivity extends AppCompatActivity {

    private PlayerView andExoPlayerView;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    /**
     * Overwritten in onCreate by the intent extras; InitializePlayer reads url, so it must run
     * after that extra is read.
     */
    private String url = "";
    private String type = "";
    private Almacen almacen;
    private TextView descTv;
    private String desc = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_play_layout);

        andExoPlayerView = findViewById(R.id.andExoPlayerView);
        descTv = findViewById(R.id.description);
        desc = getIntent().getStringExtra("desc");
        descTv.setText(desc);

        almacen = (Almacen) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar_top);
        toolbar.setBackgroundColor(Color.parseColor(almacen.getColor()));
        TextView textViewTitle = toolbar.findViewById(R.id.toolbar_title);
        textViewTitle.setText("Vídeos");
        ImageView imageViewFlecha = toolbar.findViewById(R.id.flecha);
        imageViewFlecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");

        InitializePlayer();

        // Switching on a null String throws NullPointerException, so the intent must carry "type".
        // Each of the three known values prepares the same source the same way, and any other
        // value leaves the player unprepared, so nothing plays.
        switch (type) {
            case "File":
                // setPlayWhenReady(true) makes playback start once preparation has buffered
                // enough; the two false arguments to prepare keep the player's position and state
                // instead of resetting them.
                player.setPlayWhenReady(true);
                player.prepare(mediaSource, false, false);
                break;
            case "Streaming":
                Log.i("Jordan", "Soy un streaming");
                player.setPlayWhenReady(true);
                player.prepare(mediaSource,false, false);
                break;
            case "VideoOnline":
                Log.i("Jordan", "Soy un video online");
                player.setPlayWhenReady(true);
                player.prepare(mediaSource, false, false);
                break;
        }
    }

    private void InitializePlayer() {
        player = ExoPlayerFactory.newSimpleInstance(this);
        andExoPlayerView.setPlayer(player);
        // Uri.parse rejects null with a NullPointerException, so a missing "url" extra fails here.
        mediaSource = buildMediaSource(Uri.parse(url));
    }

    /**
     * Releases the player, with its decoders, threads and audio, when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    private MediaSource buildMediaSource(Uri url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
        // Every type goes through a progressive source, which reads the address as a single media
        // file through the default data source.
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(url);
    }
}
