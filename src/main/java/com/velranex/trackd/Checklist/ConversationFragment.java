/*
 * Shows one report's comment thread in a list, loading it from the server and letting the user add
 * comments that are saved locally. On creation and on each pull-to-refresh, checkNetwork calls
 * loadReportApi, whose success callback hands the first report's "reviews" array to loadComments,
 * which replaces the comment list and adapter. The send button goes through addcomment, which
 * inserts a database row and appends a display item via updateCommentAdapter; loadPic does the
 * same for a captured image and also records the media file. The report id comes from the static
 * Global.loadreportId, which loading and both insert paths share.
 */
package com.velranex.trackd.Checklist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.TrakdCamera.CameraActivity;
import com.velranex.trackd.Adapter.ChecklistCommentListAdapter;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationFragment extends Fragment {

    ListView chatlv;
    SwipeRefreshLayout srl;
    EditText etcomment;
    ImageView ivtakepic, imsendmsg;
    RelativeLayout acceptLayout;
    RelativeLayout ll_converselayout;
    Global global;
    /**
     * Backing list of the adapter. It is null until the first load or local append, is replaced
     * wholesale by loadComments, and is appended to by updateCommentAdapter.
     */
    ArrayList<Comment> comment;
    /**
     * Bound to chatlv over the current comment list; a new one is created whenever that list is
     * replaced.
     */
    ChecklistCommentListAdapter conversationadapter;
    RelativeLayout rlconvwindow;
    LinearLayout ll_imagelayout;
    LinearLayout ll_sendcommentlayout;
    private ProgressBar mLoadingView;
    String issueStatus;
    /**
     * Request code for the camera launch. The launch goes through
     * getActivity().startActivityForResult, so the result is delivered to the host activity's
     * onActivityResult.
     */
    static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805;

    //HTTP Code Constants
    public static int HTTP_STATUS_CODE_UNAUTHORIZED = 401;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container adds it.
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        imsendmsg = (ImageView) view.findViewById(R.id.sendcomment);
        etcomment = (EditText) view.findViewById(com.pazoinc.app.R.id.editText);
        global = new Global(getActivity());
        ivtakepic = (ImageView) view.findViewById(R.id.takepic);
        // The camera button starts hidden, so its click handler runs only once something makes it
        // visible.
        ivtakepic.setVisibility(View.GONE);
        chatlv = (ListView) view.findViewById(R.id.chat_list_view);
        rlconvwindow = (RelativeLayout) view.findViewById(R.id.conversewindow);
        ll_converselayout = (RelativeLayout) view.findViewById(R.id.coverselayout);
        mLoadingView = (ProgressBar) view.findViewById(R.id.loading_spinner);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared as soon as checkNetwork returns, not in the
                // request callbacks; loadReportApi shows mLoadingView during the load itself.
                checkNetwork();
                srl.setRefreshing(false);
            }
        });

        ivtakepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                getActivity().startActivityForResult(cameraIntent,
                        CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });

        imsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comments = etcomment.getText().toString();

                // Only an empty field is rejected. Text made only of spaces, such as "  " with
                // length 2, still counts and is sent.
                if (comments.length() > 0) {

                    // addcomment reads the text from etcomment itself, so it has to run before the
                    // field is cleared below.
                    addcomment();

                    InputMethodManager imm = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The window token of the activity's decor view is used to dismiss the soft
                    // keyboard after sending.
                    View view = getActivity().getWindow().getDecorView();
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // With no network, the comment is only written locally by addcomment and
                    // Global.StartServiceAccordingly is skipped.
                    if (global.isNetworkAvailable()) {
                        Global.StartServiceAccordingly(getActivity());
                    }
                    etcomment.setText("");

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.entercomment),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        checkNetwork();
        return view;
    }

    /**
     * mLoadingView is hidden and shown through alpha (0 or 1) rather than visibility, so it keeps
     * its place in the layout. With no network only a toast appears and the current list is left
     * as it is.
     */
    public void checkNetwork() {
        mLoadingView.setAlpha(0);
        if (global.isNetworkAvailable()) {
            loadReportApi();
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    }

    /**
     * Posts siteId, apiKey and the static Global.loadreportId as a JSON body to the getreportbyid
     * link and handles the reply in the listener below. The spinner is made visible first, and
     * each callback hides it again.
     */
    public void loadReportApi() {

        mLoadingView.setAlpha(1);

        JSONObject reportobj = new JSONObject();

        try {
            reportobj.put("siteId", global.getSiteId());
            reportobj.put("apiKey", global.getApikey());
            reportobj.put("reportId", Global.loadreportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncRequestHandler.getInstance().makeRequest(reportobj, Global.formatLink(Global.getreportbyid),
                getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        mLoadingView.setAlpha(0);
                        // optString gives an empty string, not null, for a missing key. So a
                        // missing status, or any value other than "1" or "0", ends here with no
                        // message.
                        String status_code = response.optString("status");

                        if (status_code != null) {
                            // matches tests the whole string as a regular expression, so only
                            // exactly "1" passes; "10" or " 1" do not.
                            if (status_code.matches("1")) {
                                JSONArray reportsArray = new JSONArray();
                                reportsArray = response.optJSONArray("reports");
                                JSONObject jsonObject = new JSONObject();
                                // Only the first entry of "reports" is read, and its "reviews"
                                // array becomes the new comment list.
                                jsonObject = reportsArray.optJSONObject(0);
                                loadComments(jsonObject.optJSONArray("reviews"));
                            } else if (status_code.matches("0")) {
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.datanotfound),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          JSONObject errorResponse) {
                        mLoadingView.setAlpha(0);
                        // A 401 triggers global.deleteAllRecords instead of the error dialog;
                        // onFailureThrowable below applies the same rule.
                        if (statusCode == HTTP_STATUS_CODE_UNAUTHORIZED) {
                            global.deleteAllRecords(getActivity());
                        } else {
                            global.errorDialog(getResources().getString(R.string.errorincontactingserver), getActivity());
                        }
                    }

                    @Override
                    public void onFailureThrowable(int statusCode, Header[] headers,
                                                   String responseString, Throwable throwable) {
                        mLoadingView.setAlpha(0);
                        if (statusCode == HTTP_STATUS_CODE_UNAUTHORIZED) {
                            global.deleteAllRecords(getActivity());
                        } else {
                            global.errorDialog(getResources().getString(R.string.errorincontactingserver), getActivity());
                        }
                    }
                });


    }

    /**
     * Saves the typed text as a comment row with a fresh UUID, the current report id, type
     * "string" and global's transaction id. It then shows the text at once as a "Me" item stamped
     * with the current time and group date.
     */
    public void addcomment() {

        // insert into database
        HashMap<String, String> comments = new HashMap<String, String>();
        // A random UUID gives each local row its own uid, even when the same text is sent twice.
        comments.put("uid", UUID.randomUUID().toString());
        comments.put("reportid", Global.loadreportId);
        comments.put("comment", etcomment.getText().toString());
        comments.put("type", "string");
        comments.put("txnid", global.getTxnId());
        Global.trakdDB.insertcomment(comments);

        // insert into adapter
        Comment singleComment = new Comment();
        singleComment.setName("Me");
        singleComment.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        singleComment.setComment(etcomment.getText().toString());
        singleComment.setType("string");
        singleComment.setUserType("me");
        singleComment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        updateCommentAdapter(singleComment);

    }

    /**
     * Records a captured image. The list shows it at once as an "offline" item holding the local
     * Uri, the comment row stores the upload URL built from the file name with type "img", and a
     * media row keeps the local path. Unlike addcomment, the display item is added before the
     * database writes.
     */
    public void loadPic(Uri imgPath, Global global) {
        // Only the last path segment names the upload: a Uri path /pics/abc.jpg passes abc.jpg to
        // getImageUploadUrl.
        File imgFile = new File(imgPath.getPath());
        String uploadurl = global.getImageUploadUrl(imgFile.getName());

        // insert into adapter
        Comment singleComment = new Comment();
        singleComment.setName("");
        singleComment.settime(Global.getCurrTimeFormat(Global.mobtimeFormat2));
        singleComment.setOfflieUri(imgPath);
        singleComment.setGroupdate(Global.getCurrTimeFormat(Global.mobtimeFormat5));
        singleComment.setType("offline");
        singleComment.setUserType("me");
        updateCommentAdapter(singleComment);

        // insert into database
        HashMap<String, String> comments = new HashMap<String, String>();
        comments.put("uid", UUID.randomUUID().toString());
        comments.put("reportid", Global.loadreportId);
        comments.put("comment", uploadurl);
        comments.put("type", "img");
        comments.put("txnid", global.getTxnId());
        Global.trakdDB.insertcomment(comments);

        HashMap<String, String> mediadata = new HashMap<String, String>();
        mediadata.put("mediafile",imgPath.getPath());
        Global.trakdDB.insertMedia(mediadata);
    }

    /**
     * Appends one item and refreshes the list. With a list and an adapter it only notifies; with a
     * list but no adapter it binds a new adapter; with no list it creates both. Exceptions are
     * printed and swallowed, so a failure leaves the list unrefreshed and never reaches the
     * caller.
     */
    public void updateCommentAdapter(Comment comment){
        try{
            if (this.comment != null) {
                this.comment.add(comment);
                if (conversationadapter != null) {
                    conversationadapter.notifyDataSetChanged();
                } else {
                    conversationadapter = new ChecklistCommentListAdapter(getActivity(), this.comment);
                    chatlv.setAdapter(conversationadapter);
                }
            } else {
                this.comment = new ArrayList<Comment>();
                this.comment.add(comment);
                conversationadapter = new ChecklistCommentListAdapter(getActivity(), this.comment);
                chatlv.setAdapter(conversationadapter);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a Comment for each reviews entry, choosing its type from which fields are present,
     * then binds a fresh adapter and dismisses global's alert dialog.
     */
    public void loadComments (JSONArray commentArr) {
        // The list and the adapter are rebuilt on every load, even when the array is empty.
        comment = new ArrayList<Comment>();
        if (commentArr.length() > 0) {
            for (int i=0; i < commentArr.length(); i++){
                JSONObject jobj = new JSONObject();
                jobj = commentArr.optJSONObject(i);
                Comment c = new Comment();

                // contains searches the whole serialized entry, not just its keys, and the comment
                // text must also be non-empty. For example, {"refImg":"a.png","comment":""} fails
                // here and becomes an image item.
                if (jobj.toString().contains("comment") && jobj.optString("comment").length() > 0) {
                    c.setComment(jobj.optString("comment"));
                    c.setType("string");
                } else if (jobj.toString().contains("refImg")) {

                    c.setType("img");
                    c.setImgurl(jobj.optString("refImg"));

                } else {
                    c.setComment("");
                    c.setType("string");
                }
                // These fields are copied for every entry whatever its type; missing keys become
                // empty strings through optString.
                c.setUserType(jobj.optString("userType"));
                c.setName(jobj.optString("name"));
                c.settime(jobj.optString("time"));
                c.setGroupdate(jobj.optString("date"));
                comment.add(c);
            }

        }
        conversationadapter = new ChecklistCommentListAdapter(getActivity(), comment);
        chatlv.setAdapter(conversationadapter);
        // The alert dialog is dismissed only after the adapter is bound, on both empty and
        // non-empty loads.
        global.dismissAlertDialog();
    }


}
