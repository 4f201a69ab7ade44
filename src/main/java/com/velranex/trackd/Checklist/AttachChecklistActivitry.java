package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.velranex.trackd.Issues.NewIssue;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows what was attached to one answer of a submitted report: its comment ("attComment") and its
 * images ("attImage"). Extras: "CustomVal" (the answer as JSON text), "position" (the "k/n" label
 * of the question), and the report's location "loccode" / "locid" when it has one. Tapping an
 * image raises an issue with that image for the report's location; NewIssue then comes back here
 * (Global.RaiseIssueFromAttachment).
 */
public class AttachChecklistActivitry extends AppCompatActivity {

    Global global;
    String loccode, locid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_checklist_activitry);
        global = new Global(this);

        Bundle extras = getIntent().getExtras();
        loccode = extras.getString("loccode");
        locid = extras.getString("locid");
        JSONObject customVal = new JSONObject();
        try {
            customVal = new JSONObject(extras.getString("CustomVal"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvposition = (TextView) findViewById(R.id.tv_attach_position);
        TextView tvquestion = (TextView) findViewById(R.id.tv_attach_question);
        TextView tvcomment = (TextView) findViewById(R.id.tv_attach_comment);
        LinearLayout llimages = (LinearLayout) findViewById(R.id.ll_attach_images);

        if (extras.getString("position") != null) {
            tvposition.setText(extras.getString("position"));
        }
        tvquestion.setText(customVal.optString("label"));
        tvcomment.setText(customVal.optString("attComment"));
        tvquestion.setTypeface(global.typefacebold);
        tvcomment.setTypeface(global.typeface);

        JSONArray attImages = customVal.optJSONArray("attImage");
        if (attImages != null) {
            int size = (int) (200 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < attImages.length(); i++) {
                final String url = attImages.optString(i);
                ImageView image = new ImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                llimages.addView(image);
                Picasso.with(this).load(url).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        raiseIssue(url);
                    }
                });
            }
        }
    }

    void raiseIssue(String url) {
        Global.RaiseIssueFromAttachment = true;
        Intent intent = new Intent(this, NewIssue.class);
        intent.putExtra("GalleryImage", "true");
        intent.putExtra("imagepath", url);
        HashMap<String, String> location = null;
        if (locid != null && !locid.isEmpty()) {
            ArrayList<HashMap<String, String>> loclist = Global.trakdDB.getLocationById(locid);
            if (loclist.size() > 0) {
                location = loclist.get(0);
            }
        } else if (loccode != null && !loccode.isEmpty()) {
            location = Global.trakdDB.getLocationbyCodeNewFunc(loccode);
        }
        if (location != null && location.get("locid") != null) {
            intent.putExtra("locId", location.get("locid"));
            intent.putExtra("locName", location.get("locname"));
            intent.putExtra("locCode", location.get("loccode"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.closefrom, R.anim.closeto);
    }
}
