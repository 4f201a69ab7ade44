/*
 * Declares an Android screen whose only lifecycle work is to run the AppCompat setup and then
 * inflate the activity_checkl_list_attach layout. Within this class nothing binds the views or
 * assigns the declared fields after construction.
 */
package com.velranex.trackd.Checklist;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.R;
import com.velranex.trackd.Support.AutoFitGridRecyclerView;
import com.velranex.trackd.Support.Global;

import org.json.JSONArray;

public class ChecklListAttachActivity extends AppCompatActivity {
    /**
     * Two distinct request-code values, 1245 for image capture and 1556 for document capture. As
     * static fields they are shared by every instance of the screen.
     */
    public static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = 1245,CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 = 1556;

    private TextView tvSave;

    LinearLayout ansqueslayout;


    LinearLayout photoView1,photoView2,photoView3,questionInfo;


    RelativeLayout photo1layout,photo2layout,photo3layout;

    ImageView photo1,photo2,photo3;

    TextView tvpath1,tvurl1,attachTextView1,tvpath2,tvurl2,attachTextView2,tvpath3,tvurl3,attachTextView3;
    String fieldid,label,type,position,reporttypeid,defaultvalue,slotId;
    SharedPreferences pref;
    String locId,locCode,locName;
    int totalcount;

    Global global;
    TextView title;
    Toolbar toolbar;

    AutoFitGridRecyclerView ansMultiRecyclerView;

    EditText fieldValue;
    JSONArray optionsArr;

    int ischecklistattach;
    int gridlayoutSize=0;

    TextView questiontv, questionNotv;


    int prevWidth =0;
    /**
     * Boxed Boolean built with Boolean.valueOf(false), so it starts non-null and reads as false
     * until something sets it.
     */
    Boolean firstOptionAdded= Boolean.valueOf(false);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate; the layout is inflated but no views are looked up
        // afterwards.
        setContentView(R.layout.activity_checkl_list_attach);
    }
}
