/*
 * Displays an attachment or reference image given by the "link" intent extra. The link, with its
 * query string removed, supplies the extension. Image extensions or an empty link show the picture
 * in a zoomable PhotoView through Picasso; anything else is URL-encoded and passed with the
 * WebView to SupportMethods.loadDocumentNew. An optional "refdescription" extra adds a description
 * line, and the toolbar title depends on whether "isReferenceImage" is present. Foreground and
 * background state is reported to Global from onResume and onPause.
 */
package com.velranex.trackd.Checklist;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.net.URLEncoder;

import org.json.JSONArray;

public class FileDocActivity extends AppCompatActivity {

    Global global;
    Toolbar toolbar;
    WebView webView;
    ProgressBar pb;
    ImageView iview;
    TextView refImageDesc;
    RelativeLayout rellaylistener;
    PhotoView photo_view;
    /**
     * Filled in onCreate before isImageExtension reads it.
     */
    JSONArray imgeExtensions = new JSONArray();
    String refImageDescText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docs_viewer);
        imgeExtensions.put("png");
        imgeExtensions.put("jpg");
        imgeExtensions.put("jpeg");
        imgeExtensions.put("gif");
        setupToolbar();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        global = new Global(this);
        pb = (ProgressBar) findViewById(R.id.mLoadingViewer);
        webView = (WebView) findViewById(R.id.wv);
        refImageDesc = (TextView) findViewById(R.id.tv_refImageDesc);

        // Example: "files/report.PDF?v=2" splits to "files/report.PDF" and gives extension "PDF".
        // A link with no dot gives lastIndexOf -1, so the whole stripped link becomes the
        // extension.
        String link = getIntent().getExtras().getString("link");
        link = link.split("\\?")[0];
        String extension = link.substring(link.lastIndexOf(".") + 1);
        iview = (ImageView) findViewById(R.id.iv);
        photo_view = (PhotoView) findViewById(com.pazoinc.app.R.id.photo_view);
        pb.setVisibility(View.VISIBLE);
        // getString can still return null when the key is present, and the null check below allows
        // for that.
        if (getIntent().getExtras().containsKey("refdescription")) {
            refImageDescText = getIntent().getExtras().getString("refdescription");
        }
        if (refImageDescText != null && refImageDescText.length() > 0) {
            refImageDesc.setVisibility(View.VISIBLE);
            refImageDesc.setText("Description : " + refImageDescText);
        }
        // The extension must equal one of ["png","jpg","jpeg","gif"], ignoring case.
        // An empty link always takes this branch.
        if (link.equals("") || isImageExtension(extension)) {
            photo_view.setVisibility(View.VISIBLE);
            // Picasso gets the full original link, query string included; only the extension test
            // uses the stripped form.
            if (!getIntent().getExtras().getString("link").equals("")) {
                // fit() scales to the measured size of photo_view, and centerInside keeps the
                // whole image visible. Both callbacks hide the progress bar.
                Picasso.with(FileDocActivity.this).load(getIntent().getExtras().getString("link"))
                        .fit().centerInside()
                        .into(photo_view, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Error in loading picture", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // An empty link shows the bundled image_1_6 drawable as a background instead of
                // loading anything.
                pb.setVisibility(View.GONE);
                photo_view.setBackground(getResources().getDrawable(R.drawable.image_1_6));
            }
        } else {
            pb.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            String encoded_report = "";
            // The whole original link, query included, is encoded. The single-argument
            // URLEncoder.encode uses the platform default charset.
            try {
                encoded_report = URLEncoder.encode(getIntent().getExtras().getString("link"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SupportMethods.loadDocumentNew(encoded_report,webView,FileDocActivity.this);
        }
    }

    /**
     * Linear case-insensitive search over imgeExtensions: "JPG" matches, while "jpe" or an empty
     * string does not.
     */
    private boolean isImageExtension(String extension) {
        for (int i = 0; i < imgeExtensions.length(); i++) {
            if (imgeExtensions.optString(i).equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showPdfFile(final String imgeString){
        webView.invalidate();
        // this will enable the javascript settings, it can also allow xss vulnerabilities

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        // The argument is appended unchanged as the value of the url parameter of this viewer
        // address.
        String googlepath = "http://docs.google.com/gview?embedded=true&url=";

        webView.loadUrl(googlepath+imgeString);

        webView.setWebViewClient(new WebViewClient(){

            // Load counter. onPageFinished reloads the same URL while it is 0 to 9, incrementing
            // it each time; at exactly 10 it shows a toast and finishes the activity. The value
            // -1, set by every onPageStarted, takes neither branch.
            int execute = 0;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                execute = -1;
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                if(execute>=0 && execute < 10) {
                    webView.loadUrl(url);
                    execute++;
                }else if(execute==10){
                    Toast.makeText(FileDocActivity.this, "Unable to Load Document", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    /**
     * Only the presence of "isReferenceImage" decides the title; its value is never read. An
     * exception while reading the extras is printed and leaves the title unset here.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.pazoinc.app.R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            if (getIntent().getExtras().containsKey("isReferenceImage")) {
                getSupportActionBar().setTitle("Reference Image");
            } else {
                getSupportActionBar().setTitle("Attachment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The up arrow is handled in onOptionsItemSelected, where android.R.id.home finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // After finish, the item still goes to super.onOptionsItemSelected, and its result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity without calling super.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(FileDocActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(FileDocActivity.this);
    }

    /**
     * Keeps navigation inside the WebView. Each followed link loads in the same view with the
     * progress bar shown and the page hidden, and onPageFinished swaps them back.
     */
    public class AppWebViewClients extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            pb.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pb.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }


        /**
         * This overload takes an error code and a description, and the one below takes a request
         * and an error object. Both only show a toast.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Toast.makeText(FileDocActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            Toast.makeText(FileDocActivity.this, "Error:" + rerr, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {}

    }
}
