package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.TrakdCamera.CameraActivity;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.Activities.gpsLocationQuestion;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.QuestionTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the question rows of the checklist draft screen (NewChecklistDraft). Every answer goes to
 * the preferences file reporttypeid+locationcode+slotId+draftid, where getFilledCustomValues reads
 * it back: "<_id>" (text types, "radio" under "<_id>Pos", checkbox as a JSON array text, scan codes
 * as a string set), "<_id>path1..3" for pictures, videos and the signature, "<_id>attpath1..3" and
 * "<_id>attComment" for attachments, "<_id>isValueEdited" after a change, "<_id>ViewId" for the row
 * and "conditional_<_id>_<ownerId>" ("yes"/"no") for conditional questions.
 */
public class DraftsFieldPopulator {

    /** Groups opened / closed by the user; kept in loginPref "OpenGroups" / "ClosedGroups". */
    public static Set<String> openGroupset = new HashSet<>();
    public static Set<String> closedGroupset = new HashSet<>();
    /**
     * Hand-over to onActivityResult for picture and video slots: the preference key of the slot
     * being filled, and the child index of the slot to show next ("noview" after the third).
     */
    public static String nextFocusedImage, imagepathview;
    public static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE;
    public static int CAPTURE_SCANCODE_REQUEST_CODE = Global.CAPTURE_SCANCODE_REQUEST_CODE;
    /** The scan-code question the scanner was opened for. */
    private static String scanFieldId;

    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat DATETIME = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    private Activity activity;
    private SharedPreferences pref;
    private String reportTypeId, locCode, slotId;
    private JSONArray questions = new JSONArray();
    private final HashMap<String, View> rows = new HashMap<>();

    public DraftsFieldPopulator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called off the UI thread: the rows are built and added to container on the UI thread.
     * Answered questions of a draft that is not editable (isEditable "false") are read-only.
     */
    public void populateCustomFields(JSONArray questionArr, final LinearLayout container, Activity act, String reportTypeId, String locCode,
                                     final JSONArray groups, String slotId, String type, final Set<String> filled, String draftId,
                                     final String isEditable, JSONObject draft) {
        activity = act;
        this.reportTypeId = reportTypeId;
        this.locCode = locCode;
        this.slotId = slotId;
        pref = act.getSharedPreferences(reportTypeId + locCode + slotId + draftId, Context.MODE_PRIVATE);
        questions = questionArr != null ? questionArr : new JSONArray();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                build(container, groups, filled, isEditable);
            }
        });
    }

    /** Adds a scanned code to the scan-code question the scanner was opened for. */
    public void addScannedRow(String code, String draftId, Activity act) {
        if (scanFieldId == null || code == null) return;
        SharedPreferences prefs = act.getSharedPreferences(reportTypeId + locCode + slotId + draftId, Context.MODE_PRIVATE);
        Set<String> codes = new LinkedHashSet<>(prefs.getStringSet(scanFieldId, new LinkedHashSet<String>()));
        if (!codes.add(code)) return;
        prefs.edit().putStringSet(scanFieldId, codes).putString(scanFieldId + "isValueEdited", "true").apply();
        View row = rows.get(scanFieldId);
        if (row != null) {
            addScanRow(QuestionTypes.scanRows((LinearLayout) row.findViewById(R.id.ll_scancode), act), scanFieldId, code);
            clearError(row);
        }
    }

    private void build(LinearLayout container, JSONArray groups, Set<String> filled, String isEditable) {
        container.removeAllViews();
        rows.clear();
        openGroupset.addAll(Global.loginPref.getStringSet("OpenGroups", new HashSet<String>()));
        closedGroupset.addAll(Global.loginPref.getStringSet("ClosedGroups", new HashSet<String>()));
        int total = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q != null && !isDeleted(q) && !"label".equals(q.optString("type"))) total++;
        }
        int number = 0;
        HashMap<String, LinearLayout> groupChildren = new HashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q == null || isDeleted(q)) continue;
            if (!"label".equals(q.optString("type"))) number++;
            View row = buildRow(q, number, total);
            rows.put(q.optString("_id"), row);
            // Conditional questions stay hidden until their owner's answer meets the condition.
            if (!text(q, "conditionId").isEmpty()) row.setVisibility(View.GONE);
            if ("false".equals(isEditable) && filled != null && filled.contains(q.optString("_id"))) setEnabled(row, false);
            String groupId = q.optString("groupId");
            if (groupId.isEmpty() || groupId.equals("null")) {
                container.addView(row);
                continue;
            }
            LinearLayout child = groupChildren.get(groupId);
            if (child == null) {
                child = addGroup(container, groups, q, groupId);
                groupChildren.put(groupId, child);
            }
            child.addView(row);
        }
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q != null && q.optJSONArray("conditions") != null) applyConditions(q, savedAnswers(q));
        }
    }

    private boolean isDeleted(JSONObject q) {
        return "true".equals(q.optString("isQuesDeletedFromMainGroup"));
    }

    /** A group heading (checklistgoupview) whose groupchild receives the group's rows. */
    private LinearLayout addGroup(LinearLayout container, JSONArray groups, JSONObject q, final String groupId) {
        String name = q.optString("groupName"), description = q.optString("groupDescription");
        if (groups != null) {
            for (int k = 0; k < groups.length(); k++) {
                JSONObject g = groups.optJSONObject(k);
                if (g != null && groupId.equals(g.optString("_id"))) {
                    name = g.optString("groupName");
                    description = g.optString("groupDescription");
                    break;
                }
            }
        }
        View group = activity.getLayoutInflater().inflate(R.layout.checklistgoupview, container, false);
        TextView groupName = (TextView) group.findViewById(R.id.groupname);
        groupName.setText(name);
        final LinearLayout child = (LinearLayout) group.findViewById(R.id.groupchild);
        final ImageView arrow = (ImageView) group.findViewById(R.id.grouparrow);
        boolean open = openGroupset.contains(groupId)
                || (!"collapse".equals(Global.loginPref.getString("groupview", "expand")) && !closedGroupset.contains(groupId));
        child.setVisibility(open ? View.VISIBLE : View.GONE);
        arrow.setImageResource(open ? R.drawable.blackhawkup : R.drawable.blackhawkdown);
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean nowOpen = child.getVisibility() != View.VISIBLE;
                child.setVisibility(nowOpen ? View.VISIBLE : View.GONE);
                arrow.setImageResource(nowOpen ? R.drawable.blackhawkup : R.drawable.blackhawkdown);
                if (nowOpen) {
                    openGroupset.add(groupId);
                    closedGroupset.remove(groupId);
                } else {
                    closedGroupset.add(groupId);
                    openGroupset.remove(groupId);
                }
                Global.loginPref.edit().putStringSet("OpenGroups", new HashSet<>(openGroupset))
                        .putStringSet("ClosedGroups", new HashSet<>(closedGroupset)).apply();
            }
        };
        groupName.setOnClickListener(toggle);
        arrow.setOnClickListener(toggle);
        View info = group.findViewById(R.id.groupInfo);
        final String title = name, text = description;
        if (info != null && !text.isEmpty() && !text.equals("null")) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
                }
            });
        }
        container.addView(group);
        return child;
    }

    private View buildRow(final JSONObject q, int number, int total) {
        final String id = q.optString("_id");
        final String type = q.optString("type");
        final View row = activity.getLayoutInflater().inflate(R.layout.drafts_field_row, null);
        row.setId(View.generateViewId());
        pref.edit().putInt(id + "ViewId", row.getId()).apply();
        ((TextView) row.findViewById(R.id.fieldNo)).setText("label".equals(type) ? "" : number + "/" + total);
        ((TextView) row.findViewById(R.id.fieldLabel)).setText(q.optString("label"));
        if (q.optBoolean("required")) row.findViewById(R.id.tv_questionMandatory).setVisibility(View.VISIBLE);
        final String description = text(q, "description");
        if (!description.isEmpty()) {
            TextView descriptionView = (TextView) row.findViewById(R.id.qt_description);
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        }
        final String refImage = text(q, "refImage");
        if (!refImage.isEmpty()) {
            View link = row.findViewById(R.id.qt_refimage);
            link.setVisibility(View.VISIBLE);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new QuestionTypes().loadTypeOnurl(refImage, activity, description, true);
                }
            });
        }
        switch (type) {
            case "text":
            case "longText":
            case "number":
            case "meterReading": {
                int widget = type.equals("text") ? R.id.textlayout : type.equals("longText") ? R.id.longtextlayout
                        : type.equals("number") ? R.id.numberlayout : R.id.meterreadinglayout;
                EditText text = (EditText) row.findViewById(widget);
                text.setVisibility(View.VISIBLE);
                JSONArray additional = q.optJSONArray("additional_fields");
                String kind = additional != null && additional.optJSONObject(0) != null ? additional.optJSONObject(0).optString("type") : "";
                if (type.equals("text") && kind.equals("email")) text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (type.equals("text") && kind.equals("phone")) text.setInputType(InputType.TYPE_CLASS_PHONE);
                keepText(text, id, row);
                if (type.equals("meterReading")) {
                    row.findViewById(R.id.qt_meterlayout).setVisibility(View.VISIBLE);
                    if (Global.PrevMeterMap != null && Global.PrevMeterMap.containsKey(id)) {
                        ((TextView) row.findViewById(R.id.readingvalue)).setText(Global.PrevMeterMap.get(id));
                    }
                }
                break;
            }
            case "date":
            case "datetime": {
                final TextView date = (TextView) row.findViewById(type.equals("date") ? R.id.datelayout : R.id.datetimelayout);
                date.setVisibility(View.VISIBLE);
                date.setText(pref.getString(id, ""));
                date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickDate(q, date, type.equals("datetime"), row);
                    }
                });
                break;
            }
            case "radio": {
                RadioGroup group = (RadioGroup) row.findViewById(R.id.singleselectlayout);
                group.setVisibility(View.VISIBLE);
                String saved = pref.getString(id + "Pos", "");
                for (final String value : strings(q.optJSONArray("values"))) {
                    RadioButton button = new RadioButton(activity);
                    button.setId(View.generateViewId());
                    button.setText(value);
                    group.addView(button);
                    if (value.equals(saved)) button.setChecked(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pref.edit().putString(id + "Pos", value).putString(id + "isValueEdited", "true").apply();
                            clearError(row);
                            applyConditions(q, Collections.singletonList(value));
                        }
                    });
                }
                break;
            }
            case "select":
            case "dropdown": {
                RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.dropdownlayout);
                layout.setVisibility(View.VISIBLE);
                final TextView text = new TextView(activity);
                text.setHint("Select");
                text.setText(pref.getString(id, ""));
                layout.addView(text);
                ImageView arrow = new ImageView(activity);
                arrow.setImageResource(android.R.drawable.arrow_down_float);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.addView(arrow, params);
                final String[] names = strings(q.optJSONArray("values")).toArray(new String[0]);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(activity).setTitle(q.optString("label")).setItems(names, (dialog, which) -> {
                            text.setText(names[which]);
                            pref.edit().putString(id, names[which]).putString(id + "isValueEdited", "true").apply();
                            clearError(row);
                            applyConditions(q, Collections.singletonList(names[which]));
                        }).show();
                    }
                });
                break;
            }
            case "checkbox": {
                LinearLayout group = (LinearLayout) row.findViewById(R.id.checkboxgrouplayout);
                group.setVisibility(View.VISIBLE);
                final List<String> checked = savedChecks(id);
                for (final String value : strings(q.optJSONArray("values"))) {
                    CheckBox box = new CheckBox(activity);
                    box.setText(value);
                    box.setChecked(checked.contains(value));
                    box.setOnCheckedChangeListener((button, isChecked) -> {
                        if (isChecked && !checked.contains(value)) checked.add(value);
                        if (!isChecked) checked.remove(value);
                        SharedPreferences.Editor editor = pref.edit().putString(id + "isValueEdited", "true");
                        if (checked.isEmpty()) editor.remove(id);
                        else editor.putString(id, new JSONArray(checked).toString());
                        editor.apply();
                        clearError(row);
                        applyConditions(q, checked);
                    });
                    group.addView(box);
                }
                break;
            }
            case "rating": {
                row.findViewById(R.id.starratinglayout).setVisibility(View.VISIBLE);
                RatingBar bar = (RatingBar) row.findViewById(R.id.ratingBar);
                try {
                    bar.setRating(Float.parseFloat(pref.getString(id, "0")));
                } catch (NumberFormatException e) {
                    bar.setRating(0);
                }
                bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                    if (!fromUser) return;
                    pref.edit().putString(id, String.valueOf(rating)).putString(id + "isValueEdited", "true").apply();
                    clearError(row);
                });
                break;
            }
            case "scanCode": {
                LinearLayout layout = (LinearLayout) row.findViewById(R.id.ll_scancode);
                layout.setVisibility(View.VISIBLE);
                LinearLayout scanRows = QuestionTypes.scanRows(layout, activity);
                for (String code : pref.getStringSet(id, new LinkedHashSet<String>())) addScanRow(scanRows, id, code);
                layout.findViewWithTag("qt_scan").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanFieldId = id;
                        activity.startActivityForResult(new Intent(activity, BarcodeScannerActivity.class), CAPTURE_SCANCODE_REQUEST_CODE);
                    }
                });
                break;
            }
            case "picture":
            case "video": {
                HorizontalScrollView scroll = (HorizontalScrollView) row.findViewById(R.id.picturelayout);
                scroll.setVisibility(View.VISIBLE);
                LinearLayout slots = QuestionTypes.slots(scroll, activity);
                for (int k = 1; k <= 3; k++) {
                    final LinearLayout slot = (LinearLayout) slots.getChildAt(k - 1);
                    final int slotNumber = k;
                    // A slot shows once the one before it holds a file.
                    slot.setVisibility(k == 1 || pref.contains(id + "path" + (k - 1)) ? View.VISIBLE : View.GONE);
                    QuestionTypes.showFile((ImageView) slot.getChildAt(0), pref.getString(id + "path" + k, null));
                    slot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            capture(q, slot, slotNumber);
                        }
                    });
                }
                break;
            }
            case "signature": {
                final ImageView image = (ImageView) row.findViewById(R.id.qt_signature);
                image.setVisibility(View.VISIBLE);
                QuestionTypes.showFile(image, pref.getString(id + "path1", null));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionTypes.captureSignature(activity, file -> {
                            pref.edit().putString(id + "path1", file.getPath()).putString(id + "isValueEdited", "true").apply();
                            Picasso.with(activity).load(file).fit().centerInside().into(image);
                            clearError(row);
                        });
                    }
                });
                break;
            }
            case "gpsLocation": {
                // onActivityResult finds this layout by the request code; its first child is the card with fieldValue.
                final View gps = row.findViewById(R.id.qt_gpslayout);
                gps.setVisibility(View.VISIBLE);
                TextView value = (TextView) gps.findViewById(R.id.fieldValue);
                value.setText(pref.getString(id, ""));
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionTypes.claimId(activity, gps, Global.CAPTURE_GPS_LOCATION);
                        Intent intent = new Intent(activity, gpsLocationQuestion.class);
                        intent.putExtra("fieldid", id);
                        activity.startActivityForResult(intent, Global.CAPTURE_GPS_LOCATION);
                    }
                });
                break;
            }
            case "review": {
                LinearLayout group = (LinearLayout) row.findViewById(R.id.checkboxgrouplayout);
                group.setVisibility(View.VISIBLE);
                CheckBox box = new CheckBox(activity);
                box.setText("Reviewed");
                box.setChecked("true".equals(pref.getString(id, "")));
                box.setOnCheckedChangeListener((button, isChecked) -> {
                    SharedPreferences.Editor editor = pref.edit().putString(id + "isValueEdited", "true");
                    if (isChecked) editor.putString(id, "true");
                    else editor.remove(id);
                    editor.apply();
                    clearError(row);
                });
                group.addView(box);
                break;
            }
            default:
                // "label" shows its text only; other types are answered through their attachments.
                break;
        }
        if (!"label".equals(type)) {
            ViewGroup scroll = (ViewGroup) row.findViewById(R.id.attachmentlayoutnew);
            scroll.setVisibility(View.VISIBLE);
            View section = activity.getLayoutInflater().inflate(R.layout.question_attachments, scroll, false);
            scroll.addView(section);
            QuestionTypes.bindAttachments(section, activity, pref, id, q.optBoolean("attImageReq"), true);
        }
        return row;
    }

    /**
     * Opens the camera (or gallery, or video camera) for picture/video slot k; the result is
     * matched back by the slot's id and stored under imagepathview ("<_id>pathk").
     */
    private void capture(JSONObject q, final LinearLayout slot, int k) {
        imagepathview = q.optString("_id") + "path" + k;
        nextFocusedImage = k < 3 ? String.valueOf(k) : "noview";
        if ("video".equals(q.optString("type"))) {
            QuestionTypes.claimId(activity, slot, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            return;
        }
        QuestionTypes.chooseSource(activity, q.optBoolean("fromGallery"), () -> {
            QuestionTypes.claimId(activity, slot, Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            activity.startActivityForResult(new Intent(activity, CameraActivity.class), Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }, () -> {
            QuestionTypes.claimId(activity, slot, Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES);
            Global.ivParentLayout = slot;
            activity.startActivityForResult(QuestionTypes.pickIntent("image/*", true), Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES);
        });
    }

    private void pickDate(final JSONObject q, final TextView date, final boolean withTime, final View row) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, (DatePicker view, int year, int month, int day) -> {
            calendar.set(year, month, day);
            if (!withTime) {
                keepDate(q, date, DATE.format(calendar.getTime()), row);
                return;
            }
            new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                keepDate(q, date, DATETIME.format(calendar.getTime()), row);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (q.optBoolean("restrictFutureDates")) dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (q.optBoolean("restrictPastDates")) dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }

    private void keepDate(JSONObject q, TextView date, String value, View row) {
        date.setText(value);
        pref.edit().putString(q.optString("_id"), value).putString(q.optString("_id") + "isValueEdited", "true").apply();
        clearError(row);
    }

    /** An empty text removes the answer, so it reads back as "noValue". */
    private void keepText(EditText text, final String id, final View row) {
        text.setText(pref.getString(id, ""));
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferences.Editor editor = pref.edit().putString(id + "isValueEdited", "true");
                if (s.length() == 0) editor.remove(id);
                else editor.putString(id, s.toString());
                editor.apply();
                clearError(row);
            }
        });
    }

    private void addScanRow(LinearLayout scanRows, final String id, final String code) {
        QuestionTypes.scanRow(scanRows, code, activity, () -> {
            Set<String> codes = new LinkedHashSet<>(pref.getStringSet(id, new LinkedHashSet<String>()));
            codes.remove(code);
            pref.edit().putStringSet(id, codes).putString(id + "isValueEdited", "true").apply();
        });
    }

    /**
     * Writes "conditional_<questionId>_<ownerId>" for every question that depends on a condition of
     * owner ("yes" when one of answers is among the condition's answers) and shows or hides it.
     */
    private void applyConditions(JSONObject owner, List<String> answers) {
        JSONArray conditions = owner.optJSONArray("conditions");
        if (conditions == null) return;
        SharedPreferences.Editor editor = pref.edit();
        for (int c = 0; c < conditions.length(); c++) {
            JSONObject condition = conditions.optJSONObject(c);
            if (condition == null) continue;
            boolean met = false;
            for (String answer : strings(condition.optJSONArray("answers"))) {
                if (answers.contains(answer)) met = true;
            }
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.optJSONObject(i);
                if (q == null || !condition.optString("_id").equals(q.optString("conditionId"))) continue;
                editor.putString("conditional_" + q.optString("_id") + "_" + owner.optString("_id"), met ? "yes" : "no");
                View row = rows.get(q.optString("_id"));
                if (row != null) row.setVisibility(met ? View.VISIBLE : View.GONE);
            }
        }
        editor.apply();
    }

    private List<String> savedAnswers(JSONObject q) {
        String id = q.optString("_id");
        String type = q.optString("type");
        if (type.equals("checkbox")) return savedChecks(id);
        String saved = pref.getString(type.equals("radio") ? id + "Pos" : id, "");
        return saved.isEmpty() ? new ArrayList<String>() : Collections.singletonList(saved);
    }

    /** A checkbox answer is kept as JSON array text; anything else counts as one value. */
    private List<String> savedChecks(String id) {
        String saved = pref.getString(id, "");
        List<String> checked = new ArrayList<>();
        if (saved.isEmpty()) return checked;
        try {
            checked.addAll(strings(new JSONArray(saved)));
        } catch (Exception e) {
            checked.add(saved);
        }
        return checked;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    private static String text(JSONObject q, String key) {
        String value = q.optString(key);
        return value.equals("null") ? "" : value;
    }

    private static void clearError(View row) {
        row.findViewById(R.id.errorTextView).setVisibility(View.GONE);
        ((CardView) row.findViewById(R.id.cardview)).setCardBackgroundColor(Color.WHITE);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) setEnabled(((ViewGroup) view).getChildAt(i), enabled);
        }
    }
}
