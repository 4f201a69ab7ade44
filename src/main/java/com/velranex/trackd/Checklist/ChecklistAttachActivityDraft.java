/*
 * Draft-editing variant of the checklist attachment screen. It inflates the same
 * activity_checkl_list_attach layout as the non-draft screen and does nothing more in onCreate.
 * The extra fields for a draft id, a DraftsFieldPopulator, a draft JSON object and a string list
 * are declared but are not assigned in this class.
 */
package com.velranex.trackd.Checklist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Drafts.DraftsFieldPopulator;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChecklistAttachActivityDraft extends AppCompatActivity {
    /**
     * The image request code matches the non-draft screen (1245), while the document code here is
     * 1345 rather than 1556.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = 1245,CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 = 1345;

    private TextView tvSave;
    private LinearLayout ll_parent;
    private TextView tvraise;


    LinearLayout ansqueslayout;


    LinearLayout photoView1,photoView2,photoView3,questionInfo;


    RelativeLayout photo1layout,photo2layout,photo3layout;

    ImageView photo1,photo2,photo3;

    TextView tvpath1,tvurl1,attachTextView1,tvpath2,tvurl2,attachTextView2,tvpath3,tvurl3,attachTextView3;
    String fieldid,label,type,position,reporttypeid,defaultvalue,slotId,customValue, draftid;
    DraftsFieldPopulator draftsFieldPopulator;
    JSONObject fieldJsonDraftObj;
    SharedPreferences pref;
    String locId,locCode,locName;
    int totalcount;

    Global global;
    TextView title;
    Toolbar toolbar;

    EditText fieldValue;
    JSONArray optionsArr;

    ListView attCommentsListview;
    ArrayList<String> ar ;

    TextView questiontv, questionNotv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource is shared with ChecklListAttachActivity, so ids used by either
        // screen come from one XML file.
        setContentView(R.layout.activity_checkl_list_attach);
    }
}
