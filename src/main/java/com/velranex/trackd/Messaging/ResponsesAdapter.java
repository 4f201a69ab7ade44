/*
 * Renders a list of user answers to one question, one row per Answers object, and decides how much
 * of each row to fill from the response type given to the constructor. For text and date-time
 * types the inflated row is returned untouched. For all other types getView fills the section
 * header, user name, time and answer text, formats numeric answers, and draws up to three
 * attachment icons from a JSON array of attachment objects. loadAttachmentIcon picks each icon
 * from the file extension. Click listeners on the icons read the row position back from the view
 * tag and open ImageViewUrlActivity with the matching "values" URL.
 */
package com.velranex.trackd.Messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranex.trackd.Activities.ImageViewUrlActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ResponsesAdapter extends BaseAdapter {
    private Activity activity;
    Global global;

    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so changes the caller makes to the list appear after
     * notifyDataSetChanged; a null list gives a count of zero.
     */
    private ArrayList<Answers> answers;
    /**
     * Layout inflated for every row; for non-text types it must contain the header, answer and
     * three attachment views looked up in getView.
     */
    int layoutResourceId;
    /**
     * Compared with the Global answer-type constants on every getView call to choose the binding
     * path.
     */
    String responseType;


    public ResponsesAdapter(Activity activity, ArrayList<Answers> answers, int layoutResourceId, String responsetype) {
        this.activity = activity;
        this.answers = answers;
        this.layoutResourceId = layoutResourceId;
        global = new Global(activity);
        this.responseType = responsetype;
    }

    @Override
    public int getCount() {
        if (answers == null) {
            return 0;
        }
        return answers.size();
    }

    @Override
    public Object getItem(int location) {
        return answers.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on first use and reused for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A row is inflated only when there is no view to recycle, so everything below is set
        // again on each call to avoid showing an earlier row's data.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, null);
        }


        Answers icon = answers.get(position);

        // String.matches treats each Global constant as a regular expression that must match the
        // whole responseType.
        if (responseType.matches(Global.answerTypeText) || responseType.matches(Global.answerTypeDatetime)) {
            // Text and date-time responses need no extra binding.
        } else {

            RelativeLayout sectionHeaderLayout = (RelativeLayout) convertView
                    .findViewById(R.id.sectionHeaderLayout);

            LinearLayout headerLayout = (LinearLayout) convertView
                    .findViewById(R.id.childLayout);

            // Both branches set visibility because a recycled row may still carry the header state
            // of another answer.
            String t = icon.getSection();
            if (t != null) {
                sectionHeaderLayout.setVisibility(View.VISIBLE);
                TextView sectionHeader = (TextView) convertView
                        .findViewById(R.id.SectionHeader);
                sectionHeader.setText(icon.getSection());

            } else {
                sectionHeaderLayout.setVisibility(View.GONE);
            }


            TextView firstHeader = (TextView) convertView
                    .findViewById(R.id.firstHeader);
            TextView secondHeader = (TextView) convertView
                    .findViewById(R.id.secondHeader);

            TextView answer = (TextView) convertView
                    .findViewById(R.id.answer);

            RelativeLayout attachmentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.attachmentLayout);


            ImageView attachicon = (ImageView) convertView
                    .findViewById(R.id.attachicon);

            ImageView attachicon2 = (ImageView) convertView
                    .findViewById(R.id.attachicon2);

            ImageView attachicon3 = (ImageView) convertView
                    .findViewById(R.id.attachicon3);


            firstHeader.setTypeface(global.typeface);
            secondHeader.setTypeface(global.typeface);
            answer.setTypeface(global.typeface);

            // The row position is kept in the tag so the click handlers can find the answer.
            attachicon.setTag(Integer.valueOf(position));
            attachicon2.setTag(Integer.valueOf(position));
            attachicon3.setTag(Integer.valueOf(position));


            firstHeader.setText(icon.getUsername());
            secondHeader.setText(icon.getTime());

            // On a null answer, INVISIBLE keeps the text view's space in the row, unlike the GONE
            // used for the section header.
            if (icon.getAnswer() != null) {
                answer.setVisibility(View.VISIBLE);
                if (responseType.matches(Global.answerTypeNumber)) {
                    // US symbols fix the decimal separator to a dot whatever the device locale.
                    // "#.##" keeps at most two fraction digits and drops trailing zeros, so
                    // 3.14159 shows as "3.14" and 7.0 as "7". The stored answer has to parse as a
                    // double.
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
                    DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
                    String num = df.format(Double.parseDouble(icon.getAnswer()));
                    answer.setText(num);
                } else {
                    answer.setText(icon.getAnswer());
                }
            } else {
                answer.setVisibility(View.INVISIBLE);
            }


            // Icons are cleared first so a recycled row with fewer attachments does not keep icons
            // from an earlier row.
            attachicon.setImageDrawable(null);
            attachicon2.setImageDrawable(null);
            attachicon3.setImageDrawable(null);

            // Only attachment text containing "http" is parsed as a JSON array; anything else
            // leaves all three icons empty.
            if (icon.getAttachment() != null && !(icon.getAttachment().isEmpty()) && icon.getAttachment().contains("http")) {

                JSONArray jarray_response;
                String attach = "";


                try {
                    jarray_response = new JSONArray(icon.getAttachment());
                    // Elements 0, 1 and 2 map to the three icons; further elements are passed over
                    // without effect.
                    for (int i = 0; i < jarray_response.length(); i++) {
                        if (i == 0) {

                            // The extension is the text after the last dot of the last path
                            // segment. A path "/files/report.pdf" gives "report.pdf" and then
                            // "pdf". For a name without a dot, lastIndexOf returns -1, so the
                            // whole name becomes the extension.
                            attach = jarray_response.optJSONObject(i).optString("values");
                            Uri contentUri = Uri.parse(attach);
                            String path = contentUri.getPath();
                            String filename = "";
                            String extension = "";
                            filename = path.substring(path.lastIndexOf("/") + 1);
                            extension = filename.substring(filename.lastIndexOf(".") + 1);

                            loadAttachmentIcon(extension, attachicon);


                        }

                        if (i == 1) {

                            attach = jarray_response.optJSONObject(i).optString("values");
                            Uri contentUri = Uri.parse(attach);
                            String path = contentUri.getPath();
                            String filename = "";
                            String extension = "";
                            filename = path.substring(path.lastIndexOf("/") + 1);
                            extension = filename.substring(filename.lastIndexOf(".") + 1);
                            loadAttachmentIcon(extension, attachicon2);
                        }


                        if (i == 2) {

                            attach = jarray_response.optJSONObject(i).optString("values");
                            Uri contentUri = Uri.parse(attach);
                            String path = contentUri.getPath();
                            String filename = "";
                            String extension = "";
                            filename = path.substring(path.lastIndexOf("/") + 1);
                            extension = filename.substring(filename.lastIndexOf(".") + 1);
                            loadAttachmentIcon(extension, attachicon3);
                        }

                    }
                } catch (JSONException e) {
                    // A malformed array keeps any icons set before the failure and leaves the rest
                    // empty.
                    e.printStackTrace();
                }


            }


            // Listeners are attached again on every bind; the position is read back from the view
            // tag, not taken from the enclosing call.
            attachicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt("" + v.getTag());
                    Answers a = answers.get(tag);
                    JSONArray jarray_response;
                    try {
                        // Each click parses the answer's attachment JSON again, so it opens the
                        // URL stored at click time. The first icon takes element 0 and passes its
                        // "values" string as the "url" extra.
                        if (a.getAttachment() != null && a.getAttachment().contains("http")) {

                            Intent i = new Intent(activity,
                                    ImageViewUrlActivity.class);

                            jarray_response = new JSONArray(a.getAttachment());

                            String attach = jarray_response.optJSONObject(0).optString("values");

                            i.putExtra("url", attach);
                            activity.startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            attachicon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt("" + v.getTag());
                    Answers a = answers.get(tag);
                    JSONArray jarray_response;
                    try {
                        if (a.getAttachment() != null && a.getAttachment().contains("http")) {

                            Intent i = new Intent(activity,
                                    ImageViewUrlActivity.class);

                            jarray_response = new JSONArray(a.getAttachment());

                            // Returns without opening anything when the array has no object at
                            // index 1, for example a response with a single attachment.
                            if (jarray_response.optJSONObject(1) == null) {
                                return;
                            }
                            String attach = jarray_response.optJSONObject(1).optString("values");
                            i.putExtra("url", attach);
                            activity.startActivity(i);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            attachicon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt("" + v.getTag());
                    Answers a = answers.get(tag);
                    JSONArray jarray_response;
                    try {
                        if (a.getAttachment() != null && a.getAttachment().contains("http")) {

                            Intent i = new Intent(activity,
                                    ImageViewUrlActivity.class);

                            jarray_response = new JSONArray(a.getAttachment());


                            // The same guard for index 2, so the third icon does nothing on
                            // responses with fewer than three attachments.
                            if (jarray_response.optJSONObject(2) == null) {
                                return;
                            }
                            String attach = jarray_response.optJSONObject(2).optString("values");
                            i.putExtra("url", attach);
                            activity.startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        return convertView;
    }

    /**
     * Chooses a drawable by substring match on the lower-cased extension. "JPG", "jpeg" and "png"
     * give the image icon, "mp4" and "3gp" give the video icon, and "pdf" gives the PDF icon.
     * Anything containing "xls" gives the spreadsheet icon. An empty or unmatched extension gives
     * the generic file icon. Because matching is by substring, "jpgx" still counts as an image.
     */
    public void loadAttachmentIcon(String extension, ImageView imageView) {
        if (extension.toLowerCase() != null && !extension.toLowerCase().isEmpty()) {
            if ((extension.toLowerCase() == null) || (extension.toLowerCase().isEmpty())) {
                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
            } else {
                if (extension.toLowerCase().contains("jpg") || extension.toLowerCase().contains("jpeg") || extension.toLowerCase().contains("png")) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_ico_download));
                } else if (extension.toLowerCase().contains("mp4") || extension.toLowerCase().contains("3gp")) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.video_respond_ico_download));
                } else if (extension.toLowerCase().contains("pdf")) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.pdf_ico_download));
                } else if (extension.toLowerCase().contains("xls")) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xls_ico_download));
                } else if (extension.toLowerCase().contains("xlsx")) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.xls_ico_download));
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
                }
            }
        } else {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_respond_ico_download));
        }
    }
}
