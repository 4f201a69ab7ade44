package com.velranex.trackd.Documents;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

/**
 * Plays the video or stream given in the "link" extra, with the standard media controls. Callers
 * also pass "type" (e.g. "checklistvideo"); playback is the same for every type.
 */
public class VideoStreamActivity extends AppCompatActivity {

    VideoView videoView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        videoView = (VideoView) findViewById(R.id.vv_video_stream);
        progressBar = (ProgressBar) findViewById(R.id.pb_video_stream);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unable to play this video", Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
    }
}
