/*
 * Plays a video from a URL passed in the launching intent, full screen with standard media
 * controls, looping without end, and closes when the arrow image is tapped.
 */
package beldedor.solutions.teva.activities.modules;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import beldedor.solutions.teva.R;

/**
 * Actividad que carga un video en Fullscreen
 */


public class FullScreenVideoActivity extends AppCompatActivity {

    private Bundle bundle;
    private VideoView videoView;
    private String videoUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullscreenvideolayout);

        // The intent must carry extras with a "url" string; without extras getExtras returns null
        // and the next line fails.
        bundle = getIntent().getExtras();

        videoUrl = bundle.getString("url");

        videoView = findViewById(R.id.videoview);

        // Carga el controlador del Mediaplayer con el video a través de la URL proporcionada.
        MediaController mc = new MediaController(this);
        mc.setMediaPlayer(videoView);
        mc.setEnabled(true);
        videoView.setMediaController(mc);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.requestFocus();
        // Playback starts only after the player is prepared: it rewinds to the start, turns on
        // looping so the clip restarts when it ends, then begins playing.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(0);
                mp.setLooping(true);
                videoView.start();
            }
        });


        // The arrow is the only way out the screen offers besides the system back action, and it
        // just finishes the activity.
        ImageView flecha = findViewById(R.id.flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
