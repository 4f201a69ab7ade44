/*
 * Shows one submitted checklist report fetched from the server: the header, an optional
 * tag-location block and one row per custom field, with tap-to-zoom on picture and signature
 * images. onCreateView binds the views and calls checkNetwork, which either shows a no-internet
 * message or runs loadReportApi. A successful response passes the first report to displayReport,
 * which hands its customValues to loadReportFieldData to build rows; image slots are filled by
 * loadPic, whose tap handler calls zoomImageFromThumb. closingAnimation reverses the zoom and
 * depends on the static thumbView, expim, startBounds, startScaleFinal and mCurrentAnimator that
 * zoomImageFromThumb sets, so it must run after a zoom has started.
 */
package com.velranex.trackd.Checklist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {

    ProgressBar mLoadingView;
    private RelativeLayout rl_container;
    private ScrollView sc_reportScroll;
    private TextView tv_error, tv_labelrefid, tv_labeldate, tv_labelloc, tv_labelcreated, tv_labelstatus, tv_refid, tv_date, tv_created, tv_status, tv_loc, tv_tagloc, tv_locdiff, tv_viewonmap, tv_labeltagLoc, tv_locdifflabel;

    private ImageView im_expandableImageView;
    private LinearLayout ll_rowContainer, ll_beatLayout;

    /**
     * Both are set only in displayReport when the report has a locationId object; until then they
     * stay null and the map button sends the text "null" for each.
     */
    private JSONObject reportCoord, tagCoord;
    /**
     * Overwritten on every loop pass in loadReportFieldData; the row click handlers do not read it
     * and instead fetch their entry from the array by the row's id.
     */
    JSONObject customValueObj;

    private ImageView im_iconnc;

    /**
     * These are static, so zoom state is shared by every instance of this fragment;
     * zoomImageFromThumb fills them and closingAnimation reads them back to animate the zoomed
     * view to where it started.
     */
    public static View thumbView;
    public static Animator mCurrentAnimator;
    public static int mShortAnimationDuration;
    public static Rect startBounds;
    public static ImageView expim;
    public static float startScaleFinal;
    /**
     * Kept in a field because Picasso holds Target callbacks only weakly, so a Target referenced
     * nowhere else could be collected before the bitmap arrives.
     */
    private Target zoomTarget;
    boolean backPressedFlag = false;
    Global global;

    public DetailsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        global = new Global(getActivity());
        sc_reportScroll = (ScrollView) rootView.findViewById(R.id.scrollLayout);
        tv_error = (TextView) rootView.findViewById(R.id.error);
        tv_labelrefid = (TextView) rootView.findViewById(R.id.labelrefid);
        tv_labeldate = (TextView) rootView.findViewById(R.id.labeldatetime);
        tv_labelloc = (TextView) rootView.findViewById(R.id.labellocation);
        tv_labelcreated = (TextView) rootView.findViewById(R.id.labelsubmitted);
        tv_labelstatus = (TextView) rootView.findViewById(R.id.labelstatus);
        tv_labeltagLoc = (TextView) rootView.findViewById(R.id.labeltaglocation);
        tv_locdifflabel = (TextView) rootView.findViewById(R.id.locdifflabel);
        tv_locdiff = (TextView) rootView.findViewById(R.id.locdiff);
        tv_tagloc = (TextView) rootView.findViewById(R.id.taglocation);
        tv_viewonmap = (TextView) rootView.findViewById(R.id.viewmap);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.container);
        im_expandableImageView = (ImageView) rootView.findViewById(R.id.expandableimageView);
        im_iconnc = (ImageView) rootView.findViewById(R.id.iconnc);
        ll_beatLayout = (LinearLayout) rootView.findViewById(R.id.beatLayout);
        tv_refid = (TextView) rootView.findViewById(R.id.refid);
        tv_date = (TextView) rootView.findViewById(R.id.datetime);
        tv_loc = (TextView) rootView.findViewById(R.id.location);
        tv_status = (TextView) rootView.findViewById(R.id.status);
        tv_created = (TextView) rootView.findViewById(R.id.submittedby);
        ll_rowContainer = (LinearLayout) rootView.findViewById(R.id.rowcontainer);
        // Value fields use the regular typeface from Global and the label fields the bold one.
        tv_created.setTypeface(global.typeface);
        tv_loc.setTypeface(global.typeface);
        tv_status.setTypeface(global.typeface);
        tv_created.setTypeface(global.typeface);
        tv_date.setTypeface(global.typeface);
        tv_tagloc.setTypeface(global.typeface);
        tv_locdiff.setTypeface(global.typeface);
        tv_labeltagLoc.setTypeface(global.typefacebold);
        tv_locdifflabel.setTypeface(global.typefacebold);
        tv_labelcreated.setTypeface(global.typefacebold);
        tv_labeldate.setTypeface(global.typefacebold);
        tv_labelloc.setTypeface(global.typefacebold);
        tv_labelrefid.setTypeface(global.typefacebold);
        tv_labelstatus.setTypeface(global.typefacebold);
        // Labels take the term returned by Global.globalization("checklist") and uppercase it, so
        // a returned term "audit" would give "AUDIT ID" and "AUDIT SUBMITTED BY".
        tv_labelrefid.setText(Global.globalization("checklist").toUpperCase() + " ID");
        tv_labelcreated.setText(Global.globalization("checklist").toUpperCase() + " SUBMITTED BY");
        // Tapping the expandable image hides it and puts the scroll area back to full opacity.
        im_expandableImageView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        im_expandableImageView.setVisibility(View.GONE);
                        sc_reportScroll.setAlpha(1f);
                    }
                }
        );
        tv_viewonmap.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mIntent = new Intent(getActivity(), beatMap.class);
                        // String.valueOf turns each coordinate object into its JSON text for the
                        // map screen; if displayReport never parsed them, both extras are the
                        // string "null".
                        mIntent.putExtra("tagLoc", "" + String.valueOf(tagCoord));
                        mIntent.putExtra("reportLoc", "" + String.valueOf(reportCoord));
                        startActivity(mIntent);
                        // Called right after startActivity so the custom enter and exit animations
                        // apply to this transition.
                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                    }
                }
        );
        // Loading starts as soon as the view exists; the retry action in the failure snackbars
        // goes through checkNetwork too, so both paths reset the screen the same way.
        checkNetwork();
        return rootView;
    }

    /**
     * Resets the screen to a blank state first, with the spinner hidden through alpha rather than
     * visibility so it keeps its place in the layout, then either requests the report or shows the
     * no-internet text.
     */
    public void checkNetwork() {
        sc_reportScroll.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        mLoadingView.setAlpha(0f);
        if (global.isNetworkAvailable())
            loadReportApi();
        else {
            sc_reportScroll.setVisibility(View.GONE);
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(getResources().getString(R.string.nointernet));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadReportApi() {
        // Every callback below sets the alpha back to 0, so the spinner is visible only while a
        // request is outstanding.
        mLoadingView.setAlpha(1f);
        JSONObject mParam = new JSONObject();
        // A JSONException here is only logged, so the request still goes out with whatever keys
        // were put before it; Global.loadreportId must already hold the report to show.
        try {
            mParam.put("siteId", global.getSiteId());
            mParam.put("apiKey", global.getApikey());
            mParam.put("reportId", Global.loadreportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Request",""+mParam);
        // The request is asynchronous; the listener methods run later, after the server answers or
        // the call fails.
        AsyncRequestHandler.getInstance().makeRequest(mParam, Global.formatLink(Global.getreportbyid), getActivity(), new RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                mLoadingView.setAlpha(0f);
                // optString gives an empty string for a missing key, so a response without status
                // matches neither branch and leaves both the scroll area and the error text
                // hidden.
                String status = object.optString("status");
                if (status != null) {
                    // matches treats its argument as a regular expression, and "1" matches only
                    // the whole string "1".
                    if (status.matches("1")) {
                        sc_reportScroll.setVisibility(View.VISIBLE);
                        tv_error.setVisibility(View.GONE);
                        JSONArray reports = new JSONArray();
                        reports = object.optJSONArray("reports");
                        JSONObject reportobj = new JSONObject();
                        // Only the first report in the array is displayed; any further entries are
                        // ignored.
                        reportobj = reports.optJSONObject(0);
                        displayReport(reportobj);
                    } else if (status.matches("0")) {
                        sc_reportScroll.setVisibility(View.GONE);
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText(object.optString("msg"));
                    }
                }

            }
            @Override
            public void onFailure(int statuscode, Header[] headers, JSONObject errorResponse) {
                mLoadingView.setAlpha(0f);
                // A 401 response clears the stored records through Global and shows no snackbar.
                if (statuscode == 401)
                    global.deleteAllRecords(getActivity());
                else {
                    try {
                        // The snackbar's retry action re-runs checkNetwork, which resets the
                        // screen and sends the request again; the catch covers getResources
                        // throwing IllegalStateException when the fragment is no longer attached.
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkNetwork();
                                    }
                                });
                        // The snackbar's own message view is looked up by id to recolour its text
                        // white.
                        TextView tv_snack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv_snack.setTextColor(getResources().getColor(R.color.white));
                        // Replaces the LENGTH_LONG given to make, keeping the snackbar up for
                        // 10000 milliseconds.
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException | IllegalStateException nlp) {
                        nlp.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureThrowable(int statusCode, Header[] headers, String response, Throwable throwable) {
                mLoadingView.setAlpha(0f);
                if (statusCode == 401)
                    global.deleteAllRecords(getActivity());
                else {
                    try {
                        Snackbar snackbar = Snackbar.make(rl_container, getResources().getString(R.string.errorincontactingserver), Snackbar.LENGTH_LONG)
                                .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        checkNetwork();
                                    }
                                });
                        TextView tv_snack = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        tv_snack.setTextColor(getResources().getColor(R.color.white));
                        snackbar.setDuration(10000);
                        snackbar.show();
                    } catch (NullPointerException | IllegalStateException nlp) {
                        nlp.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills the header from the report. The tag-location section is shown only when locationId
     * holds an object.
     */
    public void displayReport(JSONObject reportobj) {
        tv_refid.setText(reportobj.optString("reportrefid"));
        // Date and time are joined with one space, so "A" and "B" display as "A B".
        tv_date.setText(reportobj.optString("reportDate") + " " + reportobj.optString("reportTime"));
        tv_status.setText(reportobj.optString("reportStatus"));
        tv_created.setText(reportobj.optString("reportedBy"));
        tv_loc.setText(reportobj.optString("geoCode"));
        if (reportobj.optJSONObject("locationId") != null) {
            try {
                // tagLoc and reportLoc hold JSON text that is parsed into the fields used by the
                // map button; a parse error is only logged and leaves the earlier values in place.
                tagCoord = new JSONObject(reportobj.optString("tagLoc"));
                reportCoord = new JSONObject(reportobj.optString("reportLoc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ll_beatLayout.setVisibility(View.VISIBLE);
            JSONObject tagloc = reportobj.optJSONObject("locationId");
            // The text is the location-name string plus the NFC tag on the first line, then
            // address, area and city separated by single spaces on the second.
            tv_tagloc.setText(getResources().getString(R.string.locationame) + tagloc.optString("nfcTag") + "\n" + tagloc.optString("address") + " " + tagloc.optString("area") + " " + tagloc.optString("city"));
            // isNull is true for a missing key or a JSON null; only a present, non-empty beatDiff
            // is shown with a " Km" suffix, otherwise the no-difference string is used.
            if (!reportobj.isNull("beatDiff") && reportobj.optString("beatDiff").length() > 0)
                tv_locdiff.setText(reportobj.optString("beatDiff") + " Km");
            else
                tv_locdiff.setText(getResources().getString(R.string.nodiff));
            // optString never returns null, so this check always passes; the alert icon is shown
            // only for exactly "1" and is never hidden again here.
            if (reportobj.optString("alert") != null) {
                if (reportobj.optString("alert").matches("1"))
                    im_iconnc.setVisibility(View.VISIBLE);
            }
        }
        // Field rows are built whether or not the tag-location block was shown.
        loadReportFieldData(reportobj.optJSONArray("customValues"), getActivity(), ll_rowContainer);
    }

    /**
     * Builds one row per entry of customvalues inside parent, in array order. The parent is
     * cleared only when the array is non-empty, so a null or empty array leaves any earlier rows.
     * Any exception is caught and logged once for the whole loop, so a failure partway through
     * keeps the rows already added.
     */
    public void loadReportFieldData(final JSONArray customvalues, Activity act, LinearLayout parent) {
        try {
            if (customvalues != null) {
                if (customvalues.length() > 0) {
                    parent.removeAllViews();
                    for (int k = 0; k < customvalues.length(); k++) {
                        customValueObj = new JSONObject();
                        customValueObj = customvalues.optJSONObject(k);
                        if (customValueObj != null) {
                            // The type picks the layout: seven plain-answer types share the text
                            // layout, picture and signature each have their own, while rating and
                            // any unknown type leave rlchild null so no row is added.
                            String FIELDVALUE = customValueObj.optString("type");
                            RelativeLayout rlchild = null;
                            if ((FIELDVALUE.matches("text")) || (FIELDVALUE.matches("number")) || (FIELDVALUE.matches("radio")) || (FIELDVALUE.matches("checkbox")) || (FIELDVALUE.matches("select")) || (FIELDVALUE.matches("date")) || (FIELDVALUE.matches("datetime"))) {
                                final View chlidview1 = act.getLayoutInflater().inflate(R.layout.layout_ques_anstext, parent, false);
                                rlchild = (RelativeLayout) chlidview1;
                                // The row id is the field index; the info click handler reads it back from the parent
                                rlchild.setId(k);
                                RelativeLayout infolayout1 = (RelativeLayout) chlidview1.findViewById(com.pazoinc.app.R.id.infolayout);
                                ImageView iminfo1 = (ImageView) chlidview1.findViewById(R.id.info);
                                TextView ques1 = (TextView) chlidview1.findViewById(com.pazoinc.app.R.id.fieldLabel);
                                TextView quesNo = (TextView) chlidview1.findViewById(com.pazoinc.app.R.id.fieldNo);
                                TextView ans1 = (TextView) chlidview1.findViewById(R.id.fieldAns);
                                JSONArray attImages = new JSONArray();
                                attImages = customValueObj.optJSONArray("attImage");
                                String attComment = customValueObj.optString("attComment");
                                // The info area appears when there is at least one attached image
                                // or a comment longer than one character, so a comment "x" alone
                                // does not count; otherwise the label gets 10-pixel side margins
                                // and the info area is hidden.
                                if ((attImages != null && attImages.length() > 0) || (attComment != null && attComment.length() > 1)) {
                                    infolayout1.setVisibility(View.VISIBLE);
                                } else {
                                    LinearLayout.LayoutParams ansparams = (LinearLayout.LayoutParams) ques1.getLayoutParams();
                                    ansparams.setMargins(10, 0, 10, 0);
                                    ques1.setLayoutParams(ansparams);
                                    infolayout1.setVisibility(View.GONE);
                                }
                                infolayout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The clicked info layout's parent is the row whose id was
                                        // set to k, so its id selects the same entry from
                                        // customvalues; this relies on the info layout being a
                                        // direct child of the row.
                                        int index = ((View) view.getParent()).getId();
                                        Intent attachactivity = new Intent(getActivity(), AttachChecklistActivitry.class);
                                        // The attachment screen receives the entry as JSON text
                                        // and the position text shown on the row.
                                        attachactivity.putExtra("CustomVal", "" + customvalues.optJSONObject(index));
                                        attachactivity.putExtra("position", quesNo.getText().toString());
                                        startActivity(attachactivity);
                                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                    }
                                });
                                ans1.setTypeface(global.typeface);
                                ques1.setTypeface(global.typefacebold);
                                quesNo.setTypeface(global.typefacebold);
                                ques1.setText(customValueObj.optString("label"));
                                // Position is one-based over the whole array, so the third of ten
                                // fields reads "3/10".
                                quesNo.setText((k + 1) + "/" + customvalues.length());
                                // An empty or missing value is shown as "-".
                                if (customValueObj.optString("value") != null && customValueObj.optString("value").length() > 0) {
                                    ans1.setText(customValueObj.optString("value"));
                                } else {
                                    ans1.setText("-");
                                }

                            } else if (FIELDVALUE.matches("picture")) {

                                final View chlidview2 = act.getLayoutInflater().inflate(R.layout.layout_ques_anspic, parent, false);
                                rlchild = (RelativeLayout) chlidview2;
                                rlchild.setId(k);
                                TextView fieldLabel = (TextView) chlidview2.findViewById(com.pazoinc.app.R.id.fieldLabel);
                                TextView quesNo = (TextView) chlidview2.findViewById(com.pazoinc.app.R.id.fieldNo);

                                ImageView iminfo2 = (ImageView) chlidview2.findViewById(R.id.info);
                                JSONArray attImages = new JSONArray();
                                attImages = customValueObj.optJSONArray("attImage");
                                String attComment = customValueObj.optString("attComment");
                                RelativeLayout infolayout2 = (RelativeLayout) chlidview2.findViewById(com.pazoinc.app.R.id.infolayout);
                                if ((attImages != null && attImages.length() > 0) || (attComment != null && attComment.length() > 1)) {
                                    infolayout2.setVisibility(View.VISIBLE);
                                } else {
                                    LinearLayout.LayoutParams ansparams = (LinearLayout.LayoutParams) fieldLabel.getLayoutParams();
                                    ansparams.setMargins(10, 0, 10, 0);
                                    fieldLabel.setLayoutParams(ansparams);
                                    infolayout2.setVisibility(View.GONE);
                                }

                                infolayout2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int index = ((View) view.getParent()).getId();
                                        Intent attachactivity = new Intent(getActivity(), AttachChecklistActivitry.class);
                                        attachactivity.putExtra("CustomVal", "" + customvalues.optJSONObject(index));
                                        attachactivity.putExtra("position", quesNo.getText().toString());
                                        startActivity(attachactivity);
                                        getActivity().overridePendingTransition(R.anim.closefrom, R.anim.closeto);
                                    }
                                });
                                ProgressBar pb_progress1 = (ProgressBar) chlidview2.findViewById(R.id.loadprogress1);
                                RelativeLayout rl_pic1 = (RelativeLayout) chlidview2.findViewById(R.id.rlpic1);
                                ImageView im_pic1 = (ImageView) chlidview2.findViewById(R.id.photo1);
                                ProgressBar pb_progress2 = (ProgressBar) chlidview2.findViewById(R.id.loadprogress2);
                                RelativeLayout rl_pic2 = (RelativeLayout) chlidview2.findViewById(R.id.rlpic2);
                                ImageView im_pic2 = (ImageView) chlidview2.findViewById(R.id.photo2);
                                ProgressBar pb_progress3 = (ProgressBar) chlidview2.findViewById(R.id.loadprogress3);
                                RelativeLayout rl_pic3 = (RelativeLayout) chlidview2.findViewById(R.id.rlpic3);
                                ImageView im_pic3 = (ImageView) chlidview2.findViewById(R.id.photo3);
                                fieldLabel.setTypeface(global.typefacebold);
                                quesNo.setTypeface(global.typefacebold);
                                fieldLabel.setText(customValueObj.optString("label"));
                                quesNo.setText((k + 1) + "/" + customvalues.length());
                                // For pictures the value is an array of image locations. All three
                                // slots are hidden first and loadPic reveals one slot per image,
                                // so lengths 1 to 3 fill that many slots. A length above 3 reveals
                                // none, and an empty or missing array reveals only the first slot
                                // with no image.
                                JSONArray piclist = customValueObj.optJSONArray("value");
                                rl_pic1.setVisibility(View.GONE);
                                rl_pic2.setVisibility(View.GONE);
                                rl_pic3.setVisibility(View.GONE);

                                if (piclist != null && piclist.length() > 0) {
                                    if (piclist.length() == 1)
                                        loadPic(rl_pic1, im_pic1, pb_progress1, act, piclist.opt(0).toString());
                                    else if (piclist.length() == 2) {
                                        loadPic(rl_pic1, im_pic1, pb_progress1, act, piclist.opt(0).toString());
                                        loadPic(rl_pic2, im_pic2, pb_progress2, act, piclist.opt(1).toString());
                                    } else if (piclist.length() == 3) {
                                        loadPic(rl_pic1, im_pic1, pb_progress1, act, piclist.opt(0).toString());
                                        loadPic(rl_pic2, im_pic2, pb_progress2, act, piclist.opt(1).toString());
                                        loadPic(rl_pic3, im_pic3, pb_progress3, act, piclist.opt(2).toString());
                                    }
                                } else
                                    loadPic(rl_pic1, im_pic1, pb_progress1, act, "1");

                            } else if (FIELDVALUE.matches("rating")) {

                            } else if (FIELDVALUE.matches("signature")) {
                                // A signature row has a single slot that shows only the first
                                // element of value; unlike the other row types, its info layout
                                // gets no click handler.
                                final View chlidview3 = act.getLayoutInflater().inflate(R.layout.layout_ques_sign, parent, false);
                                rlchild = (RelativeLayout) chlidview3;
                                rlchild.setId(k);
                                TextView fieldLabel = (TextView) chlidview3.findViewById(com.pazoinc.app.R.id.fieldLabel);
                                TextView quesNo = (TextView) chlidview3.findViewById(com.pazoinc.app.R.id.fieldNo);
                                ProgressBar pb_progress1 = (ProgressBar) chlidview3.findViewById(R.id.loadprogress1);
                                RelativeLayout rl_pic1 = (RelativeLayout) chlidview3.findViewById(R.id.rlsign1);
                                ImageView im_pic1 = (ImageView) chlidview3.findViewById(R.id.sign1);

                                // Same info-area rule as the other row types: shown for any
                                // attached image or a comment longer than one character.
                                JSONArray attImages = new JSONArray();
                                attImages = customValueObj.optJSONArray("attImage");
                                RelativeLayout infolayout3 = (RelativeLayout) chlidview3.findViewById(com.pazoinc.app.R.id.infolayout);
                                String attComment = customValueObj.optString("attComment");
                                if ((attImages != null && attImages.length() > 0) || (attComment != null && attComment.length() > 1)) {
                                    infolayout3.setVisibility(View.VISIBLE);
                                } else {
                                    LinearLayout.LayoutParams ansparams = (LinearLayout.LayoutParams) fieldLabel.getLayoutParams();
                                    ansparams.setMargins(10, 0, 10, 0);
                                    fieldLabel.setLayoutParams(ansparams);
                                    infolayout3.setVisibility(View.GONE);
                                }
                                fieldLabel.setTypeface(global.typefacebold);
                                quesNo.setTypeface(global.typefacebold);
                                fieldLabel.setText(customValueObj.optString("label"));
                                quesNo.setText((k + 1) + "/" + customvalues.length());
                                JSONArray piclist = customValueObj.optJSONArray("value");
                                if (piclist != null && piclist.length() > 0)
                                    loadPic(rl_pic1, im_pic1, pb_progress1, act, piclist.opt(0).toString());
                                else
                                    loadPic(rl_pic1, im_pic1, pb_progress1, act, "1");
                            }
                            // Only rows that were actually built are added, so skipped types leave
                            // no gap in the list.
                            if (rlchild != null)
                                parent.addView(rlchild);

                        }
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Makes the slot visible, then either loads the image with its spinner hidden once loading
     * succeeds or fails, or, for "1", just hides the spinner and adds no tap handler.
     */
    public void loadPic(RelativeLayout rlPic, final ImageView imPic, final ProgressBar pbcircle, final Activity act, final String fileName) {
        rlPic.setVisibility(View.VISIBLE);
        // "1" marks an empty slot with no image to load
        if (!fileName.matches("1")) {
            Picasso.with(getContext())
                    .load(fileName)
                    .into(imPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbcircle.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pbcircle.setVisibility(View.GONE);
                        }
                    });
            imPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped thumbnail is stored statically so the zoom can measure its bounds
                    // and closingAnimation can make it visible again.
                    thumbView = v;
                    zoomImageFromThumb(fileName, "online");
                }
            });
        } else
            pbcircle.setVisibility(View.GONE);
    }

    /**
     * Each call adds a new full-size ImageView to rl_container, loads the image into it, either
     * from a URL through the stored Target when offline is "online" or from a local file scaled
     * with fit() otherwise, and animates it from the thumbnail's bounds to the container's bounds.
     */
    public void zoomImageFromThumb(String file, String offline) {
        // Set to "true" while a zoomed image is open; closingAnimation sets it back to "false".
        Global.closePicFromFragment = "true";
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        expim = new ImageView(getActivity());
        expim.setCropToPadding(false);
        expim.setAdjustViewBounds(true);
        RelativeLayout.LayoutParams thumblayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        expim.setLayoutParams(thumblayoutParams);
        expim.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rl_container.addView(expim);

        // Cancelling the running set fires its cancel listener, which clears mCurrentAnimator
        // before the new set replaces it.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        if (offline.equals("online")) {
            Picasso.with(getActivity()).load(file).into(zoomTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
                    bm.getWidth();
                    bm.getHeight();
                    expim.setImageBitmap(bm);
                }

                @Override
                public void onBitmapFailed(Drawable d) {
                }

                @Override
                public void onPrepareLoad(Drawable pl) {
                }

            });
        } else {
            File imgfile = new File(file);
            Picasso.with(getActivity())
                    .load(imgfile)
                    .fit()
                    .into(expim);
        }
        startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        // Both rectangles start in window coordinates; subtracting the container's global offset
        // makes them relative to rl_container, matching the X and Y properties animated below.
        thumbView.getGlobalVisibleRect(startBounds);
        rl_container.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;

        // Widen the start bounds to the final aspect ratio so the zoom keeps proportions
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Example: a 1920x1080 container (ratio 1.78) and a 200x200 thumbnail (ratio 1) take
            // this branch: startScale = 200/1080 ≈ 0.185, startWidth ≈ 355.6, deltaWidth ≈ 77.8,
            // so left and right each move out by about 77 pixels, truncated because Rect holds
            // ints.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Example: a 1080x1920 container (ratio 0.5625) and a 200x200 thumbnail come here:
            // startScale = 200/1080 ≈ 0.185, startHeight ≈ 355.6, deltaHeight ≈ 77.8, so top and
            // bottom each move out by about 77 pixels.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is made transparent so only the expanding copy is seen; closingAnimation
        // restores its alpha.
        thumbView.setAlpha(0f);
        expim.setVisibility(View.VISIBLE);

        // Pivot values are in pixels, so scaling happens about the point 50,50 of the view.
        expim.setPivotX(50f);
        expim.setPivotY(50f);

        AnimatorSet set = new AnimatorSet();
        // The four animators run together: position goes from the widened start corner to the
        // container's corner and scale goes from startScale to 1.
        set.play(ObjectAnimator.ofFloat(expim, View.X, startBounds.left,
                finalBounds.left))
                .with(ObjectAnimator.ofFloat(expim, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(expim, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expim, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored so a later zoom or the close can cancel it; startScaleFinal keeps the start scale
        // for the close to return to.
        mCurrentAnimator = set;
        startScaleFinal = startScale;
        // Tapping the zoomed image runs the reverse animation.
        expim.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closingAnimation();
            }
        });
    }

    /**
     * Animates the zoomed view from its current position and scale back to startBounds and
     * startScaleFinal, since single-value ofFloat starts from the property's current value. The
     * thumbnail and zoom view are copied into locals so the listener acts on these views even if a
     * new zoom replaces the statics.
     */
    public void closingAnimation() {
        final View closingThumb = thumbView;
        final ImageView closingView = expim;

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expim, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expim,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the close finishes, the thumbnail is shown again and the zoom view is
                // hidden and removed from its parent; any exception from the removal is ignored.
                closingThumb.setAlpha(1f);
                closingView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                try {
                    ((ViewGroup) closingView.getParent()).removeView(closingView);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled close also restores the thumbnail and removes the zoom view.
                closingThumb.setAlpha(1f);
                closingView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                ((ViewGroup) closingView.getParent()).removeView(closingView);
            }
        });
        set.start();
        mCurrentAnimator = set;
        // The flag is cleared as soon as the close starts, not when it ends.
        Global.closePicFromFragment = "false";
    }
}
