/*
 * Builds a new task, approval or question message on one screen and saves it through
 * Global.trakdDB. The user picks a response type from a popup and enters the text. They can also
 * add choice options, a due date and time, up to three reference attachments and recipients, which
 * are chosen in UsersforNewmesage. Click handlers write the draft into the private "MessageData"
 * shared preferences, and storeandSyncData reads it back from there, so those preferences form
 * shared state together with the fields typeofqstn, responseType and the attachment slots.
 * onCreate must settle the launch mode and prefs before Initialize runs, because Initialize
 * restores a "repeat" draft from them. Recipients live in the static Global.userids and
 * Global.ccUsrSet sets, and both the back button and a successful save wipe the whole preference
 * file.
 */
package com.velranex.trackd.Messaging;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Adapter.DropDownAdapter;
import com.velranex.trackd.DataModels.DropDown;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.MessagingNew.UsersforNewmesage;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessage extends AppCompatActivity {

    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Request code for the document picker. Its results are copied to a local file by
     * SupportMethods.writeFileContent before the size check, while both media pickers use request
     * code 289 instead.
     */
    public static final int REQUEST_CODE_PICK_FILE = 1798;

    LinearLayout parent;
    /**
     * Maps each dynamic option row's tag, which is the count value when the row was created, to
     * its EditText. The last option lives in etoptionstatic and not here, so a question with N
     * options has N-1 entries. openDialog replaces the map with a new one whenever the type popup
     * opens.
     */
    HashMap<Integer, EditText> edmap;
    TextView tvtext, tvMultichoicesingleselect, tvMultichoiceselect, tvdate, tvselecteddateTime, tvdateandtime, tvnumber, tvimageupload, tvnoanswerrequired,
            tvqstn, tvQheader, tvselecttype, tvduedate, tvattheader, tvselectresponse, tvChecklist, tvSelectChecklist;
    RelativeLayout rellaylistener, relimage, secondattachrl, thirdattachurl, firstattachrl, btnattach, relmultichoice, selectqtype;
    LinearLayout ll_normalquestionslayout, ll_Multichoice, ll_selectchecklistlayout, laycross, linlay, relSubmit;
    ImageView ivdialogclose;
    Button btnaddrow;
    Dialog dialog;
    LinearLayout recentchildlayout;
    EditText etqstncontent, etoptionstatic;
    ImageView ivback, ibcrossfiled, ivcloseremovedialog;
    TextView tvqstnmultichoice, tvrefdoc, tvfilepath, tvapprovalhead, tvapprovalopt, tvtaskhead, tvtaskopt, tvsubmit;
    Random rand;
    List<Integer> list;
    TextView tvmenuselected;
    TextView heading;
    CheckBox cbimgreq1, cbImgreq2, cbanyfile1, cbanyfile2, cbImgreqtask, cbanyfiletask, cbprivate;
    RelativeLayout layoutfilereqtask;
    ImageView playsend;
    LinearLayout linlayusers;
    Global global;
    Toolbar toolbar;
    /**
     * Message kind: "question", "approval", "task", or empty before any choice. Submit sends it as
     * the data "type" field and demands a responseType only when it is "question"; the checklist
     * entry also counts as "question".
     */
    String typeofqstn;
    TextView tvheader;
    String groupid, receiverid, isgroup, path2;
    /**
     * cb and filetype track the per-question checkboxes, while cbtask tracks the task-level pair.
     * Submit writes cbtask as the "imagereq" text.
     */
    boolean cb, cbtask;
    /**
     * True only when the intent's isgroup extra is "repeat". Initialize and questionTypeSelector
     * then restore the options, attachments and file checkboxes from prefs instead of applying
     * defaults.
     */
    boolean isRepeat = false;
    /**
     * Tag of the most recently added option row. Together with recentchildlayout it lets the
     * static field's clear button pull that row back into the field.
     */
    int recentag;
    int filetype = 0;
    /**
     * 0 means no task file requirement, 1 camera image only and 2 any file. Submit turns 1 and 2
     * into the attachmentTypes strings "cam" and "any".
     */
    int filetypefortask = 0;
    SharedPreferences prefs;
    LinkedList<Integer> linkids;
    private Point mSize;

    TextView tvselectusers, tvselecteddusers, tvremove, tvchange;
    LinearLayout layoutmoreoptions, layshowmoreoptions;
    TextView tvmoreoptions;
    /**
     * Tag source for option rows. It is reset to 0 before each batch of default or restored rows,
     * so tags restart from 1.
     */
    int count = 0;
    /**
     * Which reference slot, 1 to 3, the next picked file fills. It stays 0 until a slot is tapped,
     * and setImageRefattachedText drops any result while it is 0.
     */
    Integer attachementTypePos = 0;
    ArrayList<String> filePaths = new ArrayList<>();
    String responseType = "";
    String recentAddedoption;

    // attachment for attach docs
    String SelectedFileblobUrl1,SelectedFileblobUrl2,SelectedFileblobUrl3,Selectedfilepath1,Selectedfilepath2,Selectedfilepath3;
    TextView refattachtext1,refattachtext2,refattachtext3,tvtxtattrefdoc;
    ImageView refattach1,refattach2,refattach3;

    /**
     * In repeat mode Initialize loads the stored "attachment" array into SelectedFileblobUrl. It
     * expects objects with a "values" key and replays them into slots 1, 2 and 3 in order.
     */
    JSONArray SelectedFileblobUrl,Selectedfilepath;
    Dialog removedialog;

    /**
     * One listener shared by the type popup's entries, the add-row button, the submit bar and the
     * layout toggles, dispatched on view id. Each type entry stores typeofqstn both in the field
     * and in prefs "questiontype" and sets responseType. It then lets questionTypeSelector dismiss
     * the popup and switch the layouts.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnaddrow:
                    // Moves the text in the static last-option field into a new dynamic row and
                    // empties the field, so the static field always holds the option being typed
                    // last. For example, rows [Yes] with "No" in the field become rows [Yes, No]
                    // and a blank field.
                    multichoicepopulator(etoptionstatic.getText().toString());
                    etoptionstatic.setText("");
                    break;
                case R.id.checklist:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    // Checklist uses layout type 4, which shows the checklist picker in place of
                    // the task file options.
                    questionTypeSelector(4, getResources().getString(R.string.title_activity_checklist_report));
                    responseType = "checklist";
                    break;
                case R.id.date:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    responseType = "date";
                    questionTypeSelector(1, getResources().getString(R.string.Date));
                    break;
                case R.id.dateandtime:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    responseType = "datetime";
                    questionTypeSelector(1, getResources().getString(R.string.DateTime));
                    break;
                case R.id.imgupload:
                    questionTypeSelector(1, getResources().getString(R.string.ImageUpload));
                    break;
                // Validation runs in order: message text, a response type for questions, options,
                // then expiry. Each piece is copied into prefs before storeandSyncData reads it
                // back. A failed check shows a toast and returns, leaving the screen open.
                case R.id.laysubmit: {
                    if (etqstncontent.getText().toString().trim().isEmpty()) {
                        Toast.makeText(NewMessage.this, String.format(getResources().getString(R.string.messageboxcannotbeempty), Global.globalization("message")), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (typeofqstn.equals("question") && responseType.isEmpty()) {
                        Toast.makeText(NewMessage.this, getResources().getString(R.string.selectanswertypeforquestion), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    prefs.edit().putString("label", etqstncontent.getText().toString()).commit();
                    // imagereq is the text "true" or "false". attachmentTypes is written only when
                    // filetypefortask is 1 or 2; at 0 the key keeps whatever it already held.
                    prefs.edit().putString("imagereq", "" + cbtask).commit();
                    if (filetypefortask == 1) {
                        prefs.edit().putString("attachmentTypes", "cam").commit();
                    } else if (filetypefortask == 2) {
                        prefs.edit().putString("attachmentTypes", "any").commit();
                    }
                    prefs.edit().putString("responsetype", "" + responseType).commit();

                    // Only filled slots are collected, so the arrays are compacted. With slots 1
                    // and 3 filled, blobUrls holds two entries at indexes 0 and 1. The path list
                    // drops blank entries on its own, and storeandSyncData later pairs the two
                    // arrays by index.
                    JSONArray blobUrls = new JSONArray();
                    if (SelectedFileblobUrl1 != null && !SelectedFileblobUrl1.isEmpty()) {
                        blobUrls.put(SelectedFileblobUrl1);
                    }
                    if (SelectedFileblobUrl2 != null && !SelectedFileblobUrl2.isEmpty()) {
                        blobUrls.put(SelectedFileblobUrl2);
                    }
                    if (SelectedFileblobUrl3 != null && !SelectedFileblobUrl3.isEmpty()) {
                        blobUrls.put(SelectedFileblobUrl3);
                    }
                    JSONArray filePathsArray = new JSONArray();
                    if (Selectedfilepath1 != null && !Selectedfilepath1.trim().isEmpty()) {
                        filePathsArray.put(Selectedfilepath1);
                    }
                    if (Selectedfilepath2 != null && !Selectedfilepath2.trim().isEmpty()) {
                        filePathsArray.put(Selectedfilepath2);
                    }
                    if (Selectedfilepath3 != null && !Selectedfilepath3.trim().isEmpty()) {
                        filePathsArray.put(Selectedfilepath3);
                    }
                    prefs.edit().putString("attachment", "" + blobUrls).commit();
                    prefs.edit().putString("attachmentfilepath", "" + filePathsArray).commit();

                    JSONArray options = new JSONArray();
                    // Multiple-choice questions need at least one dynamic row and a non-blank
                    // static field. The options become the row texts in edmap's iteration order
                    // followed by the static text, for example ["Yes","No"]. Every other kind
                    // stores an empty values string.
                    if (typeofqstn.equals("question") && edmap.size() == 0 && (responseType.equals("checkbox") || responseType.equals("radio"))) {
                        Toast.makeText(NewMessage.this, "Add your options", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (typeofqstn.equals("question") && edmap.size() > 0 && (responseType.equals("checkbox") || responseType.equals("radio"))) {
                        for (Integer key : edmap.keySet()) {
                            if (edmap.get(key).getText().toString().isEmpty()) {
                                Toast.makeText(NewMessage.this, getResources().getString(R.string.optionscannotbeblank), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            options.put("" + edmap.get(key).getText().toString());
                        }
                        if (etoptionstatic.getText().toString().trim().isEmpty()) {
                            Toast.makeText(NewMessage.this, getResources().getString(R.string.optionscannotbeblank), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        options.put("" + etoptionstatic.getText().toString());
                        prefs.edit().putString("values", "" + options).commit();
                    } else {
                        prefs.edit().putString("values", "").commit();
                    }

                    // dateparse is written by datedialog as dd-MM-yyyy and gets " hh:mm a"
                    // appended once the time picker confirms. The first parse uses
                    // Global.mobtimeFormat9; if it throws, the catch retries with an end-of-day
                    // time appended and adds that same suffix to the display "date".
                    if (!prefs.getString("dateparse", "").isEmpty()) {
                        SimpleDateFormat mobsdf5 = new SimpleDateFormat(Global.mobtimeFormat5);
                        SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat9);
                        Date expiryDate = null;
                        long currentTime = 0L;
                        try {
                            expiryDate = sdf.parse(prefs.getString("dateparse", ""));
                            currentTime = Global.getCurrTimeinMillisecs();
                        } catch (ParseException e) {
                            // only a date was picked, so the expiry defaults to the end of that day
                            try {
                                expiryDate = sdf.parse(prefs.getString("dateparse", "") + " 11:59 pm");
                                currentTime = Global.getCurrTimeinMillisecs();
                                prefs.edit().putString("date", prefs.getString("date", "") + " 11:59 pm").commit();
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                                Toast.makeText(NewMessage.this, getResources().getString(R.string.selectdate), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Both parse paths either set expiryDate and currentTime or return, so
                        // both are set here. An expiry equal to the current millisecond counts as
                        // expired.
                        if (expiryDate.getTime() <= currentTime) {
                            Toast.makeText(NewMessage.this, getResources().getString(R.string.expirytimecannotbelessthancurrenttime), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    storeandSyncData();
                    break;
                }
                case R.id.ll_normalquestionslayout:
                    openDialog();
                    break;
                case R.id.ll_selectchecklistlayout:
                    openSelectCheccklistDropDown();
                    break;
                case R.id.multiselect:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    responseType = "checkbox";
                    questionTypeSelector(2, getResources().getString(R.string.multichoicemultiselect));
                    break;
                case R.id.multisingle:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    responseType = "radio";
                    questionTypeSelector(2, getResources().getString(R.string.multichoicesingleselect));
                    break;
                case R.id.noanswer:
                    responseType = "number";
                    questionTypeSelector(3, getResources().getString(R.string.Noanswerrequired));
                    break;
                case R.id.number:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    responseType = "number";
                    questionTypeSelector(1, getResources().getString(R.string.Number));
                    break;
                case R.id.relmultichoice:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    openDialog();
                    break;
                case R.id.text:
                    typeofqstn = "question";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.text));
                    responseType = "text";
                    break;
                // Approvals and tasks use the radio response with no options of their own. The
                // options branch at submit applies only to "question", so values stays an empty
                // string for them.
                case R.id.tvapprovalhead:
                    responseType = "radio";
                    typeofqstn = "approval";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.approval));
                    break;
                case R.id.tvtaskhead:
                    responseType = "radio";
                    typeofqstn = "task";
                    prefs.edit().putString("questiontype", typeofqstn).commit();
                    questionTypeSelector(1, getResources().getString(R.string.task));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        toolbar = (Toolbar) findViewById(R.id.toolbar_newmsg);
        setSupportActionBar(toolbar);
        global = new Global(this);
        tvmenuselected = (TextView) toolbar.findViewById(R.id.menuSelected);
        // heading and tvmenuselected refer to the same toolbar TextView. The question title that
        // Initialize sets for repeat question drafts therefore replaces this task title.
        heading = (TextView) toolbar.findViewById(R.id.menuSelected);
        heading.setText(String.format(getResources().getString(R.string.new_task), Global.globalization("task")));
        rellaylistener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        layshowmoreoptions = (LinearLayout) findViewById(R.id.layshowmoreoptions);
        layoutmoreoptions = (LinearLayout) findViewById(R.id.layoutmoreoptions);
        tvmoreoptions = (TextView) findViewById(R.id.tvmoreoptions);
        tvmoreoptions.setTypeface(global.typefacebold);
        playsend = (ImageView) toolbar.findViewById(R.id.playsend);
        playsend.setVisibility(View.GONE);

        firstattachrl=(RelativeLayout)findViewById(R.id.firstattachrl);
        secondattachrl=(RelativeLayout)findViewById(R.id.secondattachrl);
        thirdattachurl=(RelativeLayout)findViewById(R.id.thirdattachrl);

        refattach1=findViewById(R.id.refattach1);
        refattach2=findViewById(R.id.refattach2);
        refattach3=findViewById(R.id.refattach3);

        refattachtext1=findViewById(R.id.refattachtext1);
        refattachtext2=findViewById(R.id.refattachtext2);
        refattachtext3=findViewById(R.id.refattachtext3);



        // Draft store used by every step. Initialize reads it immediately, so it must be assigned
        // before Initialize runs.
        prefs = getSharedPreferences("MessageData", Context.MODE_PRIVATE);
        typeofqstn="";

        SelectedFileblobUrl=new JSONArray();
        Selectedfilepath=new JSONArray();

        // The launching intent must carry an isgroup extra, because equals is called on it
        // directly. "repeat" reuses the stored draft and takes the kind from the questiontype
        // extra. "independent" starts with empty recipient sets and shows the more-options area.
        // Any other value reads groupid and receiverid from the extras.
        if(getIntent().getExtras().getString("isgroup").equals("repeat")){
            isgroup = getIntent().getExtras().getString("isgroup");
            groupid = "";
            receiverid = "";
            typeofqstn=getIntent().getExtras().getString("questiontype");
            isRepeat=true;
        }else if(getIntent().getExtras().getString("isgroup").equals("independent")){
            isgroup = getIntent().getExtras().getString("isgroup");
            groupid = "";
            receiverid = "";
            layoutmoreoptions.setVisibility(View.VISIBLE);
            // These static sets are shared with UsersforNewmesage, so replacing them here drops
            // recipients picked for an earlier message.
            Global.userids = new HashSet<>();
            Global.ccUsrSet = new HashSet<>();
            layshowmoreoptions.setVisibility(View.GONE);
        }else {

            isgroup = getIntent().getExtras().getString("isgroup");
            groupid = getIntent().getExtras().getString("groupid");
            receiverid = getIntent().getExtras().getString("receiverid");
        }





        // Slots 2 and 3 stay invisible until setImageRefattachedText fills the slot before them.
        secondattachrl.setVisibility(View.INVISIBLE);
        thirdattachurl.setVisibility(View.INVISIBLE);





        // Runs after the mode branch because Initialize relies on isRepeat, typeofqstn and prefs
        // already being set.
        Initialize();

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Display display = getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);

        selectqtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        firstattachrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A slot with a non-empty blob URL offers change or remove, while an empty or
                // never-filled slot opens the chooser. Setting attachementTypePos after the dialog
                // is shown still works, because the pick result arrives later in onActivityResult.
                if (SelectedFileblobUrl1 != null) {
                    if (!SelectedFileblobUrl1.isEmpty()) {
                        displayremovedialog(1);
                    }
                    else{
                        loadAttachmentDialog();
                        attachementTypePos=1;
                    }
                }
                    else{
                        loadAttachmentDialog();
                        attachementTypePos=1;
                    }


                }

        });
        secondattachrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectedFileblobUrl2 !=null) {
                    if (!SelectedFileblobUrl2.isEmpty()) {
                        displayremovedialog(2);
                    } else {
                        loadAttachmentDialog();
                        attachementTypePos=2;
                    }
                }
                else{
                    loadAttachmentDialog();
                    attachementTypePos=2;
                }
            }

        });

        thirdattachurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if( SelectedFileblobUrl3 != null) {
                   if (!SelectedFileblobUrl3.isEmpty()) {
                       displayremovedialog(3);
                   } else {
                       loadAttachmentDialog();
                       attachementTypePos = 3;
                   }

               }
               else{
                   loadAttachmentDialog();
                   attachementTypePos = 3;
               }

            }
        });




        // Shows the same chooser as loadAttachmentDialog but does not set attachementTypePos. Its
        // result therefore goes to whichever slot was tapped last, or is dropped while that value
        // is still 0.
        btnattach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewMessage.this);
                builder.setTitle(getResources().getString(R.string.attachment));
                builder.setMessage(getResources().getString(R.string.selecttypeofattchment));
                builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.photovideo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder6 = new AlertDialog.Builder(NewMessage.this);
                        builder6.setTitle(getResources().getString(R.string.Selectmediatype));
                        builder6.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                // Image and video picks share request code 289. onActivityResult
                                // resolves them to a file path through Global.getPath.
                                startActivityForResult(Intent.createChooser(intent, "Select Image"), 289);
                                dialog.dismiss();
                            }
                        });
                        builder6.setNegativeButton("Video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Image"), 289);
                                dialog.dismiss();
                            }
                        });
                        builder6.show();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.document), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        intent.setType("*/*");

                        String[] mimeTypes = {
                                "application/msword",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                                "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                                "text/plain",
                                "application/pdf"
                        };

                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);


                        startActivityForResult(intent, REQUEST_CODE_PICK_FILE);

                    }

                });
                builder.create().show();
            }
        });
        linlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // datedialog chains into the time picker, and both write the due date into prefs
                // and this label.
                datedialog();
                tvselecteddateTime.setTypeface(global.typeface);

            }
        });
        laycross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the single-file area and brings back the attach button and its hint,
                // which onActivityResult hides.
                tvfilepath.setText("");
                relimage.setVisibility(View.INVISIBLE);
                btnattach.setVisibility(View.VISIBLE);
                tvtxtattrefdoc.setVisibility(View.VISIBLE);

            }
        });

        rellaylistener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layshowmoreoptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the extra options and hides the toggle itself, so the toggle works only
                // once per screen.
                layoutmoreoptions.setVisibility(View.VISIBLE);
                layshowmoreoptions.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Shows a change-or-remove popup for slot pos, 1 to 3. Change reopens the chooser aimed at the
     * same slot. Remove resets that slot's path and blob URL to empty strings, which the slot
     * handlers and submit treat like an unfilled slot, and restores the default label and icon.
     * Later slots keep their contents and visibility.
     */
    void displayremovedialog(final int pos) {

        removedialog = new Dialog(NewMessage.this);
        removedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        removedialog.setContentView(R.layout.removeattachment);
        removedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvchange=(TextView)removedialog.findViewById(R.id.tvchange);
        tvremove=(TextView)removedialog.findViewById(R.id.tvremove);
        ivcloseremovedialog=(ImageView)removedialog.findViewById(R.id.ivcloseremovedialog);

        tvchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAttachmentDialog();
                attachementTypePos=pos;
                removedialog.dismiss();
            }
        });

        tvremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pos == 1) {
                    Selectedfilepath1 = "";
                    SelectedFileblobUrl1 = "";
                    refattachtext1.setText(getResources().getString(R.string.attach_files));
                    refattach1.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));
                } else if (pos == 2) {
                    Selectedfilepath2 = "";
                    SelectedFileblobUrl2 = "";
                    refattachtext2.setText(getResources().getString(R.string.attach_files));
                    refattach2.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));

                } else if (pos == 3) {
                    Selectedfilepath3 = "";
                    SelectedFileblobUrl3 = "";
                    refattachtext3.setText(getResources().getString(R.string.attach_files));
                    refattach3.setImageDrawable(getResources().getDrawable(R.drawable.attach_files));
                }

                removedialog.dismiss();


            }
        });


        ivcloseremovedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removedialog.dismiss();
            }
        });
        removedialog.show();
    }


    @Override
    public void onBackPressed() {
        // Clearing the whole MessageData file discards the draft, so the next Initialize starts
        // with an empty label and restores no repeat data.
        prefs.edit().clear().commit();
        finish();
    }

    /**
     * Three-way chooser. Cancel closes it. Photo/video asks whether to pick an image or a video
     * and launches ACTION_GET_CONTENT with request 289. Document launches ACTION_OPEN_DOCUMENT for
     * one file with REQUEST_CODE_PICK_FILE. Callers set attachementTypePos so the result knows its
     * slot.
     */
    public void loadAttachmentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(NewMessage.this);
        builder.setTitle(getResources().getString(R.string.attachment));
        builder.setMessage(getResources().getString(R.string.selecttypeofattchment));
        builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNeutralButton(getResources().getString(R.string.photovideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder6 = new AlertDialog.Builder(NewMessage.this);
                builder6.setTitle(getResources().getString(R.string.Selectmediatype));
                builder6.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Image"), 289);
                        dialog.dismiss();
                    }
                });
                builder6.setNegativeButton("Video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Image"), 289);
                        dialog.dismiss();
                    }
                });
                builder6.show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.document), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {



                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setType("*/*");

                String[] mimeTypes = {
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                        "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                        "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                        "text/plain",
                        "application/pdf"
                };

                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);


                startActivityForResult(intent, REQUEST_CODE_PICK_FILE);


            }
        });
        builder.create().show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Global.setAppStateForeground(this);
        try {
            // The counts come from the Global sets that UsersforNewmesage fills, so returning from
            // that screen refreshes this line. A null set throws NullPointerException, which is
            // caught and leaves the previous text.
            tvselecteddusers.setText("Selected Users - "  + Global.userids.size() + ", Users in CC - " + Global.ccUsrSet.size());
        }catch (NullPointerException e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.setAppStateBackground(this);
    }

    /**
     * Opens on today's date. A pick stores two forms: "date" as dd MMM yyyy for display and for
     * the later expiry conversion, and "dateparse" as dd-MM-yyyy for the submit check. It then
     * opens the time picker for the same day.
     */
    void datedialog() {
        Calendar calendar = Calendar.getInstance();
        int syear = calendar.get(Calendar.YEAR);
        int smonth = calendar.get(Calendar.MONTH);
        int sday = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedyear, selectedmonth, selectedday);
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                prefs.edit().putString("date", sdf.format(calendar.getTime())).commit();
                prefs.edit().putString("dateparse", sdf1.format(calendar.getTime())).commit();
                timedialog(sdf.format(calendar.getTime()),selectedyear, selectedmonth, selectedday, sdf.format(calendar.getTime()));
            }
        }, syear, smonth, sday);
        dp.setTitle(getResources().getString(R.string.selectdate));
        dp.show();
    }

    void timedialog(final String date, final int year, final int month, final int day, final String prefsdate) {
        // The date alone is shown first so it stays visible if the time picker is cancelled. In
        // that case dateparse has no time part, and submit falls back to the end of that day.
        tvselecteddateTime.setText(date);
        Calendar calendar = Calendar.getInstance();
        int chour = calendar.get(Calendar.HOUR_OF_DAY);
        int cmin = calendar.get(Calendar.MINUTE);
        TimePickerDialog tp = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                // The picker shows a 24-hour clock, but the result is formatted with hh:mm a, so
                // 14:05 becomes "02:05 PM" in an English locale. That text is appended to the
                // display date after a comma and to dateparse after a space.
                calendar.set(year, month, day, hourOfDay, minute);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                // dateparse is read back rather than rebuilt, so the time is appended to the date
                // value that datedialog just wrote.
                String pref = prefs.getString("dateparse", "");
                tvselecteddateTime.setText(date + ", " + sdf.format(calendar.getTime()));
                prefs.edit().putString("date", prefsdate + ", " + sdf.format(calendar.getTime())).commit();
                prefs.edit().putString("dateparse", pref + " " + sdf.format(calendar.getTime())).commit();
            }
        }, chour, cmin, true);
        tp.setTitle(getResources().getString(R.string.selecttime));
        tp.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The attach button and its hint are hidden for any result, including a cancelled pick.
        btnattach.setVisibility(View.GONE);
        tvtxtattrefdoc.setVisibility(View.GONE);
        switch (requestCode) {
            case 289:
                // Size is the byte length divided by 1024 twice with integer division, so whole
                // mebibytes are compared. 10,485,759 bytes gives 9 and 11,534,335 bytes gives 10,
                // and both are accepted. 11,534,336 bytes gives 11 and is rejected.
                if (requestCode == 289 && resultCode == RESULT_OK && data != null) {
                    Uri seluri = data.getData();
                    String path = Global.getPath(getApplicationContext(), seluri);
                    String filePath = path;
                    File f = new File(filePath);
                    long diff = f.length() / 1024;
                    long diffinmb = Integer.parseInt(String.valueOf(diff)) / 1024;
                    Float aFloat = Float.valueOf(diffinmb);

                    // The name after the last slash becomes the upload name, with spaces removed
                    // and URI-encoded; "/sdcard/My Photo.jpg" gives "MyPhoto.jpg".
                    // global.getImageUploadUrl then derives the blob URL stored for the slot from
                    // that name.
                    String fileuploadpath=path.substring(path.lastIndexOf("/") + 1);
                    if (aFloat <= 10) {
                        String encodedFileName = Uri.encode(fileuploadpath.replace(" ", ""));
                        encodedFileName=encodedFileName.trim();
                        String encodedFileName1 = encodedFileName.replace(" ", "");
                        String blobUrl = global.getImageUploadUrl(encodedFileName1);


                        setImageRefattachedText(encodedFileName1.trim(),path,blobUrl,"image");

                    } else {
                        Toast.makeText(NewMessage.this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                    }


                }
                break;

            case REQUEST_CODE_PICK_FILE:
                if (resultCode == RESULT_OK && data != null) {
                    if (data != null) {
                        Uri seluri = data.getData();
                        if (seluri == null) {
                            Toast.makeText(getApplicationContext(), "Unable to Extract file", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String ath = null;
                        try {
                            // The document is copied through SupportMethods.writeFileContent,
                            // which returns the local path used for the size check and the name. A
                            // null path, which also results when it throws IOException, ends the
                            // handler without touching any slot.
                            ath = SupportMethods.writeFileContent(seluri, NewMessage.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (ath == null) return;

                        String filePath = ath;
                        File f = new File(filePath);
                        long diff = f.length() / 1024;
                        long diffinmb = Integer.parseInt(String.valueOf(diff)) / 1024;
                        Float aFloat = Float.valueOf(diffinmb);
                        if (aFloat <= 10) {
                            String blobUrl = "";

                            String encodedFileName = Uri.encode(ath.substring(ath.lastIndexOf("/") + 1).replace(" ", ""));
                            encodedFileName = encodedFileName.trim();
                            String encodedFileName1 = encodedFileName.replace(" ", "");
                            blobUrl = global.getImageUploadUrl(encodedFileName1);
                            setImageRefattachedText(encodedFileName1.trim(), ath, blobUrl, "doc");

                        } else {
                            Toast.makeText(NewMessage.this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show();
                        }


                    }
                }
                break;
        }
    }

        /**
         * Stores a picked or restored file into the slot named by attachementTypePos, shows its
         * name and reveals the next slot. It then picks the slot's icon from the blob URL's
         * extension. Positions outside 1 to 3 store nothing and change no icon.
         */
        void setImageRefattachedText(String fileName,String filePathOrName,String blobUrl,String type){
        if(attachementTypePos==0){
            return;
        }
        else if(attachementTypePos==1){
            Selectedfilepath1=filePathOrName;
            SelectedFileblobUrl1=blobUrl;
            refattachtext1.setText(fileName);
            secondattachrl.setVisibility(View.VISIBLE);
        }

        else if(attachementTypePos==2){
            Selectedfilepath2=filePathOrName;
            SelectedFileblobUrl2=blobUrl;
            refattachtext2.setText(fileName);
            thirdattachurl.setVisibility(View.VISIBLE);
        }
        else if(attachementTypePos==3) {

            Selectedfilepath3 = filePathOrName;
            SelectedFileblobUrl3 = blobUrl;
            refattachtext3.setText(fileName);
        }

        // The extension tests use contains and run in order. "docx" and "pptx" get the generic
        // file icon, "pdf" the PDF icon, and "xls", "xlsx" or "csv" the spreadsheet icon. png, jpg
        // and jpeg get the image icon, and anything else, such as "mp4", gets the video icon.
        if(!blobUrl.isEmpty()){
            String fileExtension=getMimeType(blobUrl);
            if (fileExtension.contains("txt") || fileExtension.contains("doc") || fileExtension.contains("ppt")) {
                if(attachementTypePos==1) {
                    refattach1.setImageResource(R.drawable.file_respond_ico_lowbg);
                }
                else if(attachementTypePos==2) {
                    refattach2.setImageResource(R.drawable.file_respond_ico_lowbg);
                    }

                else if(attachementTypePos==3){
                refattach3.setImageResource(R.drawable.file_respond_ico_lowbg);
                }
            } else if (fileExtension.contains("pdf")) {
                if(attachementTypePos==1) {
                    refattach1.setImageResource(R.drawable.pdf_ico);
                }
                else if(attachementTypePos==2) {
                   refattach2.setImageResource(R.drawable.pdf_ico);
                    }


                else if(attachementTypePos==3){
                refattach3.setImageResource(R.drawable.pdf_ico);
                }
            } else if (fileExtension.contains("xls") || fileExtension.contains("xlsx") || fileExtension.contains("csv")) {
                if(attachementTypePos==1) {
                    refattach1.setImageResource(R.drawable.xl_ico);
                }
                else if(attachementTypePos==2) {
                    refattach2.setImageResource(R.drawable.xl_ico);
                    }

                else if(attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.xl_ico);
                }
            }
            else if (fileExtension.contains("png") || fileExtension.contains("jpg") || fileExtension.contains("jpeg")) {

                if(attachementTypePos==1) {
                    refattach1.setImageResource(R.drawable.images_ico);
                }
                else if(attachementTypePos==2) {
                    refattach2.setImageResource(R.drawable.images_ico);
                    }

                else if(attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.images_ico);
                }
            }
            else{

                if(attachementTypePos==1) {
                    refattach1.setImageResource(R.drawable.video_respond_ico_lowbg);
                }
                else if(attachementTypePos==2) {
                    refattach2.setImageResource(R.drawable.video_respond_ico_lowbg);
                    }
                else if(attachementTypePos==3){
                    refattach3.setImageResource(R.drawable.video_respond_ico_lowbg);
                }
            }
        }
        }




    /**
     * Builds the checklist choices from the JSON array stored under allReportTypes in
     * Global.loginPref, using each object's _id and name. If the stored string fails to parse, the
     * list stays empty and only a toast appears. Typing in the search box filters through
     * DropDownAdapter's filter. Tapping a row saves its id as selectedReportId, which
     * storeandSyncData requires for checklist responses.
     */
    void openSelectCheccklistDropDown() {


        ArrayList<DropDown> dropdownarray = new ArrayList<>();
        JSONArray jsonarray = new JSONArray();
        try {
            jsonarray = new JSONArray(Global.loginPref.getString("allReportTypes",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = new JSONObject(jsonarray.optJSONObject(i).toString());
                DropDown dd = new DropDown();
                dd.setChecklistId(json.optString("_id"));
                dd.setOptionName(json.optString("name"));
                dropdownarray.add(dd);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dropdownarray.size() > 0) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

            LayoutInflater layoutInflaterAndroid = getLayoutInflater();
            View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_list_autosuggest, null);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(true);

            TextView dialogHeader = (TextView) dialogView.findViewById(R.id.dialogHeader);
            dialogHeader.setText(getResources().getString(R.string.select_value));
            dialogHeader.setTypeface(global.typefacebold);

            final EditText autosuggest = (EditText) dialogView.findViewById(R.id.autosuggest);
            ListView dialoglist = (ListView) dialogView.findViewById(R.id.dialogList);

            final DropDownAdapter adapter = new DropDownAdapter(this, dropdownarray);
            dialoglist.setAdapter(adapter);
            autosuggest.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            final android.app.AlertDialog dropListDialog = alertDialogBuilder.create();


            dialoglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String optionname = null;
                    try {
                        // Any exception while reading the row leaves optionname null. The label is
                        // then set to no text and selectedReportId keeps its previous value.
                        optionname = ((DropDown) parent.getItemAtPosition(position)).getOptionName();
                        prefs.edit().putString("selectedReportId",((DropDown) parent.getItemAtPosition(position)).getChecklistId()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvSelectChecklist.setText(optionname);
                    dropListDialog.dismiss();
                }
            });

            dropListDialog.show();

        } else {
            Toast.makeText(this, "No checklist available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds the type popup on every open and resets edmap. The dynamic rows are rebuilt by
     * questionTypeSelector when a multiple-choice type is picked again. Every type entry routes to
     * ClickListener. Image upload and no-answer stay hidden, and checklist is hidden when
     * Global.trakdDB.isUserOnlyFieldUserInAllSites() returns true.
     */
    void openDialog() {
        edmap = new HashMap<>();
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.questiontypeslayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ivdialogclose = (ImageView) dialog.findViewById(R.id.ivdialogclose);
        tvtext = (TextView) dialog.findViewById(R.id.text);
        tvMultichoicesingleselect = (TextView) dialog.findViewById(R.id.multisingle);
        tvMultichoiceselect = (TextView) dialog.findViewById(R.id.multiselect);
        tvdate = (TextView) dialog.findViewById(R.id.date);
        tvdateandtime = (TextView) dialog.findViewById(R.id.dateandtime);
        tvnumber = (TextView) dialog.findViewById(R.id.number);
        tvimageupload = (TextView) dialog.findViewById(R.id.imgupload);
        tvnoanswerrequired = (TextView) dialog.findViewById(R.id.noanswer);
        tvapprovalhead = (TextView) dialog.findViewById(R.id.tvapprovalhead);
        tvapprovalopt = (TextView) dialog.findViewById(R.id.tvapprovalopt);
        tvtaskhead = (TextView) dialog.findViewById(R.id.tvtaskhead);
        tvtaskopt = (TextView) dialog.findViewById(R.id.tvtaskopt);
        tvselectresponse= (TextView) dialog.findViewById(R.id.tvselectresponse);

        tvChecklist= (TextView) dialog.findViewById(R.id.checklist);
        tvChecklist.setText(Global.globalization("Checklist"));
        tvChecklist.setTypeface(global.typeface);
        tvChecklist.setOnClickListener(ClickListener);



        tvselectresponse.setTypeface(global.typefacenormal);
        tvapprovalhead.setTypeface(global.typeface);
        tvapprovalopt.setTypeface(global.typeface);
        tvtaskhead.setTypeface(global.typeface);
        tvtaskopt.setTypeface(global.typeface);
        tvtext.setTypeface(global.typeface);
        tvMultichoicesingleselect.setTypeface(global.typeface);
        tvMultichoiceselect.setTypeface(global.typeface);
        tvdate.setTypeface(global.typeface);
        tvdateandtime.setTypeface(global.typeface);
        tvnumber.setTypeface(global.typeface);
        tvimageupload.setTypeface(global.typeface);
        tvnoanswerrequired.setTypeface(global.typeface);
        tvimageupload.setVisibility(View.GONE);
        tvnoanswerrequired.setVisibility(View.GONE);
        tvtext.setOnClickListener(ClickListener);
        tvMultichoicesingleselect.setOnClickListener(ClickListener);
        tvMultichoiceselect.setOnClickListener(ClickListener);
        tvdate.setOnClickListener(ClickListener);
        tvdateandtime.setOnClickListener(ClickListener);
        tvnumber.setOnClickListener(ClickListener);
        tvimageupload.setOnClickListener(ClickListener);
        tvnoanswerrequired.setOnClickListener(ClickListener);
        tvapprovalhead.setOnClickListener(ClickListener);
        tvtaskhead.setOnClickListener(ClickListener);
        tvtaskhead.setText(String.format(getResources().getString(R.string.task_status), Global.globalization("task")));

        if (Global.trakdDB.isUserOnlyFieldUserInAllSites())
            tvChecklist.setVisibility(View.GONE);

        ivdialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Binds the form views and listeners, then restores state from prefs. That state is the saved
     * label and the private flag, and for repeat drafts also the attachments, task file
     * checkboxes, response type and options. It needs prefs, global and isRepeat to be set by
     * onCreate first.
     */
    public void Initialize() {
        selectqtype = (RelativeLayout) findViewById(R.id.selectqtype);
        tvheader = (TextView) findViewById(R.id.tvheader);
        tvheader.setTypeface(global.typeface);

        cbprivate=findViewById(R.id.cbprivate);
        cbprivate.setTypeface(global.typefacenormal);
        playsend = (ImageView) findViewById(R.id.playsend);
        laycross = (LinearLayout) findViewById(R.id.laycross);
        linlayusers = (LinearLayout) findViewById(R.id.linlayusers);
        tvfilepath = (TextView) findViewById(R.id.tvfilepath);
        relimage = (RelativeLayout) findViewById(R.id.relimage);

        btnattach = (RelativeLayout) findViewById(R.id.btnattach);
        etqstncontent = (EditText) findViewById(R.id.etqstncontent);
        etqstncontent.setText("");
        etqstncontent.setTypeface(global.typefacenormal);
        // Restores the text stored under "label". It is empty after onBackPressed or a save has
        // cleared prefs.
        etqstncontent.setText(prefs.getString("label", ""));


        tvselecteddateTime = (TextView) findViewById(R.id.tvselecteddateTime);

        linlay = (LinearLayout) findViewById(R.id.linlay);

        linlay = (LinearLayout) findViewById(R.id.linlay);
        tvduedate = (TextView) findViewById(R.id.tvduedate);
        tvduedate.setTypeface(global.typeface);
        tvQheader = (TextView) findViewById(R.id.tvQheader);
        tvQheader.setTypeface(global.typeface);
        tvselecttype = (TextView) findViewById(R.id.tvselecttype);
        tvselecttype.setTypeface(global.typeface);

        tvSelectChecklist = (TextView) findViewById(R.id.tv_selectchecklist);
        tvSelectChecklist.setTypeface(global.typeface);
        tvSelectChecklist.setText("Select "+Global.globalization("Checklist"));

        tvsubmit = (TextView) findViewById(R.id.tvsubmit);
        tvsubmit.setTypeface(global.typeface);
        tvselecteddateTime.setTypeface(global.typeface);
        tvrefdoc = (TextView) findViewById(R.id.tvrefdoc);
        tvrefdoc.setTypeface(global.typeface);
        tvattheader = (TextView) findViewById(R.id.tvattheader);
        tvattheader.setTypeface(global.typeface);
        tvselectusers = (TextView) findViewById(R.id.tvselectusers);
        tvselectusers.setTypeface(global.typeface);
        tvselecteddusers = (TextView) findViewById(R.id.tvselecteddusers);
        tvselecteddusers.setTypeface(global.typeface);
        tvtxtattrefdoc = (TextView) findViewById(R.id.tvtxtattrefdoc);
        tvtxtattrefdoc.setTypeface(global.typeface);

        layoutfilereqtask=(RelativeLayout)findViewById(R.id.layoutfilereqtask);
        cbImgreqtask=(CheckBox)findViewById(R.id.cbImgreqtask);
        cbanyfiletask=(CheckBox)findViewById(R.id.cbanyfiletask);

        cbImgreqtask.setTypeface(global.typefacenormal);
        cbanyfiletask.setTypeface(global.typefacenormal);

        // Checking one task checkbox first unchecks the other, and that fires the other's
        // listener, which resets cbtask to false and filetypefortask to 0. The assignments that
        // follow then win. So checking "image" while "any file" is on ends with cbtask true and
        // filetypefortask 1.
        cbImgreqtask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbanyfiletask.setChecked(false);
                    cbtask = true;
                    filetypefortask=1;
                } else

                {
                    cbtask = false;
                    filetypefortask=0;
                }
            }
        });
        cbanyfiletask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbImgreqtask.setChecked(false);
                    cbtask = true;
                    filetypefortask=2;
                } else

                {
                    cbtask = false;
                    filetypefortask=0;
                }
            }
        });


        relSubmit = (LinearLayout) findViewById(R.id.laysubmit);
        list = new ArrayList<>();
        edmap = new HashMap<>();
        linkids = new LinkedList<>();
        rand = new Random();
        ll_normalquestionslayout = (LinearLayout) findViewById(R.id.ll_normalquestionslayout);
        ll_normalquestionslayout.setOnClickListener(ClickListener);
        ll_selectchecklistlayout = (LinearLayout) findViewById(R.id.ll_selectchecklistlayout);
        ll_selectchecklistlayout.setOnClickListener(ClickListener);
        ll_Multichoice = (LinearLayout) findViewById(R.id.ll_Multichoice);
        relmultichoice = (RelativeLayout) findViewById(R.id.relmultichoice);
        relmultichoice.setOnClickListener(ClickListener);
        parent = (LinearLayout) findViewById(R.id.parent);
        tvqstn = (TextView) findViewById(R.id.tvqstn);
        tvqstnmultichoice = (TextView) findViewById(R.id.tvqstnmultichoice);
        cbimgreq1 = (CheckBox) findViewById(R.id.cbimgreq1);
        cbImgreq2 = (CheckBox) findViewById(R.id.cbImgreq2);
        cbanyfile1 = (CheckBox) findViewById(R.id.cbanyfile1);
        cbanyfile2 = (CheckBox) findViewById(R.id.cbanyfile2);
        cbimgreq1.setTypeface(global.typefacenormal);
        cbImgreq2.setTypeface(global.typefacenormal);
        cbanyfile1.setTypeface(global.typefacenormal);
        cbanyfile2.setTypeface(global.typefacenormal);
        btnaddrow = (Button) findViewById(R.id.btnaddrow);
        btnaddrow.setOnClickListener(ClickListener);
        relSubmit.setOnClickListener(ClickListener);



        // responsePrivate is kept as the text "true" or "false" and is sent unchanged in the
        // message data.
        cbprivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    prefs.edit().putString("responsePrivate", "true").commit();
                }
                else{
                    prefs.edit().putString("responsePrivate", "false").commit();
                }
            }
        });


        if(prefs.getString("responsePrivate", "false").equals("true")){
            cbprivate.setChecked(true);
        }








    // Repeat drafts rebuild the path list as empty and reload the blob URLs from the stored
    // attachment array.
    if(isRepeat){
        Selectedfilepath = new JSONArray();

        try {
            SelectedFileblobUrl = new JSONArray(prefs.getString("attachment", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SelectedFileblobUrl.length() > 0) {

            // Element i-1 feeds slot i. Restored slots get an empty path, so submit carries only
            // their blob URLs into the attachment list.
            for(int i =1;i<=SelectedFileblobUrl.length();i++){

                attachementTypePos = i;
                String filePathupdated = SelectedFileblobUrl.optJSONObject(i-1).optString("values");
                // The shown name is the URI-encoded last segment of the stored URL.
                setImageRefattachedText(Uri.encode(filePathupdated.substring(filePathupdated.lastIndexOf("/") + 1)),"",filePathupdated,"image");

            }

        }
        // The task checkboxes already have listeners, so setChecked here also runs them, and they
        // set the same values as the lines above.
        if (prefs.getString("attachmentTypes", "").equals("any")) {
                cbtask = true;
                filetypefortask = 2;
                cbanyfiletask.setChecked(true);
        }
        else if (prefs.getString("attachmentTypes", "").equals("cam")) {
            cbtask = true;
            filetypefortask = 1;
            cbImgreqtask.setChecked(true);
        }

    }


        // responseType is read back from prefs. Non-repeat launches keep typeofqstn empty, so none
        // of the branches below run for them.
        responseType= prefs.getString("responsetype", "");
        if (typeofqstn.equals("approval")) {
            responseType = "radio";
            typeofqstn = "approval";
            prefs.edit().putString("questiontype", typeofqstn).commit();
            questionTypeSelector(1, getResources().getString(R.string.approval));
        } else if (typeofqstn.equals("task")) {
            responseType = "radio";
            typeofqstn = "task";
            prefs.edit().putString("questiontype", typeofqstn).commit();
            questionTypeSelector(1, getResources().getString(R.string.task));
        } else if (typeofqstn.equals("question")) {
            tvQheader.setText(getResources().getString(R.string.entermessagetype));
            tvmenuselected.setText(String.format(getResources().getString(R.string.newquestion),Global.globalization("question".toLowerCase())));
            // Repeat question drafts reopen the layout that matches the stored responsetype. The
            // other response types rely on the value already loaded into responseType.
            if (isRepeat) {
                if (prefs.getString("responsetype", "").equals("text")) {
                    questionTypeSelector(1, getResources().getString(R.string.text));
                    responseType = "text";
                } else if (prefs.getString("responsetype", "").equals("number")) {
                    questionTypeSelector(1, getResources().getString(R.string.Number));
                } else if (prefs.getString("responsetype", "").equals("date")) {
                    questionTypeSelector(1, getResources().getString(R.string.Date));
                } else if (prefs.getString("responsetype", "").equals("datetime")) {
                    questionTypeSelector(1, getResources().getString(R.string.DateTime));
                } else if (prefs.getString("responsetype", "").equals("checkbox")) {
                    // The stored values array is replayed: every element except the last becomes a
                    // dynamic row, and the last goes into the static field. ["A","B","C"] gives
                    // rows A and B and field C, and count restarts so the tags begin at 1.
                    questionTypeSelector(2, getResources().getString(R.string.multichoicemultiselect));


                    count=0;
                    try {
                        JSONArray jsonArray = new JSONArray(prefs.getString("values", "[]"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i + 1 == jsonArray.length()) {
                                fillstaticedittext(jsonArray.getString(i));
                            } else {
                                multichoicepopulator(jsonArray.getString(i));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (prefs.getString("responsetype", "").equals("radio")) {
                    questionTypeSelector(2, getResources().getString(R.string.multichoicesingleselect));
                    count=0;
                    try {
                        JSONArray jsonArray = new JSONArray(prefs.getString("values", "[]"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i + 1 == jsonArray.length()) {
                                fillstaticedittext(jsonArray.getString(i));
                            } else {
                                multichoicepopulator(jsonArray.getString(i));
                            }
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }


        }

        linlayusers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recipients picked in UsersforNewmesage come back through the Global sets, and
                // onResume shows their counts.
                Intent intent = new Intent(NewMessage.this, UsersforNewmesage.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Switches the form for a kind. Type 1 shows the single-answer layout, 2 the multiple-choice
     * editor, 3 the type picker again and 4 the checklist layout, and text becomes that layout's
     * heading. The closing if/else shows the task file box and hides the checklist picker for
     * every type except 4, which does the reverse.
     */
    void questionTypeSelector(int type, String text) {
        try {
            // dialog is null when this is called from Initialize before the popup has ever opened.
            // The NullPointerException is caught, so the dismiss is simply skipped.
            dialog.dismiss();
        } catch (NullPointerException ne) {

        }
        if (type == 1) {
            selectqtype.setVisibility(View.GONE);
            tvheader.setVisibility(View.GONE);
            ll_Multichoice.setVisibility(View.GONE);
            // For repeat drafts the per-question checkboxes come from imagereq and
            // attachmentTypes: "any" checks the any-file box and every other value checks the
            // image box. The listeners below are attached afterwards, so cb and filetype are also
            // set by hand here.
            if (isRepeat) {
                if (prefs.getString("imagereq", "false").equals("true")) {
                    if (prefs.getString("attachmentTypes", "") != null && prefs.getString("attachmentTypes", "").equals("any")) {
                        cbimgreq1.setChecked(false);
                        cbanyfile1.setChecked(true);
                        filetype = 2;
                    } else {
                        cbimgreq1.setChecked(true);
                        cbanyfile1.setChecked(false);
                        filetype = 1;
                    }
                    cb = true;
                }
            }



            ll_normalquestionslayout.setVisibility(View.VISIBLE);
            tvqstn.setText(text);
            tvqstn.setTypeface(global.typeface);
            // The two checkboxes exclude each other. Unchecking one only clears cb and leaves
            // filetype at its last value.
            cbimgreq1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbanyfile1.setChecked(false);
                        filetype = 1;
                        cb = true;
                    } else

                    {
                        cb = false;
                    }
                }
            });
            cbanyfile1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbimgreq1.setChecked(false);
                        cb = true;
                        filetype = 2;
                    } else

                    {
                        cb = false;
                    }
                }
            });

        } else if (type == 2) {
            ll_normalquestionslayout.setVisibility(View.GONE);
            selectqtype.setVisibility(View.GONE);
            tvheader.setVisibility(View.GONE);
            if (isRepeat) {
                if (prefs.getString("imagereq", "false").equals("true")) {
                    if (prefs.getString("attachmentTypes", "") != null && prefs.getString("attachmentTypes", "").equals("any")) {
                        cbImgreq2.setChecked(false);
                        cbanyfile2.setChecked(true);
                        filetype = 2;
                    } else {
                        cbImgreq2.setChecked(true);
                        cbanyfile2.setChecked(false);
                        filetype = 1;
                    }



                    cb = true;
                }
            }
            cbImgreq2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        filetype = 1;
                        cbanyfile2.setChecked(false);
                        cb = true;
                    } else

                    {
                        cb = false;
                    }
                }
            });
            cbanyfile2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbImgreq2.setChecked(false);
                        cb = true;
                        filetype = 2;
                    } else

                    {
                        cb = false;
                    }
                }
            });

            // The rows are rebuilt from scratch. New questions get the default pair of Yes as a
            // row and No in the static field. Repeat drafts leave the area empty so Initialize can
            // refill it from values.
            parent.removeAllViews();
            ll_Multichoice.setVisibility(View.VISIBLE);
            if (!isRepeat) {
                count=0;

                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        multichoicepopulator("Yes");
                    } else {
                        fillstaticedittext("No");
                    }
                }
            }
            tvqstnmultichoice.setText(text);
            tvqstnmultichoice.setTypeface(global.typeface);
        }
        else if (type == 3) {
            selectqtype.setVisibility(View.VISIBLE);
            tvheader.setVisibility(View.VISIBLE);
            ll_normalquestionslayout.setVisibility(View.GONE);

            ll_Multichoice.setVisibility(View.GONE);

        }


        // The checklist layout reuses the single-answer heading and adds the checklist picker.
        if (type == 4) {
            layoutfilereqtask.setVisibility(View.GONE);
            selectqtype.setVisibility(View.GONE);
            tvheader.setVisibility(View.GONE);
            ll_Multichoice.setVisibility(View.GONE);
            ll_selectchecklistlayout.setVisibility(View.VISIBLE);


            ll_normalquestionslayout.setVisibility(View.VISIBLE);

            tvqstn.setText(text);
            tvqstn.setTypeface(global.typeface);
        }
        else{
            layoutfilereqtask.setVisibility(View.VISIBLE);
            ll_selectchecklistlayout.setVisibility(View.GONE);

        }


    }

    /**
     * Puts val into the static last-option field and wires its clear button. If the field has
     * text, the button just empties it. If the field is already empty, the button removes the most
     * recently added row and moves that row's text into the field, so rows [A,B] with an empty
     * field become row [A] and field B. If that row is already gone or missing from edmap, the
     * exception is caught and the field is left empty.
     */
    void fillstaticedittext(String val) {
        etoptionstatic = (EditText) findViewById(R.id.etoptionstatic);
        ibcrossfiled = (ImageView) findViewById(R.id.ibcrossfiled);
        etoptionstatic.setText(val);
        ibcrossfiled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etoptionstatic.getText().toString().trim().isEmpty()) {
                    try {
                        ((LinearLayout) recentchildlayout.getParent()).removeView(recentchildlayout);
                        etoptionstatic.setText(edmap.get(recentag).getText().toString());
                        edmap.remove(recentag);
                    } catch (Exception e) {
                        etoptionstatic.setText("");
                    }
                } else {
                    etoptionstatic.setText("");
                }
            }
        });
    }

    /**
     * Inflates one option row holding defvalue. It tags the row's remove button and its edmap
     * entry with the incremented count and records the row as the most recent one. Focus then
     * moves to the add-row button.
     */
    void multichoicepopulator(String defvalue) {
        count++;
        final LinearLayout childlayout = (LinearLayout) ((LayoutInflater) getSystemService(NewMessage.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.messagingmultichoicerow, null);
        ImageView ibcross = (ImageView) childlayout.findViewById(R.id.ibcross);
        EditText etoption = (EditText) childlayout.findViewById(R.id.etoption);
        recentchildlayout = childlayout;
        ibcross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinearLayout) childlayout.getParent()).removeView(childlayout);
                // v.getTag() returns the boxed Integer set below, so it matches the Integer key
                // used in edmap.put.
                edmap.remove(v.getTag());
            }
        });
        recentAddedoption = defvalue;
        ibcross.setTag(count);
        recentag = count;
        edmap.put(recentag, etoption);
        etoption.setText(defvalue);
        parent.addView(childlayout);
        btnaddrow.requestFocusFromTouch();
    }

    /**
     * Builds the message row from prefs and the Global recipient sets and inserts it through
     * Global.trakdDB, along with file and per-user rows keyed by a new UUID. It then requests the
     * background start and returns to MessagesTabs. Any failed check shows a toast and returns
     * before anything is inserted.
     */
    void storeandSyncData() {
        JSONArray allid = new JSONArray();
        // Global.userids must be non-null here. ccUsrSet is checked for null and may be empty.
        for (String id : Global.userids) {
            allid.put(id);
        }
        JSONArray ccIds = new JSONArray();
        if(Global.ccUsrSet!=null)
        {
            if (Global.ccUsrSet.size() > 0) {

                for (String id : Global.ccUsrSet) {
                    ccIds.put(id);
                }

            }
        }


        String label = prefs.getString("label", "");
        String userid = Global.loginPref.getString("userid", "");
        String response = prefs.getString("responsetype", "");

        // Checks run in order: label, creator id from Global.loginPref, at least one recipient,
        // response type, then a selected report for checklist responses.
        if (label.isEmpty()) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.titlenotfound), Toast.LENGTH_SHORT).show();
            return;
        } else if (userid.isEmpty()) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.messagecreatornotfound), Toast.LENGTH_SHORT).show();
            return;
        } else if (allid.length() == 0) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.nousersselected), Toast.LENGTH_SHORT).show();
            return;
        } else if (response.isEmpty()) {
            Toast.makeText(NewMessage.this, getResources().getString(R.string.responsetypenotfound), Toast.LENGTH_SHORT).show();
            return;
        }else if (response.equals("checklist") && prefs.getString("selectedReportId", "").equals("")){
            Toast.makeText(NewMessage.this, getResources().getString(R.string.title_activity_select_checklist), Toast.LENGTH_SHORT).show();
            return;
        }

        String date = prefs.getString("date", "");
        String uid = UUID.randomUUID().toString();
        HashMap<String, String> data = new HashMap<>();
        data.put("message_id", "");
        data.put("uid", uid);
        // An empty date means no expiry. Otherwise the display string is parsed with
        // Global.mobtimeFormat89 in the default time zone and reformatted with
        // Global.svtimeFormat2. If parsing throws, the original display text is sent as it is.
        if (date.isEmpty()) {
            data.put("expiry", "");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(Global.mobtimeFormat89);
            SimpleDateFormat sdf2 = new SimpleDateFormat(Global.svtimeFormat2);
            sdf.setTimeZone(TimeZone.getDefault());
            try {
                date = sdf2.format(sdf.parse(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.put("expiry", date);
        }
        data.put("createdby", userid);
        data.put("archived", "false");
        data.put("department", "");
        data.put("sites", "");
        data.put("users", "" + allid);
        data.put("ccusers", "" + ccIds);
        data.put("createdtime", Global.getCurrTimeFormat(Global.svtimeFormat2));
        data.put("time", Global.getCurrTimeFormat(Global.svtimeFormat2));
        data.put("offline", "offline");
        data.put("label", label);
        data.put("type", typeofqstn);


        try {
            JSONArray jsonarray;
            jsonarray = new JSONArray(prefs.getString("attachment", ""));
            JSONArray imagearray=new JSONArray();
            // Each blob URL is typed by its lowercased extension. txt, pdf, doc(x), xls(x), ppt(x)
            // and csv give "doc"; exactly png, jpg or jpeg give "img"; anything else gives
            // "video". "scan.JPEG" becomes "img" and "clip.MOV" becomes "video".
            for(int i=0;i<jsonarray.length();i++)
        {


            String imagePathToEncode=jsonarray.optString(i);
            if(!imagePathToEncode.isEmpty())
            {
                String extension = getMimeType(imagePathToEncode.toLowerCase());
                String fileType;
                if (extension.equals("txt") || extension.contains("pdf") || extension.contains("doc") || extension.contains("xls") || extension.contains("xlsx") || extension.contains("ppt") || extension.contains("csv")) {
                    fileType = "doc";
                } else if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg") ) {
                    fileType = "img";
                } else {
                    fileType = "video";
                }
                JSONObject singleAttachmentObject = new JSONObject();
                try {
                    singleAttachmentObject.put("type", fileType);
                    singleAttachmentObject.put("values", imagePathToEncode);
                    imagearray.put(singleAttachmentObject);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }


        }
            // The typed object list goes into attachment, while question.refAttachment below
            // carries the raw prefs string of plain URLs.
            data.put("attachment", "" + imagearray);
            data.put("attachmentreq", prefs.getString("imagereq", ""));
            data.put("attachmentfiletype", prefs.getString("attachmentTypes", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.put("values", prefs.getString("values", ""));
        // timeinms parses a fresh reading of the current time, formatted with svtimeFormat2, back
        // into epoch milliseconds, so its precision is whatever that pattern keeps.
        data.put("timeinms", getTimeinMilisecs(Global.getCurrTimeFormat(Global.svtimeFormat2)));
        data.put("answertype", response);
        data.put("percentage", "0%");
        // fraction starts at zero out of the recipient count, for example "0/3" for three users.
        data.put("fraction", "0/" + allid.length());
        data.put("responsePrivate",prefs.getString("responsePrivate", "false"));
        // Only an isgroup value of "true" uses groupid. Repeat and independent launches take the
        // else branch with the empty receiverid set in onCreate.
        if (isgroup.equals("true")) {
            data.put("groupid", groupid);
            data.put("receiverid", "");
        } else {
            data.put("groupid", "");
            data.put("receiverid", receiverid);
        }



        // The question object mirrors the answer type, label, attachment settings and options.
        // Checklist responses also add reportTypeId to both this object and the row. An exception
        // stops building at that point, and the object keeps the keys added so far.
        JSONObject question = new JSONObject();
        try {
            question.put("type", response);
            question.put("label", label);
            question.put("refAttachment", prefs.getString("attachment", ""));
            question.put("attachmentTypes", prefs.getString("attachmentTypes", ""));
            question.put("attachmentReq", prefs.getString("imagereq", ""));
            if (prefs.getString("values", "").isEmpty())
                question.put("values", "");
            else
                question.put("values", new JSONArray(prefs.getString("values", "")));
            if(response.equals("checklist") && !prefs.getString("selectedReportId", "").equals("")){
                question.put("reportTypeId",prefs.getString("selectedReportId", ""));
                data.put("reportTypeId",prefs.getString("selectedReportId", ""));
            }

        } catch (Exception e) {

        }
        // The question is wrapped in a one-element array and stored as its string form.
        JSONArray inner = new JSONArray();
        inner.put(question);
        data.put("question", "" + inner);
        Global.trakdDB.insertmyMessages(data);


        // Each blob URL is paired with the local path at the same index. A large-media row linked
        // by uid is added only when both are non-empty, and optString returns an empty string past
        // the end of the shorter array.
        try {
            JSONArray referenceDocuments = new JSONArray(prefs.getString("attachmentfilepath", ""));
            JSONArray blobUrls = new JSONArray(prefs.getString("attachment", ""));
            for(int i=0;i<blobUrls.length();i++){
                String encodedFileName = blobUrls.optString(i);
                String path = referenceDocuments.optString(i);
                if(!encodedFileName.isEmpty() && !path.isEmpty()){
                    HashMap<String, String> documents = new HashMap<>();
                    documents.put("mediafile", path);
                    documents.put("msguid", uid);
                    Global.trakdDB.insertlargeMedia(documents);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adds one per-recipient row for the new message, keyed by the same uid.
        Global.trakdDB.insertMessageUsersSingleMessageOffline(allid, uid);
        Global.StartServiceAccordingly(this);
        // MessagesTabs starts with NEW_TASK and CLEAR_TASK, which clears the task's activities so
        // back does not return here. The recipients and the draft file are then cleared for the
        // next message.
        finish();
        Intent intent = new Intent(this, MessagesTabs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Global.userids.clear();
        prefs.edit().clear().commit();
        Toast.makeText(NewMessage.this, getResources().getString(R.string.Taskcreatedsuccessfully), Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses a string in Global.svtimeFormat2 and returns its epoch milliseconds as decimal text.
     * The string must match that pattern, which the caller ensures by formatting the current time
     * with the same pattern.
     */
    String getTimeinMilisecs(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(Global.svtimeFormat2);
        Date mdate = null;
        String xdate = "";
        try {
            mdate = sdf.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        long res = mdate.getTime();

        xdate = "" + res;
        return xdate;
    }


    /**
     * Returns the text after the last dot with dots removed, so "folder/report.pdf" gives "pdf"
     * and "a.tar.gz" gives "gz". Null or empty input gives an empty string. Callers use the result
     * as a file extension, not as a MIME type.
     */
    public static String getMimeType(String imageUrl) {
        String type = "";

        if (imageUrl != null && !imageUrl.isEmpty()) {
            int index = imageUrl.lastIndexOf(".");
            type = imageUrl.substring(index);
        }
        type = type.replace(".", "");
        return type;
    }

}
