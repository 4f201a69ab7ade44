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

import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the video or stream given in the "link" extra, with the standard media controls. Callers
 * also pass "type" (e.g. "checklistvideo"); playback is the same for every type. A document video
 * (opened from Files or the dashboard with "documentId", "versionId" and "viewedby") reports how
 * long it was open when the screen closes, as DocsViewer does for other documents.
 */
public class VideoStreamActivity extends AppCompatActivity {

    VideoView videoView;
    ProgressBar progressBar;
    Global global;
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        global = new Global(this);
        startTime = System.currentTimeMillis();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getIntent().getStringExtra("documentId") != null && getIntent().getStringExtra("viewedby") != null) {
            loadApi();
        }
    }

    void loadApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", global.getApikey());
            jsonObject.put("siteId", global.getSiteId());
            jsonObject.put("documentId", getIntent().getStringExtra("documentId"));
            jsonObject.put("versionId", getIntent().getStringExtra("versionId"));
            jsonObject.put("duration", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime));
            jsonObject.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncRequestHandler.getInstance().makeRequest(jsonObject, Global.formatLink(Global.vieweddocument), this, new RequestListener() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject json) {
            }

            @Override
            public void onFailure(int code, Header[] headers, JSONObject json) {
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials viewed document", "Video page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }

            @Override
            public void onFailureThrowable(int code, Header[] headers, String s, Throwable throwable) {
                if (code == 401) {
                    global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials viewed document", "Video page");
                    global.deleteAllRecords(getApplicationContext());
                }
            }
        });
    }
}
