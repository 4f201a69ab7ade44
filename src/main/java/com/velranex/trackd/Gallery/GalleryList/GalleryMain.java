/*
 * Shows one day's checklist files from the server as a sticky-header list, with one header per
 * question and a grid of file tiles under it, and lets the user step between dates and narrow the
 * set through a filter panel. A fetch starts in getimages: it builds jsonParams from the selected
 * date and the selection sets (siteids, locids, reptids), then passes them, with filetypemime and
 * showFlaggedImages, to MainPresenter. The presenter's callback stores gallerylist and imagesmap
 * and posts mUpdateResults, which attaches or refreshes ValueAdapter. getImagesList and
 * makeDatalist form a second path: they call the gallery endpoint directly and filter the response
 * on a worker thread. openFilter rebuilds the panel's lists from Global.trakdDB and installs its
 * section listeners, and tapping a tile puts a file array into Global.imagesgalleryarray before
 * ImageSlider or VideoStreamActivity starts.
 */
package com.velranex.trackd.Gallery.GalleryList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.eyalbira.loadingdots.LoadingDots;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.DataModels.ReporttypeModel;
import com.velranex.trackd.Documents.VideoStreamActivity;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.sitesmodel;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * All screen and filter state lives in fields shared by the activity and its inner adapters. The
 * selection sets and flags persist while the activity lives, even across repeated openings of the
 * filter panel.
 */
public class GalleryMain extends AppCompatActivity {
    Global global;
    LoadingDots dots;
    TextView tverror;
    TextSwitcher tvswitchermid;
    TextView tvmiddate;
    TextView tvleftdate;
    TextView tvrightdate;
    /**
     * Rows for the sticky list, one per question group that kept at least one file after
     * filtering. ValueAdapter reads this field directly, so a new result replaces it and
     * mUpdateResults then tells the adapter to redraw.
     */
    ArrayList<imagesmodel> gallerylist;
    /**
     * Filtered file array for each customFieldId, used by openSlider and openVideo to find the
     * files of a group. In makeDatalist, a group that filtering leaves empty still gets an entry
     * here but no row in gallerylist.
     */
    HashMap<String, JSONArray> imagesmap;
    /**
     * Date shown in the middle switcher, kept in Global.mobtimeFormat7. Each fetch converts it to
     * mobtimeFormat5 before sending it as dateSelected.
     */
    String selecteddate;
    StickyListHeadersListView stickyList;
    RelativeLayout relback;
    TextSwitcher tvleftswitcher;
    TextSwitcher tvrightswitcher;
    /**
     * MIME types a file must match to be kept. The Filter button fills it, either with the fixed
     * default list or through setfiletype. makeDatalist treats an empty list as no restriction.
     */
    ArrayList<String> filetypemime;
    /**
     * When true, only files whose flag is "1" are kept. It is copied from the flagged checkbox
     * only when the Filter button is pressed, not when the box is ticked.
     */
    Boolean showFlaggedImages;
    CheckBox flaggedImages;
    RelativeLayout minimisesite, maximisesite, minimisechecklist, maximisechecklist, maximisefiletype, minimisefiletype, maximiseothers, minimiseothers;
    RelativeLayout filterbysites, filterbychecklist, filterbyfiletype, filterbyothers;
    LinearLayout btnfilter;
    TextView Sites, locations, checklist;
    TextView checklistss, sitess;
    RelativeLayout lvsite;
    /**
     * Cleared in onCreate. It then receives the full id sets of sites, report types and locations
     * under allsiteids, allreporttypes and alllocations each time those filter lists are rebuilt.
     */
    SharedPreferences filterpref;
    Set<String> alldeptids;
    HashSet<String> allsiteids;
    Set<String> alllocids;
    /**
     * Selected site ids, sent as siteIds and created empty by showSitesFilter. Ticking a group
     * adds its member ids here as well, so those single-site rows are drawn ticked too.
     */
    Set<String> siteids;
    /**
     * Ids of ticked group rows. They only decide how the group checkboxes are drawn; getParams
     * does not send them.
     */
    Set<String> sitegroupids;
    /**
     * Ids ticked in the checklist section, sent as reportTypeId. The set is created by
     * loaddeptfilter, which openFilter calls before any section listener can run updateCount.
     */
    Set<String> reptids;
    /**
     * Selected location ids, sent as locationId. Only loadlocfilter creates this set, so the site
     * handlers wrap locids.clear() in a try in case it is still null.
     */
    Set<String> locids;
    TextView checklistcount, filetypecount, sitecount, otherscount;
    LinearLayout layoutsitesview, layoutchecklistview, layoutlocsview, layoutfiletypeview, layoutothersview;
    RelativeLayout closebtn, filterlayout;
    RelativeLayout layfilter;
    ListView listv;
    ArrayList<sitesmodel> sitelist;
    HashMap<String, String> sitesmap;
    HashMap<String, String> locmap;
    HashMap<String, String> deptmap;
    ArrayList<HashMap<String, String>> sitegrouplist;
    ArrayList<ReporttypeModel> reporttypeslist;
    ArrayList<ReporttypeModel> locationslistlist;
    ArrayList<String> filetypelist;
    ListView lvsites;
    ListView lvfiletype;
    ListView lvchecklist;
    ListView lvloc;
    JSONObject jsonParams;
    /**
     * Scratch array that makeDatalist reassigns before each group. Because a new instance is made
     * every time, each model and imagesmap entry keeps its own array.
     */
    JSONArray filteredImages = new JSONArray();
    ValueAdapter valueAdapter;
    ValueAdapterFileType valueAdapterfiletype;
    ValueAdapterDept valueAdapterdept;
    ValueAdapterSites valueAdaptersites;
    ValueAdapterLocs valueAdapterloc;
    ImageView ivchecklisticon, ivlocicon, ivsiteicon;
    View vwsites, vwloc, vwchecklist;
    MainPresenter mp;
    /**
     * True while the filter panel covers the list. onBackPressed reads it to close the panel
     * instead of leaving the screen.
     */
    boolean isFilterForeground = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);
        // The first fetch runs with no flag restriction and an empty filetypemime, which
        // makeDatalist reads as "accept every type".
        showFlaggedImages = false;
        filetypemime = new ArrayList<>();
        dots = (LoadingDots) findViewById(R.id.ld);
        tverror = (TextView) findViewById(R.id.tverror);
        dots = (LoadingDots) findViewById(R.id.ld);
        tverror = (TextView) findViewById(R.id.tverror);
        // The filter widgets are looked up inside filterlayout, the panel that layfilter shows and
        // that closebtn and btnfilter hide again.
        filterlayout = (RelativeLayout) findViewById(R.id.filtergallerynew);
        closebtn = (RelativeLayout) filterlayout.findViewById(R.id.closebtn);
        maximisesite = (RelativeLayout) filterlayout.findViewById(R.id.maximisesite);
        minimisesite = (RelativeLayout) filterlayout.findViewById(R.id.minimisesite);
        minimisechecklist = (RelativeLayout) filterlayout.findViewById(R.id.minimisechecklist);
        maximisechecklist = (RelativeLayout) filterlayout.findViewById(R.id.maximisechecklist);
        maximisefiletype = (RelativeLayout) filterlayout.findViewById(R.id.maximisefiletype);
        minimisefiletype = (RelativeLayout) filterlayout.findViewById(R.id.minimisefiletype);
        maximiseothers = (RelativeLayout) filterlayout.findViewById(R.id.maximiseothers);
        minimiseothers = (RelativeLayout) filterlayout.findViewById(R.id.minimiseothers);
        filterbysites = (RelativeLayout) filterlayout.findViewById(R.id.filterbysites);
        filterbychecklist = (RelativeLayout) filterlayout.findViewById(R.id.filterbychecklist);
        filterbyfiletype = (RelativeLayout) filterlayout.findViewById(R.id.filterbyfiletype);
        filterbyothers = (RelativeLayout) filterlayout.findViewById(R.id.filterbyothers);
        btnfilter = (LinearLayout) filterlayout.findViewById(R.id.btnfilter);
        lvsites = (ListView) filterlayout.findViewById(R.id.lvsites);
        lvchecklist = (ListView) filterlayout.findViewById(R.id.lvchecklist);
        lvfiletype = (ListView) filterlayout.findViewById(R.id.lvfiletype);
        sitess = (TextView) filterlayout.findViewById(R.id.Sitess);
        checklistss = (TextView) filterlayout.findViewById(R.id.checklistss);
        sitess.setText(Global.globalization("sites"));
        checklistss.setText(Global.globalization("checklist"));
        relback = (RelativeLayout) findViewById(R.id.relback);
        flaggedImages = (CheckBox) filterlayout.findViewById(R.id.checkbox_meat);
        tvswitchermid = (TextSwitcher) findViewById(R.id.tvmiddate2);

        tvrightswitcher = (TextSwitcher) findViewById(R.id.tvrightswitcher);
        layfilter = (RelativeLayout) findViewById(R.id.layfilter);
        layoutsitesview = (LinearLayout) filterlayout.findViewById(R.id.layoutsitesview);
        layoutchecklistview = (LinearLayout) filterlayout.findViewById(R.id.layoutchecklistview);
        layoutlocsview = (LinearLayout) filterlayout.findViewById(R.id.layoutlocsview);
        layoutfiletypeview = (LinearLayout) filterlayout.findViewById(R.id.layoutfiletypeview);
        layoutothersview = (LinearLayout) filterlayout.findViewById(R.id.layoutothers);
        checklistcount = (TextView) filterlayout.findViewById(R.id.checklistcount);
        // The section counters are dimmed to 60% opacity. updateCount fills in their text.
        checklistcount.setAlpha((float) 0.6);
        filetypecount = (TextView) filterlayout.findViewById(R.id.filetypecount);
        filetypecount.setAlpha((float) 0.6);
        sitecount = (TextView) filterlayout.findViewById(R.id.sitecount);
        sitecount.setAlpha((float) 0.6);
        otherscount = (TextView) filterlayout.findViewById(R.id.otherscount);
        otherscount.setAlpha((float) 0.6);
        filterpref = getSharedPreferences("Filterpref", MODE_PRIVATE);
        // Clearing removes id sets stored by an earlier launch. initDataSItes, initdeptData and
        // initlocData write them again when the filter opens.
        filterpref.edit().clear().commit();
        stickyList = (StickyListHeadersListView) findViewById(R.id.listv);

        global = new Global(this);
        tverror.setTypeface(global.typefacebold);

        tvleftswitcher = (TextSwitcher) findViewById(R.id.tvleftswitcher);

        // selecteddate holds today in mobtimeFormat7 for the labels, while the first fetch below
        // passes today directly in mobtimeFormat5.
        selecteddate = Global.getCurrTimeFormat(Global.mobtimeFormat7);
        mp = new MainPresenter();

        // This fetch has no filters: siteids, locids and reptids are still null, and getParams
        // skips null sets.
        getimages(Global.getCurrTimeFormat(Global.mobtimeFormat5));

        relback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        // Each opening hides the list and rebuilds the panel through openFilter. The list adapters
        // are recreated from the database every time, while the selection sets and flags keep
        // their earlier contents.
        layfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickyList.setVisibility(View.GONE);
                filterlayout.setVisibility(View.VISIBLE);
                isFilterForeground =true;
                openFilter();

            }
        });

        // Closes the panel without applying it. Site, location and checklist choices stay in their
        // sets, though, and are sent with the next fetch, for example after a date change.
        // filetypemime and showFlaggedImages keep their old values until Filter is pressed.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);
                isFilterForeground =false;

            }
        });

        // Applies the panel. It copies the flagged checkbox, rebuilds filetypemime, and then
        // refetches the current date, so the site, location and checklist sets also take effect.
        btnfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterlayout.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);
                isFilterForeground =false;
                if (flaggedImages.isChecked()) {
                    showFlaggedImages = true;
                    Log.e("showflag", String.valueOf(showFlaggedImages));
                } else {
                    showFlaggedImages = false;
                    Log.e("showflag", String.valueOf(showFlaggedImages));
                }

                /*======= No file type selected: allow all known types ========== */
                filetypemime.clear();
                // With no file type ticked, a fixed list of nine MIME types is allowed. Otherwise
                // setfiletype maps the ticked labels; for example, ticking Images then PDF gives
                // [image/jpeg, application/pdf].
                if (filetype.size() == 0) {
                    filetypemime.add("image/jpeg");
                    filetypemime.add("application/pdf");
                    filetypemime.add("application/msword");
                    filetypemime.add("application/vnd.ms-powerpoint");
                    filetypemime.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    filetypemime.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    filetypemime.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    filetypemime.add("text/plain");
                    filetypemime.add("video/mp4");
                } else {
                    setfiletype();
                }

                // selecteddate is stored in mobtimeFormat7, but the request expects
                // mobtimeFormat5, so the date is converted before the refetch.
                getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

            }
        });

        // The factories must be installed before the setText calls below, because a TextSwitcher
        // draws its text into views that the factory creates. The middle one uses full white at 12
        // sp.
        tvswitchermid.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvmiddate = new TextView(GalleryMain.this);
                tvmiddate.setTextColor(Color.WHITE);
                tvmiddate.setTextSize(12);
                tvmiddate.setTypeface(global.typefacenormal);
                return tvmiddate;
            }
        });

        // The side switchers use a partly transparent white so that the previous and next dates
        // look dimmer than the selected one.
        tvleftswitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvleftdate = new TextView(GalleryMain.this);
                tvleftdate.setTextColor(Color.parseColor("#B2FFFFFF"));
                tvleftdate.setTextSize(12);
                tvleftdate.setTypeface(global.typefacenormal);
                return tvleftdate;
            }
        });

        tvrightswitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                tvrightdate = new TextView(GalleryMain.this);
                tvrightdate.setTextColor(Color.parseColor("#B2FFFFFF"));
                tvrightdate.setTextSize(12);
                tvrightdate.setTypeface(global.typefacenormal);
                return tvrightdate;
            }
        });


        // The middle label shows the selected date, and the side labels show one day before and
        // one day after, as computed by Global.changeDate.
        tvswitchermid.setText(selecteddate);
        tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
        tvrightswitcher.setText(Global.changeDate(1, selecteddate));


        // Left taps use the platform slide_in_left and slide_out_right animations, and right taps
        // use the two project animations. All four run for 800 ms.
        final Animation textAnimationIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        textAnimationIn.setDuration(800);
        final Animation textAnimationOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        textAnimationOut.setDuration(800);

        final Animation textAnimationIn2 = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        textAnimationIn2.setDuration(800);
        final Animation textAnimationOut2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        textAnimationOut2.setDuration(800);
        tvleftswitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the date is left unchanged, so the labels never move to a day
                // whose files could not be loaded.
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                    return;
                }
                // The animations are set on all three switchers before each setText, so the whole
                // strip slides in one direction together.
                tvswitchermid.setInAnimation(textAnimationIn);
                tvswitchermid.setOutAnimation(textAnimationOut);
                tvleftswitcher.setInAnimation(textAnimationIn);
                tvleftswitcher.setOutAnimation(textAnimationOut);
                tvrightswitcher.setInAnimation(textAnimationIn);
                tvrightswitcher.setOutAnimation(textAnimationOut);

                // Steps back one day and relabels all three switchers from the new date. For
                // example, if the middle shows a Wednesday, it becomes Tuesday, with Monday on the
                // left and Wednesday on the right.
                selecteddate = Global.changeDate(-1, selecteddate);

                tvswitchermid.setText(selecteddate);
                tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                tvrightswitcher.setText(Global.changeDate(1, selecteddate));


                getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

            }
        });
        // Tapping the middle date opens a date picker instead of stepping by one day.
        tvswitchermid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                    return;
                }
                loadDateDialog();
            }
        });
        tvrightswitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!global.isNetworkAvailable()) {
                    Toast.makeText(GalleryMain.this, getResources().getString(R.string.Nointernetconnection), Toast.LENGTH_LONG).show();
                    return;
                }
                tvswitchermid.setInAnimation(textAnimationIn2);
                tvswitchermid.setOutAnimation(textAnimationOut2);
                tvrightswitcher.setInAnimation(textAnimationIn2);
                tvrightswitcher.setOutAnimation(textAnimationOut2);
                tvleftswitcher.setInAnimation(textAnimationIn2);
                tvleftswitcher.setOutAnimation(textAnimationOut2);

                // Steps forward one day, the mirror of the left tap, and uses the second pair of
                // animations.
                selecteddate = Global.changeDate(1, selecteddate);

                tvswitchermid.setText(selecteddate);
                tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                tvrightswitcher.setText(Global.changeDate(1, selecteddate));
                getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

            }
        });


    }

    /**
     * getParams rebuilds jsonParams first. When there is no network, it shows the no-network text
     * and this method returns before the progress dots appear, so no request is made. The
     * presenter receives the MIME list and flag setting together with the request.
     */
    void getimages(String datesel) {
        getParams(datesel);
        if (!global.isNetworkAvailable()) {
            return;
        }
        showProgress();
        GetServerImages getServerImages = new GetServerImages();
        Log.i("galleryjsonparams", jsonParams + "");
        mp.getData(GalleryMain.this, getServerImages, jsonParams, filetypemime, showFlaggedImages, new PresenterInterfaces.PresenterUiUpdater() {
            @Override
            public void updateUi(final ArrayList<imagesmodel> gallerylistfrom, HashMap<String, JSONArray> imagesmapfrom) {
                gallerylist = gallerylistfrom;
                imagesmap = imagesmapfrom;
                // The redraw goes through mHandler. The handler was created while the activity was
                // being constructed, so the adapter change runs on the main thread.
                mHandler.post(mUpdateResults);
                Log.e("gallerylist",gallerylist.toString());
                Log.e("jhfbvjdf",imagesmap.toString());
            }

            @Override
            public void apiFailed(int statusCode, Header[] headers, JSONObject errorResponse) {
                // On failure the dots are hidden and a fixed error text is shown. gallerylist
                // keeps its previous rows.
                dots.setVisibility(View.GONE);
                tverror.setVisibility(View.VISIBLE);
                tverror.setText("Error in Contacting server");
            }
        });
    }

    /**
     * Builds the request body from the current selections. A set that is null or empty leaves its
     * key out; for example, siteids {a, b} gives "siteIds":["a","b"], while an empty locids sends
     * no locationId at all. When offline, jsonParams is not rebuilt.
     */
    void getParams(String datesel) {
        if (!global.isNetworkAvailable()) {
            dots.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(getResources().getString(R.string.no_network_available));
            return;
        }
        jsonParams = new JSONObject();

        JSONArray sitesary = new JSONArray();
        JSONArray alllocations = new JSONArray();
        JSONArray allreporttypeids = new JSONArray();

        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
            // This path always asks for includeAllBlob; getImagesList builds the same body without
            // this key.
            jsonParams.put("includeAllBlob", "true");
            if (null != siteids && siteids.size() > 0) {
                for (String item : siteids) {
                    sitesary.put(item);
                }
                jsonParams.put("siteIds", sitesary);
            }
            if (null != locids && locids.size() > 0) {
                for (String item : locids) {
                    alllocations.put(item);
                }
                jsonParams.put("locationId", alllocations);
            }
            if (null != reptids && reptids.size() > 0) {
                for (String item : reptids) {
                    allreporttypeids.put(item);
                }
                jsonParams.put("reportTypeId", allreporttypeids);
            }

            // datesel is sent exactly as given, so callers must pass it already in mobtimeFormat5.
            jsonParams.put("dateSelected", datesel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if(isFilterForeground)
        {
            // The first back press only closes an open filter panel and leaves the activity
            // running.
            filterlayout.setVisibility(View.GONE);
            stickyList.setVisibility(View.VISIBLE);
            isFilterForeground =false;
        }
        else
        {
            Global.trakdDB.getcurrentuserSiteIds();

            Intent in = new Intent(GalleryMain.this, NewDashboard.class);
            // NEW_TASK together with CLEAR_TASK removes the current task before the dashboard
            // starts, so back from the dashboard does not return here.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            finish();
        }

    }

    /**
     * Shows the loading dots and hides any earlier error or empty message before a request starts.
     */
    public void showProgress() {
        dots.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);
    }

    /**
     * The dots are hidden before the size check. The empty-list message is shown only when the new
     * result has no rows, and any exception, such as a null gallerylist, is swallowed.
     */
    public void hideProgress() {
        try {
            dots.setVisibility(View.GONE);
            if (gallerylist.size() == 0) {
                tverror.setVisibility(View.VISIBLE);
                tverror.setText(getResources().getString(R.string.no_image));
            }
        } catch (Exception ee) {

        }

    }

    /**
     * State of the two "select all" header boxes in the site list. ValueAdapterSites draws them
     * from these flags, and the row handlers clear them when a single site or group is unticked.
     */
    boolean selectallsites = false;
    boolean selectallgroup = false;

    /**
     * Looks up the group's filtered files by customFieldId and opens the slider at imgPos.
     * optJSONObject returns null for an index out of range, so such taps do nothing. The report
     * type comes from the row at rowPosition, and any exception, such as a missing map entry, is
     * swallowed.
     */
    void openSlider(String checkListId, int imgPos, int rowPosition) {
        try {
            Global.imagesgalleryarray = imagesmap.get(checkListId);

            if (Global.imagesgalleryarray.optJSONObject(imgPos) != null) {
                Intent go = new Intent(GalleryMain.this, ImageSlider.class);
                go.putExtra("position", imgPos);
                go.putExtra("reporttypeid", gallerylist.get(rowPosition).getReportTypeId());
                startActivity(go);
            }

        } catch (Exception ee) {

        }
    }

    /**
     * Example: isAttachment values [false, true, true] leave the last two objects in the
     * attachment array and return 1. With no attachment, photoPos stays "nil" and parseInt throws;
     * openVideo calls this only after it has seen an attachment at imgPos.
     */
    int getImageAttachmentArray(JSONArray originalArray) { // keeps only the attachments for the slider and returns the index of the first one
        JSONArray attachmentArray = new JSONArray();
        String photoPos = "nil";
        for (int i = 0; i < originalArray.length(); i++) {
            if (originalArray.optJSONObject(i).optString("isAttachment").equals("true")) {
                if (photoPos.equals("nil")) {
                    photoPos = i + "";
                }
                attachmentArray.put(originalArray.optJSONObject(i));

            }
        }
        // The shared array is replaced by the attachments alone, which is why openVideo must
        // convert the tapped index before starting the slider.
        Global.imagesgalleryarray = attachmentArray;
        return Integer.parseInt(photoPos);
    }

    /**
     * A tapped attachment opens the slider over the group's attachments only. Any other entry has
     * its url streamed in VideoStreamActivity with type checklistvideo. Exceptions are swallowed,
     * so a bad tap does nothing.
     */
    void openVideo(String checkListId, int imgPos, int rowPosition) {
        try {
            Global.imagesgalleryarray = imagesmap.get(checkListId);
            JSONObject currentObject = Global.imagesgalleryarray.optJSONObject(imgPos);
            if (currentObject != null) {
                if (currentObject.optString("isAttachment").equals("true")) {
                    int jsonArrayLength = Global.imagesgalleryarray.length();
                    int initialArrayPosition = getImageAttachmentArray(imagesmap.get(checkListId)); // index of the first attachment in the full list
                    // Example: if the attachments sit at indices 2, 3 and 4 and index 4 is tapped,
                    // |2 - 4| = 2, which is the third item of the attachment array.
                    int actualPosition = Math.abs(initialArrayPosition - imgPos); // position of the clicked item within the attachments
                    Intent go = new Intent(GalleryMain.this, ImageSlider.class);
                    go.putExtra("position", actualPosition);
                    go.putExtra("reporttypeid", gallerylist.get(rowPosition).getReportTypeId());
                    startActivity(go);
                } else {
                    String streamUrl = currentObject.optString("url");
                    Intent intent = new Intent(GalleryMain.this, VideoStreamActivity.class);
                    intent.putExtra("link", streamUrl);
                    intent.putExtra("type", "checklistvideo");
                    startActivity(intent);
                }
            }


        } catch (Exception ee) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs after each result. The first time, it creates ValueAdapter and attaches it to the
     * sticky list; later it only calls notifyDataSetChanged, which is enough because the adapter
     * reads the gallerylist field directly.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            hideProgress();
            if (valueAdapter != null) {
                valueAdapter.notifyDataSetChanged();
            } else {
                valueAdapter = new ValueAdapter();
                stickyList.setAdapter(valueAdapter);
            }
        }
    };

    /**
     * Direct request path. It builds the same kind of body as getParams, but in a local object,
     * without includeAllBlob, and always dates it from selecteddate. Results are parsed by
     * makeDatalist rather than by the presenter.
     */
    void getImagesList(JSONObject jsonparams, final Context context, String date) {
        if (!global.isNetworkAvailable()) {
            dots.setVisibility(View.GONE);
            tverror.setVisibility(View.VISIBLE);
            tverror.setText(getResources().getString(R.string.no_network_available));
            return;
        }
        dots.setVisibility(View.VISIBLE);
        tverror.setVisibility(View.GONE);
        JSONObject jsonParams = new JSONObject();

        JSONArray sitesary = new JSONArray();
        JSONArray alllocations = new JSONArray();
        JSONArray allreporttypeids = new JSONArray();

        try {
            jsonParams.put("apiKey", global.getApikey());
            jsonParams.put("siteId", global.getSiteId());
            if (null != siteids && siteids.size() > 0) {
                for (String item : siteids) {
                    sitesary.put(item);
                }
                jsonParams.put("siteIds", sitesary);
            }
            if (null != locids && locids.size() > 0) {
                for (String item : locids) {
                    alllocations.put(item);
                }
                jsonParams.put("locationId", alllocations);
            }
            if (null != reptids && reptids.size() > 0) {
                for (String item : reptids) {
                    allreporttypeids.put(item);
                }
                jsonParams.put("reportTypeId", allreporttypeids);
            }

            jsonParams.put("dateSelected", Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The gallery link comes from Global.formatLink. All three callbacks hide the dots inside
        // a try, so a view that is already gone does not crash the callback.
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.getgalleryImages), context, new RequestListener() {
            @Override
            public void onSuccess(int i, Header[] headers, final JSONObject jsonObject) {
                try {
                    dots.setVisibility(View.GONE);
                } catch (Exception E) {

                }

                String getWeekWiseSummary = jsonObject.optString("status");
                // Parsing happens only when status is "1" and the images array is not empty. Any
                // other reply sends an empty images array through makeDatalist, so the old rows
                // are cleared instead of staying on screen, and the no-image text is shown.
                if (getWeekWiseSummary != null && getWeekWiseSummary.equals("1") && jsonObject.optJSONArray("images").length() > 0)
                {
                    Log.e("response", jsonObject.toString());
                    Log.i("checkpoint","inthread");
                   makeDatalist(jsonObject);
                } else {
                    stickyList.setVisibility(View.VISIBLE);
                    try {
                        makeDatalist(new JSONObject().put("images", new JSONArray()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tverror.setText(getResources().getString(R.string.no_image));
                    tverror.setVisibility(View.VISIBLE);
                }
            }

            // Failures only hide the dots. The list keeps whatever rows it showed before.
            @Override
            public void onFailure(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    dots.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String s, Throwable throwable) {
                try {
                    dots.setVisibility(View.GONE);
                } catch (Exception ee) {

                }
            }
        });
    }

    /**
     * gallerylist is replaced on the calling thread before the worker starts. The worker then
     * builds imagesmap and fills the new list from the response, applying filetypemime and
     * showFlaggedImages, and finally posts mUpdateResults to redraw on the main thread.
     */
    void makeDatalist(final JSONObject response) {
        stickyList.setVisibility(View.VISIBLE);
        Log.i("checkpoint","makedatalist1");
        gallerylist = new ArrayList<imagesmodel>();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                imagesmap = new HashMap<>();
                // Each entry in the response's images array is one question group with its own
                // nested images array of files.
                for (int i = 0; i < response.optJSONArray("images").length(); i++) {
                    JSONObject obj = response.optJSONArray("images").optJSONObject(i);
                    imagesmodel model = new imagesmodel();
                    Random randomGenerator = new Random();
                    int randomInt = randomGenerator.nextInt(99999+i);
                    model.setName(obj.optString("name"));
                    model.setCustomFieldId(obj.optString("customFieldId"));
                    model.setReportTypeId(obj.optString("reportTypeId"));
                    // The response index becomes the model id, which getHeaderId returns, so each
                    // group is drawn under its own sticky header.
                    model.setId(i);
                    model.setMediatype(obj.optString("type"));
                    int imgLength = obj.optJSONArray("images").length();
                    filteredImages = new JSONArray();
                    int imagesCount = 0;
                    for (int j = 0; j < imgLength; j++) {
                        String openurl = obj.optJSONArray("images").optJSONObject(j).optString("url");
                        String mimetype = global.getMimeType1(openurl);
                        // A file is kept when the type list is empty or contains its MIME type,
                        // and, if showFlaggedImages is set, only when its flag is "1". Example:
                        // with [image/jpeg] and flagged-only, files (jpeg, flag 1), (jpeg, flag 0)
                        // and (pdf, flag 1) leave only the first, so imagesCount is 1.
                        if (filetypemime.size() <= 0 || filetypemime.contains(mimetype)) {
                            if (showFlaggedImages) {
                                if (obj.optJSONArray("images").optJSONObject(j).optString("flag") != null && obj.optJSONArray("images").optJSONObject(j).optString("flag").matches("1")) {
                                    imagesCount++;
                                    filteredImages.put(obj.optJSONArray("images").optJSONObject(j));
                                }
                            } else {
                                imagesCount++;
                                filteredImages.put(obj.optJSONArray("images").optJSONObject(j));

                            }

                        }
                    }
                    model.setImagesary(filteredImages);
                    // The map is keyed by customFieldId, so when two groups share an id, the later
                    // group's files replace the earlier ones.
                    imagesmap.put(obj.optString("customFieldId"), filteredImages);
                    // A group with no files left after filtering gets no row, so it has no header
                    // in the list.
                    if (imagesCount > 0) {
                        gallerylist.add(model);
                    }
                }
                Log.i("checkpoint","invokinghandler"+mHandler);
                mHandler.post(mUpdateResults);
            }
        });

        thread.start();
    }


    ////////// Filtering List////////////
    public void openFilter() {
        // Rebuilds all filter lists from the database each time the panel opens. showSitesFilter
        // creates siteids and sitegroupids if they are missing and installs the section listeners,
        // and loaddeptfilter creates reptids, so updateCount has both sets when a section is
        // tapped.
        initDataSItes();
        showSitesFilter();
        loadfiletypefilter();
        loaddeptfilter();
    }

    /**
     * Group rows are added before single-site rows. ValueAdapterSites depends on this order to put
     * the group header at row 0 and the sites header at the first row whose label changes. Sites
     * are added in the iteration order of a HashMap, which is not sorted.
     */
    private void initDataSItes() {

        sitelist = new ArrayList<sitesmodel>();
        allsiteids = new HashSet<>();
        sitegrouplist = new ArrayList<>();
        sitegrouplist = Global.trakdDB.getSiteGroupsfilter(Global.trakdDB.getSitesGalleryfilterForGroups());
        for (int i = 0; i < sitegrouplist.size(); i++) {
            sitesmodel model = new sitesmodel();
            model.setLabel("Sites Group");
            model.setId(sitegrouplist.get(i).get("id"));
            model.setName(sitegrouplist.get(i).get("name"));
            // A group's sitelist is kept as a JSON array string of site ids. The row handlers and
            // addallsitegroups parse it again whenever the group is ticked or unticked.
            model.setSitelist(sitegrouplist.get(i).get("sitelist"));
            model.setSiteGroup(true);
            sitelist.add(model);
        }
        sitesmap = Global.trakdDB.getSitesGalleryfilter();
        for (String key : sitesmap.keySet()) {
            sitesmodel model = new sitesmodel();
            model.setLabel("Sites");
            model.setId(sitesmap.get(key));
            model.setName(key);
            // Single sites carry an empty sitelist and are told apart from groups only by the
            // isSiteGroup flag.
            model.setSitelist("");
            model.setSiteGroup(false);
            sitelist.add(model);
            allsiteids.add(sitesmap.get(key));
        }

        // Every site id is stored here. initlocData uses allsiteids to list locations when no site
        // is ticked.
        filterpref.edit().putStringSet("allsiteids", allsiteids).commit();
        valueAdaptersites = new ValueAdapterSites(sitelist, GalleryMain.this);
        lvsites.setAdapter(valueAdaptersites);
    }

    /**
     * Ticks every single site. Chosen locations depend on the chosen sites, so they are cleared
     * first; the try covers a locids that has not been created yet.
     */
    void selectAllsiteids() {
        try {
            locids.clear();
        }catch (Exception e){}
        for (int i = 0; sitelist.size() > i; i++) {
            // Adds the id of every single-site row. Site-group rows are left out.
            if (!sitelist.get(i).getisSiteGroup())
                siteids.add(sitelist.get(i).getId());
        }

        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Clears every site id, including ids that came from ticked groups. sitegroupids is left
     * alone, so the group rows stay drawn as ticked.
     */
    void removeallAllsiteids() {
        try {
            locids.clear();
        }catch (Exception e){}
        siteids.clear();
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Installs four accordion listeners for the sites, checklist, file type and others sections.
     * Opening one section collapses the other three and swaps their minimise and maximise icons,
     * and tapping an open section closes it. Each tap first refreshes the counters through
     * updateCount.
     */
    void showSitesFilter() {
        if (siteids == null)
            siteids = new HashSet<>();
        if (sitegroupids == null)
            sitegroupids = new HashSet<>();

        filterbysites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCount();
                // The sites section opens only when it is currently hidden; otherwise this tap
                // collapses it and leaves the other sections as they are.
                if (layoutsitesview.getVisibility() == View.GONE) {
                    layoutsitesview.setVisibility(View.VISIBLE);
                    layoutchecklistview.setVisibility(View.GONE);
                    layoutfiletypeview.setVisibility(View.GONE);
                    minimisesite.setVisibility(View.VISIBLE);
                    maximisesite.setVisibility(View.GONE);
                    minimisefiletype.setVisibility(View.GONE);
                    minimisechecklist.setVisibility(View.GONE);
                    maximisefiletype.setVisibility(View.VISIBLE);
                    maximisechecklist.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.GONE);

                } else {
                    layoutsitesview.setVisibility(View.GONE);
                    minimisesite.setVisibility(View.GONE);
                    maximisesite.setVisibility(View.VISIBLE);
                }


            }
        });


        filterbychecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCount();
                if (layoutchecklistview.getVisibility() == View.GONE) {
                    layoutsitesview.setVisibility(View.GONE);
                    layoutchecklistview.setVisibility(View.VISIBLE);
                    layoutfiletypeview.setVisibility(View.GONE);
                    minimisechecklist.setVisibility(View.VISIBLE);
                    maximisechecklist.setVisibility(View.GONE);
                    minimisesite.setVisibility(View.GONE);
                    minimisefiletype.setVisibility(View.GONE);
                    maximisesite.setVisibility(View.VISIBLE);
                    maximisefiletype.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.GONE);

                } else {
                    layoutchecklistview.setVisibility(View.GONE);
                    minimisechecklist.setVisibility(View.GONE);
                    maximisechecklist.setVisibility(View.VISIBLE);
                }


            }
        });

        filterbyfiletype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCount();

                if (layoutfiletypeview.getVisibility() == View.GONE) {
                    layoutsitesview.setVisibility(View.GONE);
                    layoutchecklistview.setVisibility(View.GONE);
                    layoutfiletypeview.setVisibility(View.VISIBLE);
                    minimisefiletype.setVisibility(View.VISIBLE);
                    maximisefiletype.setVisibility(View.GONE);
                    minimisesite.setVisibility(View.GONE);
                    minimisechecklist.setVisibility(View.GONE);
                    maximisesite.setVisibility(View.VISIBLE);
                    maximisechecklist.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.VISIBLE);
                    minimiseothers.setVisibility(View.GONE);
                    layoutothersview.setVisibility(View.GONE);

                } else {
                    layoutfiletypeview.setVisibility(View.GONE);
                    minimisefiletype.setVisibility(View.GONE);
                    maximisefiletype.setVisibility(View.VISIBLE);
                }

            }
        });
        filterbyothers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCount();
                // The others section holds the flagged-files checkbox, which is why otherscount
                // reflects only that box.
                if (layoutothersview.getVisibility() == View.GONE) {
                    layoutsitesview.setVisibility(View.GONE);
                    layoutchecklistview.setVisibility(View.GONE);
                    layoutfiletypeview.setVisibility(View.GONE);
                    minimisefiletype.setVisibility(View.GONE);
                    maximisefiletype.setVisibility(View.VISIBLE);
                    minimisesite.setVisibility(View.GONE);
                    minimisechecklist.setVisibility(View.GONE);
                    maximisesite.setVisibility(View.VISIBLE);
                    maximisechecklist.setVisibility(View.VISIBLE);
                    maximiseothers.setVisibility(View.GONE);
                    minimiseothers.setVisibility(View.VISIBLE);
                    layoutothersview.setVisibility(View.VISIBLE);

                } else {
                    layoutothersview.setVisibility(View.GONE);
                    minimiseothers.setVisibility(View.GONE);
                    maximiseothers.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Writes the header counters, for example "3  Selected" when reptids holds three ids. The file
     * type count is the size of the filetype list, and the others count is 1 or 0 depending on the
     * flagged checkbox.
     */
    void updateCount() {
        checklistcount.setText(reptids.size() + "  Selected");
        filetypecount.setText(filetype.size() + "  Selected");
        sitecount.setText(siteids.size() + "  Selected");
        if (flaggedImages.isChecked()) {
            otherscount.setText("1" + "  Selected");
        } else {
            otherscount.setText("0" + "  Selected");
        }


    }

    /**
     * Ticks every group: each group's sitelist is parsed and its site ids are added to siteids. A
     * group id is added only after its list parses, so a malformed list is skipped while the other
     * groups still go in.
     */
    void addallsitegroups() {
        try {
            locids.clear();
        }catch (Exception e){}
        for (int i = 0; i < sitegrouplist.size(); i++) {
            try {
                JSONArray siteary = new JSONArray(sitegrouplist.get(i).get("sitelist"));
                sitegroupids.add(sitegrouplist.get(i).get("id"));
                for (int j = 0; j < siteary.length(); j++) {
                    siteids.add(siteary.getString(j));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * When the all-sites box is on, siteids is kept so that selection survives. Otherwise every
     * site id is cleared, including sites that were ticked one by one.
     */
    void removeallsitegroups() {

        try {
            locids.clear();
        }catch (Exception e){}
        if (!selectallsites)
            siteids.clear();
        sitegroupids.clear();

        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Called after a single row changes. It only resets locations, since they follow the chosen
     * sites, and redraws the site list.
     */
    void addorRemovesitegroup() {
        try {
            locids.clear();
        }catch (Exception e){}
        valueAdaptersites.notifyDataSetChanged();
    }

    /**
     * Recreates the label list and its adapter on each opening of the panel. The filetype
     * selection itself is a field and survives.
     */
    void loadfiletypefilter() {
        initfiletypeData();
        valueAdapterfiletype = new ValueAdapterFileType(filetypelist, GalleryMain.this);
        lvfiletype.setAdapter(valueAdapterfiletype);
    }

    /**
     * Adds every label and then removes "All". Since filetype is a list, remove drops only the
     * first "All", and labels that were already ticked are added again.
     */
    void selectallfiletype() {
        for (int i = 0; filetypelist.size() > i; i++) {
            filetype.add(filetypelist.get(i));
        }
        filetype.remove("All");
        valueAdapterfiletype.notifyDataSetChanged();
    }

    void removeallfiletype() {
        filetype.clear();
        valueAdapterfiletype.notifyDataSetChanged();
    }

    /**
     * "All" must stay at index 0, because ValueAdapterFileType draws row 0 from reportallselected.
     * The other labels must match the strings that setfiletype compares against.
     */
    private void initfiletypeData() {
        filetypelist = new ArrayList<>();
        filetypelist.add("All");
        filetypelist.add("Images");
        filetypelist.add("Videos");
        filetypelist.add("Excel");
        filetypelist.add("PDF");
        filetypelist.add("Word");
        filetypelist.add("PPT");
        filetypelist.add("Text");

    }

    /**
     * reptids is created only once, so ticked checklists survive each reopening, while the row
     * list is reloaded from the database.
     */
    void loaddeptfilter() {
        if (reptids == null)
            reptids = new HashSet<>();
        initdeptData();
        valueAdapterdept = new ValueAdapterDept(reporttypeslist, GalleryMain.this);
        lvchecklist.setAdapter(valueAdapterdept);
    }

    /**
     * Row 0 is a synthetic "All" row with id "786". Each database map holds name-to-id pairs, and
     * every pair becomes one row and is added to alldeptids.
     */
    private void initdeptData() {
        reporttypeslist = new ArrayList<ReporttypeModel>();
        alldeptids = new HashSet<>();
        ArrayList<HashMap<String, String>> deptlist = Global.trakdDB.getAllReporttypes();
        deptmap = new HashMap<>();
        ReporttypeModel model = new ReporttypeModel();
        model.setReporttypeid("786");
        model.setReporttypename("All");
        reporttypeslist.add(model);
        for (int i = 0; i < deptlist.size(); i++) {
            for (String key : deptlist.get(i).keySet()) {
                ReporttypeModel md = new ReporttypeModel();
                md.setReporttypename(key);
                md.setReporttypeid(deptlist.get(i).get(key));
                alldeptids.add(deptlist.get(i).get(key));
                reporttypeslist.add(md);
            }
        }
        filterpref.edit().putStringSet("allreporttypes", alldeptids).commit();
    }

    /**
     * Adds the id of every row except the All row at index 0, so "786" is neither counted by
     * updateCount nor sent in reportTypeId.
     */
    void selectalldeptids() {
        for (int i = 1; reporttypeslist.size() > i; i++) {
            reptids.add(reporttypeslist.get(i).getReporttypeid());
        }
        valueAdapterdept.notifyDataSetChanged();
    }

    void removealldeptids() {
        reptids.clear();
        valueAdapterdept.notifyDataSetChanged();
    }

    void loadlocfilter() {
        if (locids == null)
            locids = new HashSet<>();
        initlocData();
        valueAdapterloc = new ValueAdapterLocs(locationslistlist, GalleryMain.this);
        lvloc.setAdapter(valueAdapterloc);
    }


    /**
     * Lists locations for the ticked sites, or for every site when none is ticked. For example,
     * with siteids {a}, only locations of site a appear, after an "All" row with id "786".
     */
    private void initlocData() {
        locationslistlist = new ArrayList<>();
        alllocids = new HashSet<>();
        ArrayList<HashMap<String, String>> loclist;
        if (siteids.size() == 0) {
            loclist = Global.trakdDB.getlocationsGalleryFIlter(allsiteids);
        } else {
            loclist = Global.trakdDB.getlocationsGalleryFIlter(siteids);
        }
        locmap = new HashMap<>();
        ReporttypeModel model = new ReporttypeModel();
        model.setReporttypeid("786");
        model.setReporttypename("All");
        locationslistlist.add(model);
        for (int i = 0; i < loclist.size(); i++) {
            for (String key : loclist.get(i).keySet()) {
                ReporttypeModel md = new ReporttypeModel();
                md.setReporttypename(key);
                md.setReporttypeid(loclist.get(i).get(key));
                alllocids.add(loclist.get(i).get(key));
                locationslistlist.add(md);
            }
        }
        filterpref.edit().putStringSet("alllocations", alllocids).commit();
    }

    /**
     * Starts at index 1 so the "All" row's "786" is never put into locids and never sent as a
     * locationId.
     */
    void selectalllocids() {
        for (int i = 1; locationslistlist.size() > i; i++) {
            locids.add(locationslistlist.get(i).getReporttypeid());
        }
        valueAdapterloc.notifyDataSetChanged();
    }

    /**
     * Clears every ticked location and redraws, so each row's checkbox is drawn from the now-empty
     * set.
     */
    void removealllocids() {
        locids.clear();
        valueAdapterloc.notifyDataSetChanged();
    }

    /**
     * Sticky-list adapter over gallerylist. Each row is a grid of file tiles for one question
     * group, and its header names the checklist and the question.
     */
    public class ValueAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return gallerylist.size();
        }

        @Override
        public Object getItem(int i) {
            return gallerylist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            // The inflater is fetched on first use and kept for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.galleryrow, null);

                holder.gridlayout = (GridLayout) view.findViewById(R.id.gridlayout);


                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            final imagesmodel imodel = gallerylist.get(position);
            Log.e("imagesmodel", imodel.toString());
            // A recycled row still holds the previous group's tiles, so its grid is emptied before
            // this group's tiles are added.
            holder.gridlayout.removeAllViewsInLayout();
            Boolean isFlagged = false;
            for (int j = 0; j < imodel.imagesary.length(); j++) {
                if (imodel.imagesary.optJSONObject(j).optString("url") != null) {

                    final int finalJ1 = j;
                    String imUrl = imodel.imagesary.optJSONObject(finalJ1).optString("url");
                    // The type is worked out from the file URL, and a file whose type cannot be
                    // found gets no tile.
                    String mimetype = global.getMimeType1(imUrl);
                    if (mimetype != null) {
                        //Adding icons to the grid
                        if (imodel.imagesary.optJSONObject(finalJ1).optString("flag") != null && imodel.imagesary.optJSONObject(finalJ1).optString("flag").matches("1")) {
                            // The flag is decided per file, so only tiles whose flag is "1" get
                            // the red border.
                            isFlagged = true;
                        } else {
                            isFlagged = false;
                        }
                        loadIconBasedOnUrl(imodel, mimetype, finalJ1, holder.gridlayout, isFlagged, gallerylist.get(position).getReportTypeId());
                    }
                }
            }
            return view;

        }

        /**
         * Adds one tile for file finalJ of the model: a bundled icon for document and video types,
         * or a server thumbnail for images. A click opens the slider at that file.
         */
        void loadIconBasedOnUrl(final imagesmodel model, String mimetype, final int finalJ, GridLayout gridlayout, Boolean isFlag, final String reportypeid) {
            LayoutInflater layoutInflater = (LayoutInflater) GalleryMain.this.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.ll_imageview, null);
            // The tag joins customFieldId, row number and media type with "&".
            ll.setTag(model.getCustomFieldId() + "&" + model.getRowNumber() + "&" + model.getMediatype());

            final ImageView imv = (ImageView) ll.findViewById(R.id.img_iv);
            LinearLayout border = (LinearLayout) ll.findViewById(R.id.border);
            // ll is freshly inflated for each tile, so tiles that are not flagged keep the
            // layout's default border, and nothing needs resetting.
            if (isFlag == true) {
                border.setBackground(getResources().getDrawable(R.drawable.curved_border_red));
            }

            // The tests run in order and the first match wins. OOXML types contain
            // "officedocument", so "sheet" and "presentation" are tested before "document"; for
            // example, the spreadsheetml.sheet type gets the Excel icon, not the Word one. A type
            // that matches none of them leaves the tile blank.
            if (mimetype.contains("pdf")) {
                Picasso.with(GalleryMain.this).load(R.drawable.pdf_icon_1_8).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The header-colour background is applied only after the icon has loaded.
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("sheet")) {
                Picasso.with(GalleryMain.this).load(R.drawable.excel_1_3).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("presentation") || mimetype.contains("powerpoint")) {
                Picasso.with(GalleryMain.this).load(R.drawable.power_1_2).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("document") || mimetype.contains("application/msword")) {
                Picasso.with(GalleryMain.this).load(R.drawable.word_1_4).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("text/plain")) {
                Picasso.with(GalleryMain.this).load(R.drawable.text_1_7).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("video")) {
                // Video tiles show a fixed icon, not a frame taken from the video.
                Picasso.with(GalleryMain.this).load(R.drawable.video_1_1).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        imv.setBackgroundColor(getResources().getColor(R.color.headerColor));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (mimetype.contains("image")) {
                // The thumbnail flag is appended as a query parameter: "a.jpg" becomes
                // "a.jpg?thumbnail=1", while "a.jpg?x=1" becomes "a.jpg?x=1&thumbnail=1".
                String thumbImage = model.getImagesary().optJSONObject(finalJ).optString("url");

                if (thumbImage.contains("?")) {
                    thumbImage = thumbImage + "&thumbnail=1";
                } else {
                    thumbImage = thumbImage + "?thumbnail=1";
                }


                Picasso.with(GalleryMain.this).load(thumbImage).fit().into(imv, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.e("success", "success");
                    }

                    @Override
                    public void onError() {
                        Log.e("failure", "failure");
                    }
                });
            }
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // model.imagesary is the same filtered array the tiles were built from, so
                        // finalJ points at the tapped file in the array handed to the slider.
                        Global.imagesgalleryarray = model.imagesary;

                        if (Global.imagesgalleryarray.optJSONObject(finalJ) != null) {
                            Intent go = new Intent(GalleryMain.this, ImageSlider.class);
                            go.putExtra("position", finalJ);
                            go.putExtra("reporttypeid", reportypeid);
                            startActivity(go);
                        }

                    } catch (Exception e) {

                    }
                }
            });
            gridlayout.addView(ll);
        }

        /**
         * The checklist name comes from the stored report type object for the row's reportTypeId,
         * and the question text comes from the model's name.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            HeaderViewHolder holder;
            View view;
            final imagesmodel model = gallerylist.get(position);
            if (convertView == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.stickyheader, parent, false);
                holder.tvchecklistname = (TextView) view.findViewById(R.id.tvchecklistname);
                holder.tvquestion = (TextView) view.findViewById(R.id.tvquestion);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
                view = convertView;
            }

            // set data
            holder.tvchecklistname.setText(global.trakdDB.getreportobj(model.getReportTypeId()).optString("name"));
            holder.tvquestion.setText(model.getName());

            holder.tvchecklistname.setTypeface(global.typefacebold);
            holder.tvquestion.setTypeface(global.typefacenormal);

            return view;
        }

        /**
         * Returns the group's index in the response, so consecutive rows share a header only when
         * they carry the same id.
         */
        @Override
        public long getHeaderId(int position) {
            return gallerylist.get(position).getId();
        }

        private class Holder {

            GridLayout gridlayout;

        }


        class HeaderViewHolder {
            TextView tvchecklistname, tvquestion;
        }
    }

    //////////////////////////////////customeradapterfiltrSITES//////////////////////////
    public class ValueAdapterSites extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<sitesmodel> mStringList;
        private ArrayList<sitesmodel> mStringFilterList;

        /**
         * Keeps sitelist by reference, group rows first and then single sites, so changes to the
         * selection sets show up on the next notifyDataSetChanged.
         */
        public ValueAdapterSites(ArrayList<sitesmodel> results, Context context) {
            mStringList = results;
            mInflater = LayoutInflater.from(context);
        }



        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.rowsites, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.checkBox2);
                holder.tvlabel = (TextView) view.findViewById(R.id.tvlabel);
                holder.headder = (RelativeLayout) view.findViewById(R.id.headder);
                holder.allcb = (CheckBox) view.findViewById(R.id.checkBoxx);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            // The row's position is stored as the checkbox id, so the click handler can read it
            // back and find the model.
            holder.nameTv.setId(position);
            holder.nameTv.setText(mStringList.get(position).getName());
            holder.nameTv.setTypeface(global.typefacenormal);

            holder.tvlabel.setTypeface(global.typefacebold);


            // Row 0 always shows a section header. If the list starts with groups, its "all" box
            // is tagged "10" and follows selectallgroup; otherwise it is tagged "20" and follows
            // selectallsites.
            if (position == 0) {
                holder.tvlabel.setVisibility(View.VISIBLE);
                holder.headder.setVisibility(View.VISIBLE);
                if (mStringList.get(position).getLabel().equals("Sites Group")) {
                    holder.tvlabel.setText(Global.globalization(getResources().getString(R.string.Sitegroups)));
                    holder.allcb.setTag("10");
                    if (selectallgroup) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                } else {
                    holder.tvlabel.setText(Global.globalization("sites"));
                    holder.allcb.setTag("20");
                    if (selectallsites) {
                        holder.allcb.setChecked(true);
                    } else {
                        holder.allcb.setChecked(false);
                    }
                }

            } else if ((mStringList.get(position).getLabel()).equals(mStringList.get(position - 1).getLabel())) {
                // A row with the same label as the row above is in the same section, so it draws
                // no header.
                holder.tvlabel.setVisibility(View.GONE);
                holder.headder.setVisibility(View.GONE);

            } else {
                // The first row whose label changes starts the sites section. Its "all" box is
                // tagged "20" and follows selectallsites.
                holder.headder.setVisibility(View.VISIBLE);
                holder.allcb.setTag("20");
                holder.tvlabel.setVisibility(View.VISIBLE);

                holder.tvlabel.setText(Global.globalization(mStringList.get(position).getLabel()));

                if (selectallsites) {
                    holder.allcb.setChecked(true);
                } else {
                    holder.allcb.setChecked(false);
                }
            }


            if (mStringList.get(position).getisSiteGroup() == false) {
                // Single-site rows are matched through sitesmap by their displayed name. A site
                // whose id was added by a ticked group is therefore drawn ticked as well.
                if (siteids.contains(sitesmap.get(holder.nameTv.getText().toString()))) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
            } else {
                if (sitegroupids.contains(mStringList.get(position).getId())) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }


            }

            // to handle checkbox entities which are clicked
            final Holder viewHolder = holder;
            holder.allcb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int id = viewHolder.allcb.getId();
                    // The tags are compared with ==. This matches because setTag received the same
                    // string literals, and Java interns identical literals.
                    if (viewHolder.allcb.getTag() == "10") {
                        if (viewHolder.allcb.isChecked()) {
                            selectallgroup = true;
                            addallsitegroups();
                        } else {
                            selectallgroup = false;
                            removeallsitegroups();
                        }
                    } else if (viewHolder.allcb.getTag() == "20") {
                        if (viewHolder.allcb.isChecked()) {
                            selectallsites = true;
                            selectAllsiteids();
                        } else {
                            selectallsites = false;
                            removeallAllsiteids();
                        }
                    }
                }
            });
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = viewHolder.nameTv.getId();

                    if (viewHolder.nameTv.isChecked()) {
                        // Ticking a group adds all its member site ids and the group id. Ticking a
                        // single site adds only that id.
                        if (mStringList.get(id).getisSiteGroup() == true) {
                            JSONArray sitesary = null;
                            try {
                                sitesary = new JSONArray(mStringList.get(id).getSitelist());
                                for (int i = 0; i < sitesary.length(); i++) {
                                    siteids.add(sitesary.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            sitegroupids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        } else {
                            siteids.add(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }

                    } else {
                        if (mStringList.get(id).getisSiteGroup() == true) {
                            // Unticking a group clears the all-groups flag. Its member sites are
                            // removed only when all-sites is off, so a full site selection is not
                            // broken up.
                            selectallgroup = false;
                            if (!selectallsites) {
                                JSONArray sitesary = null;
                                try {
                                    sitesary = new JSONArray(mStringList.get(id).getSitelist());
                                    for (int i = 0; i < sitesary.length(); i++) {
                                        siteids.remove(sitesary.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            sitegroupids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();

                        } else {
                            // Unticking a single site clears selectallsites, so the sites header
                            // box is drawn unticked on the next redraw.
                            selectallsites = false;
                            siteids.remove(mStringList.get(id).getId());
                            addorRemovesitegroup();
                        }
                    }
                }
            });

            return view;
        }

        private class Holder {
            CheckBox allcb;
            RelativeLayout headder;
            CheckBox nameTv;

            TextView tvlabel;
        }
    }

    /////////////-----------FileTYpe Filter-----------------///////////////////
    ArrayList<String> filetype = new ArrayList<>();
    /**
     * filetype holds the ticked labels in the order they were ticked. reportallselected drives row
     * 0 of both the file type list and the checklist list, so it is shared by ValueAdapterFileType
     * and ValueAdapterDept.
     */
    boolean reportallselected = false;

    /**
     * Draws filetypelist as checkboxes, ticked when the label is in filetype. Row 0 is the "All"
     * row.
     */
    public class ValueAdapterFileType extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<String> mStringList;
        private ArrayList<String> mStringFilterList;


        public ValueAdapterFileType(ArrayList<String> results, Context context) {
            mStringList = results;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mStringList.size();

        }

        @Override
        public Object getItem(int position) {

            return mStringList.get(position);

        }



        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            holder.nameTv.setText(mStringList.get(position));
            holder.nameTv.setTypeface(global.typefacenormal);
            if (filetype.contains(mStringList.get(position))) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            // Row 0's state comes from reportallselected alone and overrides whatever filetype
            // holds.
            if (position == 0) {
                if (reportallselected) {
                    holder.nameTv.setChecked(true);
                } else {
                    holder.nameTv.setChecked(false);
                }
            }

            // to handle checkbox entities which are clicked
            final Holder viewHolder = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "All" row is recognised by its text, not by its position.
                    if (viewHolder.nameTv.getText().equals("All")) {
                        if (viewHolder.nameTv.isChecked()) {
                            reportallselected = true;
                            selectallfiletype();
                        } else {
                            reportallselected = false;
                            removeallfiletype();
                        }

                    } else {
                        // Ticking adds the label. Unticking removes it and clears the all flag,
                        // and the redraw then unticks row 0.
                        if (viewHolder.nameTv.isChecked()) {
                            filetype.add(mStringList.get(position));
                            valueAdapterfiletype.notifyDataSetChanged();
                        } else {
                            filetype.remove(mStringList.get(position));
                            reportallselected = false;
                            valueAdapterfiletype.notifyDataSetChanged();
                        }

                    }
                }

            });
            return view;
        }

        private class Holder {
            CheckBox nameTv;
        }

    }

    //////////customeradapterfiltrDept//////////////////////////
    public class ValueAdapterDept extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<ReporttypeModel> mStringList;
        private ArrayList<String> mStringFilterList;


        /**
         * Draws reporttypeslist as checkboxes, ticked when the row's id is in reptids. Row 0 is
         * the "All" row.
         */
        public ValueAdapterDept(ArrayList<ReporttypeModel> results, Context context) {
            mStringList = results;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mStringList.size();

        }

        @Override
        public Object getItem(int position) {

            return mStringList.get(position);

        }



        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getReporttypename().toString());
            holder.nameTv.setTypeface(global.typefacenormal);

            if (reptids.contains(mStringList.get(position).getReporttypeid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            if (position == 0) {
                if (reportallselected) {
                    holder.nameTv.setChecked(true);

                } else {
                    holder.nameTv.setChecked(false);
                }
                // Row 0 is tagged "786" and other rows are tagged with their Integer position.
                // equals("786") is false for an Integer, so only row 0 acts as select-all.
                holder.nameTv.setTag("786");
            } else {
                holder.nameTv.setTag(position);
            }

            // to handle checkbox entities which are clicked
            final Holder viewHolder = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.nameTv.getTag().equals("786")) {
                        if (viewHolder.nameTv.isChecked()) {
                            reportallselected = true;
                            selectalldeptids();
                        } else {
                            reportallselected = false;
                            removealldeptids();
                        }

                    } else {
                        // Ticking adds the id without a redraw. Unticking removes it, clears the
                        // all flag and redraws so that row 0 unticks.
                        if (viewHolder.nameTv.isChecked()) {
                            reptids.add(mStringList.get(position).getReporttypeid());
                        } else {
                            reptids.remove(mStringList.get(position).getReporttypeid());
                            reportallselected = false;
                            valueAdapterdept.notifyDataSetChanged();
                        }

                    }
                }

            });
            return view;
        }

        private class Holder {
            CheckBox nameTv;
        }

    }

    //////////customeradapterfiltrLocs//////////////////////////
    boolean locsallselected = false;

    /**
     * Same pattern as ValueAdapterDept, but over locationslistlist and locids. Row 0 follows the
     * field locsallselected, which is separate from reportallselected.
     */
    public class ValueAdapterLocs extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<ReporttypeModel> mStringList;
        private ArrayList<String> mStringFilterList;


        public ValueAdapterLocs(ArrayList<ReporttypeModel> results, Context context) {
            mStringList = results;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return mStringList.size();

        }

        @Override
        public Object getItem(int position) {

            return mStringList.get(position);

        }



        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.fragmentdeptrow, null);
                holder.nameTv = (CheckBox) view.findViewById(R.id.radioButton);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            holder.nameTv.setText(mStringList.get(position).getReporttypename().toString());
            holder.nameTv.setTypeface(global.typefacenormal);

            if (locids.contains(mStringList.get(position).getReporttypeid())) {
                holder.nameTv.setChecked(true);
            } else {
                holder.nameTv.setChecked(false);
            }
            if (position == 0) {
                if (locsallselected) {
                    holder.nameTv.setChecked(true);

                } else {
                    holder.nameTv.setChecked(false);
                }
                holder.nameTv.setTag("786");
            } else {
                holder.nameTv.setTag(position);
            }

            // to handle checkbox entities which are clicked
            final Holder viewHolder = holder;
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As in the checklist list, only row 0 carries the String tag "786"; every
                    // other row's tag is an Integer position.
                    if (viewHolder.nameTv.getTag().equals("786")) {
                        if (viewHolder.nameTv.isChecked()) {
                            locsallselected = true;
                            selectalllocids();
                        } else {
                            locsallselected = false;
                            removealllocids();
                        }

                    } else {
                        if (viewHolder.nameTv.isChecked()) {
                            locids.add(mStringList.get(position).getReporttypeid());
                        } else {
                            locids.remove(mStringList.get(position).getReporttypeid());
                            locsallselected = false;
                            valueAdapterloc.notifyDataSetChanged();
                        }

                    }
                }

            });
            return view;
        }

        private class Holder {
            CheckBox nameTv;
        }

    }

    // invoke date dialog

    public void loadDateDialog() {
        // Shows a date picker seeded from the middle label. Confirming it sets selecteddate,
        // relabels all three switchers and fetches that day.
        AlertDialog.Builder alert = new AlertDialog.Builder(GalleryMain.this);
        LayoutInflater li = getLayoutInflater();
        View dview = li.inflate(R.layout.dialog_date, null);
        alert.setView(dview);
        alert.setTitle("Select Date");

        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        Calendar c = Calendar.getInstance();
        Date storethedate = null;
        try {
            // The middle label is parsed with the pattern dd MMM yyyy to seed the picker with the
            // date currently shown.
            storethedate = sdf.parse(((TextView) tvswitchermid.getCurrentView()).getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(storethedate);

        int year, month, day;

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);


        final DatePicker dp = (DatePicker) dview
                .findViewById(R.id.datePicker1);

        // updating date details
        dp.updateDate(year, month, day);

        // The latest date the picker allows comes from Global.addDaysnewinms(1).
        dp.setMaxDate(Global.addDaysnewinms(1));


        // get user input
        alert.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int dtYear, dtMonth, dtDay;
                        dtYear = dp.getYear();
                        dtMonth = dp.getMonth();
                        dtDay = dp.getDayOfMonth();

                        Calendar c = Calendar.getInstance();
                        // The calendar keeps the current time of day, and only year, month and day
                        // are replaced with the picked values.
                        c.set(dtYear, dtMonth, dtDay);
                        SimpleDateFormat sdf = new SimpleDateFormat(global.mobtimeFormat5);
                        SimpleDateFormat sdf2 = new SimpleDateFormat(global.mobtimeFormat7);

                        // The picked date is stored in mobtimeFormat7, like the values that the
                        // step buttons produce.
                        selecteddate = sdf2.format(c.getTime());
                        tvswitchermid.setText(selecteddate);
                        tvleftswitcher.setText(Global.changeDate(-1, selecteddate));
                        tvrightswitcher.setText(Global.changeDate(1, selecteddate));
                        getimages(Global.convertTimeFormat(selecteddate, Global.mobtimeFormat7, Global.mobtimeFormat5));
                        dialog.dismiss();
                    }
                });
        alert.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel the dailog if cancel button is clicked
                        dialog.dismiss();
                    }
                });

        // show the dialog
        alert.create().show();
    }

    /**
     * Maps each ticked label to its MIME types, so one label can add several; for example, Excel
     * adds three. The comparisons use ==, which matches because the labels come from the same
     * string literals used in initfiletypeData. A label with no branch, such as "All", adds
     * nothing.
     */
    public void setfiletype() {
        filetypemime = new ArrayList<>();
        for (int i = 0; i < filetype.size(); i++) {
            if (filetype.get(i) == "Images") {
                filetypemime.add("image/jpeg");
            } else if (filetype.get(i) == "Videos") {
                filetypemime.add("video/mp4");
                filetypemime.add("video/quicktime");
            } else if (filetype.get(i) == "Excel") {
                filetypemime.add("application/vnd.ms-excel");
                filetypemime.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                filetypemime.add("application/vnd.apple.numbers");
            } else if (filetype.get(i) == "PDF") {
                filetypemime.add("application/pdf");
            } else if (filetype.get(i) == "Word") {
                filetypemime.add("application/msword");
                filetypemime.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                filetypemime.add("application/vnd.apple.pages");
            } else if (filetype.get(i) == "PPT") {
                filetypemime.add("application/vnd.ms-powerpoint");
                filetypemime.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                filetypemime.add("application/vnd.apple.keynote");
            } else if (filetype.get(i) == "Text") {
                filetypemime.add("text/plain");
            }

        }
    }
}
