/*
 * Binds Comment objects to chat-style rows for one issue or ticket thread. getView reuses or
 * inflates a row and shows a date section header when a comment's group date differs from the
 * previous comment's. It fills the issue summary from the JSONObject only on position 0 and aligns
 * the bubble by whether the user type is "me". It then shows one of four content kinds chosen by
 * getType: text, document, remote image or local image. The flag field carries the "me" result
 * from the alignment step to the text-colour step of the same call, and updateReceiptsList swaps
 * the data in place and redraws.
 */
package com.velranex.trackd.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.Comment;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class IssueCommentListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, so changes made by updateReceiptsList are
     * visible through the caller's reference too.
     */
    private ArrayList<Comment> comments;
    /**
     * Holds the file path of the most recent "offline" row bound, and is overwritten by each such
     * row.
     */
    String imagelocUri;
    private int myissueCount = 0;
    /**
     * Set to 1 for the user's own comments and 0 for others while binding a row, then read when
     * picking text colours for that same row.
     */
    int flag = 0;
    Global global;
    /**
     * May be null, in which case no row ever shows the issue summary block.
     */
    private JSONObject issueObj;
    /**
     * When true the summary hides location, assignee and department, and the raised label uses the
     * ticket wording.
     */
    boolean isTicket;

    /**
     * The Global instance built here supplies the typeface applied to the name, time and header
     * text of every row.
     */
    public IssueCommentListAdapter(Activity activity, ArrayList<Comment> comments, JSONObject issueobj, boolean isTicket) {
        this.activity = activity;
        this.comments = comments;
        global = new Global(activity);
        issueObj = issueobj;
        this.isTicket = isTicket;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int location) {
        return comments.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id refers to a different comment once the list
        // changes.
        return position;
    }

    /**
     * Clears first and then copies, so passing the adapter's own list as newlist leaves it empty.
     * notifyDataSetChanged makes the list view rebind its visible rows.
     */
    public void updateReceiptsList(ArrayList<Comment> newlist) {
        comments.clear();
        comments.addAll(newlist);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up from the activity on the first bind and kept for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null) {
            // A recycled row keeps the visibility and text from its previous position, which is
            // why the steps below set views both visible and gone rather than only one way.
            convertView = inflater.inflate(R.layout.row_converse_comment, null);
        }

        // The position is stored as the view id so that the summary check further down can test
        // for the first row.
        convertView.setId(position);

        TextView username = (TextView) convertView.findViewById(R.id.user);
        TextView commenttxt = (TextView) convertView.findViewById(R.id.comment);
        RelativeLayout commentlayout = (RelativeLayout) convertView.findViewById(R.id.commentLayout);
        LinearLayout imaglayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
        LinearLayout layoutdirection = (LinearLayout) convertView.findViewById(R.id.layoutDirection);
        final PhotoView imagesend = (PhotoView) convertView.findViewById(R.id.photo11);
        RelativeLayout anyfilelayout = (RelativeLayout) convertView.findViewById(R.id.anyfilelayout);
        LinearLayout issuelayout=(LinearLayout)convertView.findViewById(R.id.issuelayout);
        TextView issuetimetxt=(TextView)convertView.findViewById(R.id.issuetime);
        TextView commentTime = (TextView) convertView.findViewById(R.id.commenttime);
        TextView image_time = (TextView) convertView.findViewById(R.id.imagetime);
        TextView groupsection = (TextView) convertView.findViewById(R.id.sectiondate);
        final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.mLoadingView);
        TextView raisedon=(TextView) convertView.findViewById(R.id.raisedlabel);
        TextView locationLabel=(TextView)convertView.findViewById(R.id.locationlabel);
        TextView departmentlabel=(TextView)convertView.findViewById(R.id.departmentlabel);
        TextView userlabel=(TextView)convertView.findViewById(R.id.userlabel);
        TextView statuslabel=(TextView)convertView.findViewById(R.id.statuslabel);
        TextView duedatelabel=(TextView)convertView.findViewById(R.id.duedatelabel);
        ImageView anyfileview=(ImageView)convertView.findViewById(R.id.ivanyattachment);

        // These labels are localised through Global on each bind rather than taken from layout
        // resources.
        departmentlabel.setText(String.format("%1$s",Global.globalization("department") ));
        locationLabel.setText(String.format("%1$s",Global.globalization("Location")));

        TextView nametxt=(TextView)convertView.findViewById(R.id.name);
        TextView locationtxt=(TextView)convertView.findViewById(R.id.location);
        TextView createdon=(TextView)convertView.findViewById(R.id.createdbyy);
        TextView department=(TextView)convertView.findViewById(R.id.department);
        TextView assingtouser=(TextView)convertView.findViewById(R.id.assignuser);
        TextView status=(TextView)convertView.findViewById(R.id.status);
        TextView duedate=(TextView)convertView.findViewById(R.id.duedate);

        username.setTypeface(global.typeface);
        commentTime.setTypeface(global.typeface);
        image_time.setTypeface(global.typeface);
        groupsection.setTypeface(global.typeface);
        issuetimetxt.setTypeface(global.typeface);
        // Dims the secondary summary values to half opacity so they read as less prominent than
        // the labels.
        createdon.setAlpha((float)0.5);
        locationtxt.setAlpha((float)0.5);
        department.setAlpha((float)0.5);
        duedate.setAlpha((float)0.5);

        Comment message = comments.get(position);
        // The header starts hidden, and only the cases below turn it on.
        groupsection.setVisibility(View.GONE);
        if(comments.size()==0){
            groupsection.setVisibility(View.VISIBLE);
            groupsection.setText(activity.getResources().getString(R.string.today).toUpperCase());
        }
        else{
            // This is the first row, so it always gets a header, and that header also carries the
            // comment's time.
            if(position-1==-1){
                groupsection.setVisibility(View.VISIBLE);
                // If the group date equals today's date in mobtimeFormat5, the header reads "TODAY
                // - <time>"; otherwise it reads "<date> - <time>".
                if (message.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                    groupsection.setText(activity.getResources().getString(R.string.today).toUpperCase()+" - "+message.gettime());
                } else {
                    groupsection.setText(message.getgroupdate()+" - "+message.gettime());
                }
            }
            else {
                // For later rows the header appears only where the date changes. For group dates
                // A, A, B, row 1 gets no header and row 2 shows B without a time.
                Comment previousComment = comments.get(position - 1);
                if (message.getgroupdate().matches(previousComment.getgroupdate())) {
                    groupsection.setVisibility(View.GONE);
                } else {
                    groupsection.setVisibility(View.VISIBLE);
                    if (message.getgroupdate().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
                        groupsection.setText(activity.getResources().getString(R.string.today).toUpperCase());
                    } else {
                        groupsection.setText(message.getgroupdate());
                    }
                }
            }
        }
        // Gravity is written into this params object below and takes effect when the row is next
        // laid out.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutdirection.getLayoutParams();

        commentTime.setText(message.gettime());
        commentTime.setAlpha((float) 0.7);
        image_time.setText(message.gettime());
        issuetimetxt.setText(message.gettime());
        // The summary block appears only on the row whose id is 0, which is position 0, and only
        // when issue data was supplied.
        if (issueObj!=null && convertView.getId() == 0) {
            issuelayout.setVisibility(View.VISIBLE);
            nametxt.setVisibility(View.VISIBLE);
            nametxt.setText(issueObj.optString("issueName"));
            // optJSONObject returns null when the key is missing or not an object, so the
            // assignee, department and location values stay untouched in that case.
            if (issueObj.optJSONObject("assigned") != null) {
                assingtouser.setVisibility(View.VISIBLE);
                userlabel.setVisibility(View.VISIBLE);
                assingtouser.setText(issueObj.optJSONObject("assigned").optString("name"));

            }
            if (issueObj.optJSONObject("department") != null) {
                department.setText(issueObj.optJSONObject("department").optString("name"));

            }
            if (issueObj.optJSONObject("locationId") != null) {
                locationtxt.setText(issueObj.optJSONObject("locationId").optString("nfcTag"));

            }
            Log.e("issueobject",issueObj.toString());
            Log.e("kya ki","fhiufi");
            // optString returns an empty string for missing keys, so absent fields show as blank
            // rather than failing.
            createdon.setText(issueObj.optString("reportedBy"));
            duedate.setText(issueObj.optString("duedate"));
            status.setText(issueObj.optString("statusLabel"));
            // The due-date label is derived from the issue's customValues array by SupportMethods.
            SupportMethods.updateDueDateText(issueObj.optJSONArray("customValues"),duedatelabel);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // Both branches set visibility explicitly because the row may be recycled from a state
            // showing the other mode.
            if (isTicket) {
                locationLabel.setVisibility(View.GONE);
                locationtxt.setVisibility(View.GONE);
                userlabel.setVisibility(View.GONE);
                assingtouser.setVisibility(View.GONE);
                departmentlabel.setVisibility(View.GONE);
                department.setVisibility(View.GONE);
                // The issueraised resource is a format string whose placeholder receives the word
                // for ticket or, below, the localised word for issue.
                raisedon.setText(String.format(activity.getResources().getString(R.string.issueraised), activity.getResources().getString(R.string.ticket)));

            } else {
                locationLabel.setVisibility(View.VISIBLE);
                locationtxt.setVisibility(View.VISIBLE);
                userlabel.setVisibility(View.VISIBLE);
                assingtouser.setVisibility(View.VISIBLE);
                departmentlabel.setVisibility(View.VISIBLE);
                department.setVisibility(View.VISIBLE);
                raisedon.setText(String.format(activity.getResources().getString(R.string.issueraised), Global.globalization("Issue")).toUpperCase());
            }
        } else {
            // Any row other than the first hides the summary even if the recycled view previously
            // showed it.
            issuelayout.setVisibility(View.GONE);
            nametxt.setVisibility(View.GONE);
        }
        // Own comments align right, others' comments align left
        if (message.getUserType().matches("me")) {
            // Own comments are right-aligned with the user name hidden, and use the
            // msg_received_issues bubble.
            flag = 1;
            params.gravity = Gravity.RIGHT;
            username.setText(activity.getResources().getString(R.string.me));
            username.setVisibility(View.GONE);

            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // setBackground exists from API 16 (JELLY_BEAN), so older devices fall back to
            // setBackgroundDrawable.
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                commentlayout.setBackground(activity.getResources().getDrawable(R.drawable.msg_received_issues));
            } else {
                commentlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.msg_received_issues));
            }
        } else {
            // Others' comments are left-aligned, show the sender's name, and use the msg_received
            // bubble.
            flag = 0;
            params.gravity = Gravity.LEFT;
            username.setVisibility(View.VISIBLE);
            username.setText(message.getName());
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                commentlayout.setBackground(activity.getResources().getDrawable(R.drawable.msg_received));
            } else {
                commentlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.msg_received));
            }
        }

        // Text comments use white text on own bubbles and black text on others', based on the flag
        // set just above.
        if (message.getType().matches("string")) {
            commenttxt.setText(message.getComment());
            if (flag == 1) {
                commentTime.setTextColor(Color.parseColor("#ffffff"));
                commenttxt.setTextColor(Color.parseColor("#ffffff"));
            } else {
                commentTime.setTextColor(Color.parseColor("#000000"));
                commenttxt.setTextColor(Color.parseColor("#000000"));
            }
            commentlayout.setVisibility(View.VISIBLE);
            // A system-style text such as "Created by A" (3 tokens) or "Created by A B" (4 tokens)
            // hides the bubble entirely, while a longer sentence containing the phrase stays
            // visible.
            if (message.getComment().contains("Created by")) {
                String data = message.getComment();
                StringTokenizer st = new StringTokenizer(data);

                if (st.countTokens() == 3 || st.countTokens() == 4) {
                    commentlayout.setVisibility(View.GONE);
                }
            } else {
                commentlayout.setVisibility(View.VISIBLE);
            }
            // The image and file areas are hidden so a recycled media row does not show through
            // under the text.
            imaglayout.setVisibility(View.GONE);
            anyfilelayout.setVisibility(View.GONE);
        } else if (message.getType().matches("doc")) {
            // Documents show only a file-type icon in the attachment area, with no image preview
            // and no loading spinner.
            commentlayout.setVisibility(View.GONE);
            imaglayout.setVisibility(View.VISIBLE);
            imagesend.setVisibility(View.GONE);
            anyfilelayout.setVisibility(View.VISIBLE);
            anyfileview.setVisibility(View.VISIBLE);
            chaneIconAttachemnt(anyfileview,message.getMimetype());
            pb.setVisibility(View.GONE);
        }
        else if (message.getType().matches("img")) {
            commentlayout.setVisibility(View.GONE);
            imaglayout.setVisibility(View.VISIBLE);
            imagesend.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            anyfilelayout.setVisibility(View.GONE);
            // fit() makes Picasso wait for the PhotoView's measured size and scale the image to
            // it.
            Picasso.with(activity).load(message.getImgurl()).fit().into(imagesend, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    pb.setVisibility(View.GONE);
                }
            });
        }else if (message.getType().matches("offline")) {

            // Offline comments load the image from a local file path taken from the comment's
            // offline Uri, using the same spinner handling as remote images.
            commentlayout.setVisibility(View.GONE);
            imaglayout.setVisibility(View.VISIBLE);
            anyfilelayout.setVisibility(View.GONE);

            imagesend.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            // Load the locally stored image
            imagelocUri=message.getOfflineUri().getPath();
            File imgFile = new  File(imagelocUri);
            Picasso.with(activity).load(imgFile).fit().into(imagesend, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    pb.setVisibility(View.GONE);
                }
            });
        }


        return convertView;
    }

    /**
     * Returns the text after the last '.', so "dir/report.pdf" gives ".pdf" and then "pdf". Null
     * or empty input returns an empty string, and a non-empty url with no '.' makes lastIndexOf
     * return -1, which causes substring to throw.
     */
    public static String getMimeTypenew(String url) {
        String extension = "";

        if (url != null && !url.isEmpty()) {
            extension = url.substring(url.lastIndexOf("."));
        }
        String tot_ext = extension.replace(".", "");
        return tot_ext;
    }

    /**
     * Picks the attachment icon by substring tests on the given type string, and the order of the
     * checks decides ties.
     */
    void chaneIconAttachemnt(ImageView anyfileview, String blobfiletype) {


        // "doc" also matches "docx", and a type containing both "doc" and "pdf" gets the document
        // icon because this check runs first.
        if (blobfiletype.contains("txt") ||
            blobfiletype.contains("doc") ||
            blobfiletype.contains("ppt")) {
            anyfileview.setImageResource(R.drawable.doc_download);
        } else if (blobfiletype.contains("pdf")) {
            anyfileview.setImageResource(R.drawable.pdf_download);
        }
        else if (blobfiletype.contains("xls") ||
                blobfiletype.contains("xlsx") ||
                blobfiletype.contains("csv")) {
            anyfileview.setImageResource(R.drawable.xls_download);
        } else {
            // Any type that matches none of the tests, including an empty one, gets the video
            // icon.
            anyfileview.setImageResource(R.drawable.video_download);
        }
    }
}
