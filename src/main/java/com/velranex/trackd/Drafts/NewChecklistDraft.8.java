package com.velranex.trackd.Drafts;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that turns a checklist's saved answers into the JSON sent as a draft or a submission.
 */
public class NewChecklistDraft extends AppCompatActivity {
    /**
     * Holds every answer, keyed by question _id plus a suffix.
     */
    SharedPreferences pref;
    String isEditable;
    /**
     * Local file paths of pictures that still need uploading.
     */
    ArrayList<String> imageData=new ArrayList<>();
    ArrayList<String> signaturedata=new ArrayList<>();
    Set<String> fieldidOffilled;
    Global global;
    /**
     * Maps a local picture path to "1" when its question has blankImageValues, otherwise to "0".
     */
    HashMap<String, String> blankimagevalueMap;
    /**
     * The JSON result, or null after a failed check.
     */
    private String customValues;
    JSONArray fieldGroupArr;
    /**
     * Compared with "new" and "old" to decide how attachments and comments are added.
     */
    String drafttype;

    /**
     * Builds the JSON answer list for this checklist from the answers saved in pref and stores it
     * as a string in customValues. Each question in customField is checked first. When a check
     * fails, the method highlights that question, focuses it and returns at once. Every such
     * return, and every exception caught at the end, leaves customValues null, because it is reset
     * here before any work. "submit" turns on the conditional skipping and the required-answer
     * checks; "draft" leaves them off, except where noted.
     */
    public void getFilledCustomValues(final JSONArray customField, String checkid, String submitordraft) throws JSONException {
        try {
            JSONArray  finalarr;
            JSONObject tempobj,finalobj ;

            customValues = null;
            finalarr = new JSONArray();
            tempobj = new JSONObject();

            // Maps each condition _id to the _id of the question that owns it. If two questions
            // list the same condition id, the later one wins.
            HashMap<String, String> mCondMappingHashMap = new HashMap<>();
            for(int a = 0; a< customField.length(); a++){
                tempobj = customField.optJSONObject(a);
                if(tempobj.has("conditions")){
                    JSONArray mCondArr = tempobj.optJSONArray("conditions");
                    for(int b = 0; b< mCondArr.length(); b++){
                        mCondMappingHashMap.put(mCondArr.optJSONObject(b).optString("_id"), tempobj.optString("_id"));
                    }
                }
            }
            for (int m = 0; m < customField.length(); m++) {
                finalobj = new JSONObject();
                JSONObject obj = customField.optJSONObject(m);
                // This skip applies only on submit. A question with a conditionId is left out
                // unless pref holds "conditional_<questionId>_<ownerId>" and its value is not
                // "no". The owner comes from the map built above. If the conditionId is not in
                // that map, the key ends in "_null". Drafts keep every conditional question.
                if(submitordraft.matches("submit") && obj.has("conditionId") && (!pref.contains("conditional_"+obj.optString("_id")+"_"+mCondMappingHashMap.get(obj.optString("conditionId"))) || pref.getString("conditional_"+obj.optString("_id")+"_"+mCondMappingHashMap.get(obj.optString("conditionId")), "yes").matches("no"))){
                    //Condition is not met for the question, so its value is left out
                }else if(obj.has("isQuesDeletedFromMainGroup") && obj.optString("isQuesDeletedFromMainGroup").equals("true")){
                    //Question was deleted from its main group, so its value is left out
                }else {

                    String _id = obj.optString("_id");
                    String type = obj.optString("type");
                    String groupId = obj.optString("groupId");
                    String groupDescription = null;
                    String groupName = null;

                    if (fieldGroupArr!= null && fieldGroupArr.length() > 0) {
                        for (int i = 0; i < fieldGroupArr.length(); i++) {
                            JSONObject groupObj = new JSONObject();
                            groupObj = fieldGroupArr.optJSONObject(i);
                            // The first group whose _id matches is used.
                            if (groupObj.optString("_id").matches(groupId)) {
                                groupName = groupObj.optString("groupName");
                                groupDescription = groupObj.optString("groupDescription");

                                break;
                            }
                        }
                    }
                    // optString returns "" for a missing key, so a group found without a name
                    // still falls back to the question's own groupName.
                    if ((groupName == null || groupName.equals("") || groupName.length() == 0)) {
                        if (obj.has("groupName"))
                            groupName = obj.optString("groupName");
                    }
                    if (groupDescription == null || groupDescription.equals("") || groupDescription.length() == 0) {
                        if (obj.has("groupDescription"))
                            groupDescription = obj.optString("groupDescription");
                    }
                    try {

                        finalobj.put("_id", _id);
                        finalobj.put("label", obj.optString("label"));
                        finalobj.put("type", type);
                        finalobj.put("groupId", groupId);
                        finalobj.put("groupName", groupName);
                        finalobj.put("groupDescription", groupDescription);
                        if (obj.has("conditionId")) {
                            finalobj.put("conditionId", obj.optString("conditionId"));
                        }
                        JSONArray attachedImages = getAttachedImages(pref, _id);
                        String attImageReq = obj.optString("attImageReq");
                        // For example, with attImageReq "true" and no attached images, this is
                        // true.
                        boolean mandatoryAttImgEmpty = attImageReq != null && (obj.optString("attImageReq").equals("true")) && attachedImages.length() <= 0;
                        // originalQuestionId is copied only together with originalGroupId.
                        if (obj.has("originalQuestionId")) {

                            if (obj.has("originalGroupId")) {
                                finalobj.put("originalQuestionId", obj.optString("originalQuestionId"));
                                finalobj.put("originalGroupId", obj.optString("originalGroupId"));
                            }
                        }
                        try {
                            finalobj.put("refImage", obj.optString("refImage"));
                            finalobj.put("description", obj.optString("description"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Video goes to the final else branch. Picture, signature and every other
                        // type are handled inside.
                        if (!type.matches("video")) {
                            if (type.matches("picture")) {
                                JSONArray value = new JSONArray();
                                int imagecount = 0;
                                // Pictures use up to three slots, _id+"path1".."path3", with
                                // "NotSaved" meaning empty. path2 and path3 are read only when
                                // path1 is set. A value containing "http" is already remote and is
                                // sent as is. A local path is sent as its upload URL and queued in
                                // imageData. blankimagevalueMap marks it "1" when the question has
                                // blankImageValues.
                                if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                    if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path1", "NotSaved").contains("http"))
                                            value.put(pref.getString(_id + "path1", "NotSaved"));
                                        else {
                                            File file = new File(pref.getString(_id + "path1", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path1", ""));

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path1", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path1", ""), "0");
                                        }
                                        imagecount++;
                                    }
                                    if (!pref.getString(_id + "path2", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path2", "NotSaved").contains("http")) {
                                            value.put(pref.getString(_id + "path2", "NotSaved"));
                                            imagecount++;
                                        } else {
                                            File file = new File(pref.getString(_id + "path2", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path2", ""));
                                            imagecount++;

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path2", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path2", ""), "0");
                                        }
                                    }
                                    if (!pref.getString(_id + "path3", "NotSaved").matches("NotSaved")) {
                                        if (pref.getString(_id + "path3", "NotSaved").contains("http")) {
                                            value.put(pref.getString(_id + "path3", "NotSaved"));
                                            imagecount++;
                                        } else {
                                            File file = new File(pref.getString(_id + "path3", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            imageData.add(pref.getString(_id + "path3", ""));
                                            imagecount++;

                                            if (obj.optJSONArray("blankImageValues") != null && obj.optJSONArray("blankImageValues").length() > 0)
                                                blankimagevalueMap.put(pref.getString(_id + "path3", ""), "1");
                                            else
                                                blankimagevalueMap.put(pref.getString(_id + "path3", ""), "0");
                                        }
                                    }
                                    // Only required pictures are checked here. defaultValue[0] is
                                    // the minimum number of images, and this check runs on draft
                                    // as well as submit. For example, with defaultValue ["2"] and
                                    // only path1 saved, imagecount is 1 and 2 > 1, so the question
                                    // is highlighted and the method returns. A non-numeric entry
                                    // makes parseInt throw, which the outer catch swallows.
                                    if (obj.optBoolean("required") && obj.optJSONArray("defaultValue") != null && obj.optJSONArray("defaultValue").length() > 0) {
                                        if (Integer.parseInt(obj.optJSONArray("defaultValue").optString(0)) > imagecount) {
                                            RelativeLayout tmv = ((RelativeLayout) findViewById(pref.getInt(_id + "ViewId", 0)));
                                            highlightQuestionLayout(tmv, String.format(getResources().getString(R.string.Minimumimages), obj.optJSONArray("defaultValue").optString(0)));
                                            tmv.getParent().requestChildFocus(tmv, tmv);
                                            MakeGroupVisibleOnMandatory(tmv);
                                            return;
                                        } else
                                            hideErrorMessage(_id);
                                    }
                                    // The attachment error appears only when the question already
                                    // has a value and its id is not in fieldidOffilled. An empty,
                                    // unrequired answer is never stopped for a missing attachment.
                                    if ((mandatoryAttImgEmpty && !pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) && !fieldidOffilled.contains(_id)) {

                                        View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        highlightQuestionLayout(tmv, "Attachment Mandatory");
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        MakeGroupVisibleOnMandatory(tmv);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                    finalobj.put("value", value);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    imageData = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else {
                                    finalobj.put("value", "");
                                }

                            } else if (type.matches("signature")) {
                                JSONArray value = new JSONArray();
                                // A signature uses only path1. An already filled answer that is
                                // not editable keeps its stored string. Otherwise the upload URL
                                // is sent and the local path is queued in signaturedata.
                                if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                    if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                        if (fieldidOffilled != null && fieldidOffilled.contains(_id) && isEditable != null && isEditable.matches("false")) {
                                            value.put(pref.getString(_id + "path1", ""));
                                        } else {
                                            File file = new File(pref.getString(_id + "path1", ""));
                                            value.put(global.getImageUploadUrl(file.getName()));
                                            signaturedata.add(pref.getString(_id + "path1", ""));
                                        }
                                    }
                                    hideErrorMessage(_id);
                                    finalobj.put("value", value);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    // signaturedata is set to null before this required-signature
                                    // return.
                                    signaturedata = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else {
                                    finalobj.put("value", "");
                                }

                            } else {

                                if (type.matches("scanCode")){
                                    // scanned values are stored as a string set
                                    if (pref.getStringSet(_id, new LinkedHashSet<>()).size() != 0) {
                                        Iterator<String> iterator = pref.getStringSet(_id, new LinkedHashSet<>()).iterator();
                                        JSONArray value = new JSONArray();
                                        while (iterator.hasNext()) {
                                            // Each scanned entry is written as a string.
                                            value.put("" + iterator.next());
                                        }
                                        finalobj.put("value", value);
                                        if (mandatoryAttImgEmpty && pref.getStringSet(_id, new LinkedHashSet<>()).size() > 0 && !fieldidOffilled.contains(_id)) {
                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                            highlightQuestionLayout(viewFocus, "Attachment Mandatory");
                                            MakeGroupVisibleOnMandatory(viewFocus);
                                            return;
                                        }
                                        hideErrorMessage(_id);
                                    } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                        imageData = null;
                                        View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        highlightQuestionLayout(tmv, "Question Mandatory");
                                        MakeGroupVisibleOnMandatory(tmv);
                                        return;
                                    } else {
                                        finalobj.put("value", new JSONArray());
                                    }
                                }else if (type.matches("radio")) {
                                    // A radio answer is stored under _id+"Pos", with "noValue"
                                    // meaning nothing was chosen. An unanswered, unrequired radio
                                    // is sent as "".
                                    if (pref.getString(_id + "Pos", "noValue").matches("noValue")) {
                                        if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                            imageData = null;
                                            View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                            tmv.getParent().requestChildFocus(tmv, tmv);
                                            highlightQuestionLayout(tmv, "Question Mandatory");
                                            MakeGroupVisibleOnMandatory(tmv);
                                            return;
                                        }
                                        finalobj.put("value", "");
                                    } else {
                                        hideErrorMessage(_id);
                                        finalobj.put("value", pref.getString(_id + "Pos", ""));
                                    }
                                    if (mandatoryAttImgEmpty && !pref.getString(_id + "Pos", "noValue").matches("noValue") && !fieldidOffilled.contains(_id)) {
                                        View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                        highlightQuestionLayout(viewFocus, "Attachment Mandatory");
                                        MakeGroupVisibleOnMandatory(viewFocus);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                } else if (!pref.getString(_id, "noValue").matches("noValue")) {
                                    if ((type.matches("text") && (obj.has("additional_fields") && obj.optJSONArray("additional_fields").length() > 0)) && (obj.optJSONArray("additional_fields").optJSONObject(0).has("type") && !pref.getString(_id, "noValue").equals("noValue"))) {
                                        try {

                                            if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("email")) {
                                                if (!checkForValidEmail(pref.getString(_id, "noValue"))) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    highlightQuestionLayout(viewFocus, "Enter Valid Email");
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);

                                                    return;
                                                }
                                            } else if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("phone")) {

                                                int result = checkForValidPhone(pref.getString(_id, "noValue"));
                                                // The phone checker's codes mean: 0 is not valid, 2
                                                // is fewer than 7 digits, and 3 is more than 15
                                                // digits. Any other result is accepted. These text
                                                // checks run on draft too.
                                                if (result == 0 || result == 2 || result == 3) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    if (result == 0)
                                                        highlightQuestionLayout(viewFocus, "Enter Valid Phone Number");
                                                    else if (result == 2)
                                                        highlightQuestionLayout(viewFocus, "Phone Number cant be less than 7 digits");
                                                    else if (result == 3)
                                                        highlightQuestionLayout(viewFocus, "Phone Number cant be more than 15 digits");
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    return;
                                                }

                                            } else if (obj.optJSONArray("additional_fields").optJSONObject(0).optString("type").equals("regex")) {
                                                if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands") != null) {
                                                    if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands").has("regexVal")) {
                                                        String regex = obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands").optString("regexVal");
                                                        if (!SupportMethods.isRegexValid(pref.getString(_id, "noValue"), regex)) {
                                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                            highlightQuestionLayout(viewFocus, "Enter Correct Value");
                                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);

                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    if (type.matches("number")) {
                                        // The text "null" is skipped here as well as the "noValue"
                                        // marker.
                                        if (!pref.getString(_id, "noValue").matches("noValue") && !pref.getString(_id, "noValue").matches("null")) {
                                            if (obj.has("additional_fields") && obj.optJSONArray("additional_fields").length() > 0) {
                                                if (obj.optJSONArray("additional_fields").optJSONObject(0).has("type")) {
                                                    if (obj.optJSONArray("additional_fields").optJSONObject(0).optJSONObject("operands") != null) {
                                                        JSONObject jsonObject = SupportMethods.checkForValidNumber(obj, pref);
                                                        // Status 5 from checkForValidNumber is the only
                                                        // passing result. Any other status shows the message
                                                        // the checker returns.
                                                        if (jsonObject.optInt("status") != 5) {
                                                            View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                            highlightQuestionLayout(viewFocus, jsonObject.optString("message"));
                                                            viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A score other than "0" or empty is the inclusive upper
                                    // bound. For example, with score "10", "-1" is rejected, "10"
                                    // is accepted and "10.5" is rejected. The saved value must
                                    // parse as a double. Otherwise the outer catch ends the method
                                    // with customValues null and nothing highlighted.
                                    if (type.matches("number")) {
                                        if (obj.optString("score") != null && (!obj.optString("score").equals("0"))) {
                                            if ((obj.optString("score") != null && !obj.optString("score").isEmpty())) {
                                                double score = Double.parseDouble(obj.optString("score"));

                                                if ((Double.parseDouble(pref.getString(_id, "noValue"))) < 0) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    highlightQuestionLayout(viewFocus, "The number value can't be less than 0");
                                                    MakeGroupVisibleOnMandatory(viewFocus);

                                                    return;
                                                } else if ((Double.parseDouble(pref.getString(_id, "noValue"))) > score) {
                                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                                    highlightQuestionLayout(viewFocus, "The number value can't exceed " + score);
                                                    MakeGroupVisibleOnMandatory(viewFocus);
                                                    return;
                                                }  else {
                                                    hideErrorMessage(_id);
                                                    finalobj.put("value", pref.getString(_id, "noValue"));
                                                }
                                            } else {
                                                hideErrorMessage(_id);
                                                finalobj.put("value", pref.getString(_id, "noValue"));
                                            }
                                        } else {
                                            hideErrorMessage(_id);
                                            finalobj.put("value", pref.getString(_id, "noValue"));
                                        }
                                    } else {
                                        hideErrorMessage(_id);
                                        finalobj.put("value", pref.getString(_id, "noValue"));
                                    }
                                    if (mandatoryAttImgEmpty && !pref.getString(_id, "noValue").matches("noValue") && !fieldidOffilled.contains(_id)) {
                                        View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                        viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                        highlightQuestionLayout(viewFocus, "Attachment Mandatory");

                                        MakeGroupVisibleOnMandatory(viewFocus);
                                        return;
                                    }
                                    hideErrorMessage(_id);
                                } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                    // finalobj and imageData are both set to null before this
                                    // required-field return.
                                    finalobj = null;
                                    imageData = null;
                                    View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    tmv.getParent().requestChildFocus(tmv, tmv);
                                    highlightQuestionLayout(tmv, "Question Mandatory");
                                    MakeGroupVisibleOnMandatory(tmv);
                                    return;
                                } else
                                    finalobj.put("value", "");

                            }
                        } else {
                            // Video reads the same three slots as pictures, but local paths are
                            // not queued in imageData or blankimagevalueMap.
                            int imagecount = 0;
                            JSONArray value = new JSONArray();
                            if (!pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) {
                                if (pref.getString(_id + "path1", "NotSaved").contains("http"))
                                    value.put(pref.getString(_id + "path1", "NotSaved"));
                                else {
                                    File file = new File(pref.getString(_id + "path1", ""));
                                    value.put(global.getImageUploadUrl(file.getName()));
                                }
                                imagecount++;
                                if (!pref.getString(_id + "path2", "NotSaved").matches("NotSaved")) {
                                    if (pref.getString(_id + "path2", "NotSaved").contains("http"))
                                        value.put(pref.getString(_id + "path2", "NotSaved"));
                                    else {
                                        File file = new File(pref.getString(_id + "path2", ""));
                                        value.put(global.getImageUploadUrl(file.getName()));
                                    }
                                    imagecount++;
                                }
                                if (!pref.getString(_id + "path3", "NotSaved").matches("NotSaved")) {
                                    if (pref.getString(_id + "path3", "NotSaved").contains("http"))
                                        value.put(pref.getString(_id + "path3", "NotSaved"));
                                    else {
                                        File file = new File(pref.getString(_id + "path3", ""));
                                        value.put(global.getImageUploadUrl(file.getName()));
                                    }
                                    imagecount++;
                                }
                                // Unlike pictures, the minimum video count is enforced only on
                                // submit.
                                if (submitordraft.equals("submit") && obj.optBoolean("required") && obj.optJSONArray("defaultValue") != null && obj.optJSONArray("defaultValue").length() > 0) {
                                    if (Integer.parseInt(obj.optJSONArray("defaultValue").optString(0)) > imagecount) {
                                        RelativeLayout tmv = ((RelativeLayout) findViewById(pref.getInt(_id + "ViewId", 0)));
                                        highlightQuestionLayout(tmv, String.format(getResources().getString(R.string.Minimumvideo), obj.optJSONArray("defaultValue").optString(0)));
                                        tmv.getParent().requestChildFocus(tmv, tmv);
                                        MakeGroupVisibleOnMandatory(tmv);

                                        return;
                                    } else
                                        hideErrorMessage(_id);
                                }
                                if ((mandatoryAttImgEmpty && !pref.getString(_id + "path1", "NotSaved").matches("NotSaved")) && !fieldidOffilled.contains(_id)) {
                                    View viewFocus = findViewById((pref.getInt(_id+"ViewId", 0)));
                                    viewFocus.getParent().requestChildFocus(viewFocus, viewFocus);
                                    highlightQuestionLayout(viewFocus, "Attachment Mandatory");

                                    MakeGroupVisibleOnMandatory(viewFocus);
                                    return;
                                }
                                hideErrorMessage(_id);
                                finalobj.put("value", value);
                            } else if (obj.toString().contains("required") && obj.optBoolean("required") && submitordraft.equals("submit")) {
                                View tmv = findViewById((pref.getInt(_id+"ViewId", 0)));
                                tmv.getParent().requestChildFocus(tmv, tmv);
                                highlightQuestionLayout(tmv, "Question Mandatory");
                                MakeGroupVisibleOnMandatory(tmv);
                                return;
                            } else {
                                finalobj.put("value", "");
                            }
                        }
                        // The "[]" tests work because optString on a JSONArray value returns its
                        // text, and an empty array reads "[]". With "new", a draft gets attComment
                        // only when the value is non-empty. A submit gets it only when the comment
                        // itself is non-empty. With "old", the comment follows any non-empty
                        // value. Any other drafttype adds neither attImage nor attComment.
                        if (drafttype.equals("new")) {
                            if (attachedImages.length() > 0)
                                finalobj.put("attImage", attachedImages);
                            if (submitordraft.equals("draft")) {
                                if ((finalobj.optString("value") != null && !finalobj.optString("value").equals("noValue") && !finalobj.optString("value").equals("[]") && !finalobj.optString("value").equals("")))
                                    finalobj.put("attComment", getAttachedComment(pref, _id));
                            } else if (getAttachedComment(pref, _id) != null && getAttachedComment(pref, _id).length() > 0) {
                                finalobj.put("attComment", getAttachedComment(pref, _id));
                            }
                        } else if (drafttype.equals("old")) {
                            if(attachedImages.length() > 0)
                                finalobj.put("attImage",attachedImages);
                            if (!finalobj.optString("value").equals("[]") && !finalobj.optString("value").isEmpty())
                                finalobj.put("attComment", getAttachedComment(pref, _id));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For Handling Edited Values.
                    try {
                        // Pictures and video count as edited when any of their three slots has an
                        // edit flag. Other types use a single flag.
                        if (type.matches("picture") || type.matches("video")) {
                            if (pref.getString(_id + "path1isValueEdited", "false").matches("true") || pref.getString(_id + "path2isValueEdited", "false").matches("true") || pref.getString(_id + "path3isValueEdited", "false").matches("true"))
                                finalobj.put("isValueEdited", "true");
                        } else {
                            if (pref.getString(_id + "isValueEdited", "false").matches("true")) {
                                finalobj.put("isValueEdited", "true");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalobj.put("isValueEdited", "false");
                    }
                    try {
                        // An edited attachment or comment always leaves an attImage key, empty if
                        // no images are attached.
                        if (pref.getString(_id + "attpath1isValueEdited", "false").matches("true") || pref.getString(_id + "attpath2isValueEdited", "false").matches("true") || pref.getString(_id + "attpath3isValueEdited", "false").matches("true") || pref.getString(_id + "attCommentisValueEdited", "false").matches("true")) {
                            finalobj.put("isAttValueEdited", "true");
                            if (!finalobj.has("attImage")) {
                                finalobj.put("attImage", new JSONArray());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalobj.put("isAttValueEdited", "false");
                    }
                    try {
                        if (type.matches("number")) {
                            if (obj.has("formula")) {
                                finalobj.put("formula", obj.optString("formula"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Custom-object ids are copied only when non-empty.
                    if (obj.has("customObjectId") && !obj.optString("customObjectId").equals("")) {
                        finalobj.put("customObjectId", obj.optString("customObjectId"));
                    }
                    if (obj.has("customObjectValueId") && !obj.optString("customObjectValueId").equals("")) {
                        finalobj.put("customObjectValueId", obj.optString("customObjectValueId"));
                    }
                    if (obj.has("customObjectFieldId") && !obj.optString("customObjectFieldId").equals("")) {
                        finalobj.put("customObjectFieldId", obj.optString("customObjectFieldId"));
                    }
                    if (obj.has("isPrimary")) {
                        finalobj.put("isPrimary", obj.optBoolean("isPrimary"));
                    }
                    if (obj.has("isHidden")) {
                        finalobj.put("isHidden", obj.optBoolean("isHidden"));
                    }
                    // This comes after the pref-based edit flags, so a question's own
                    // isValueEdited replaces them. The value is written as a boolean, not the
                    // string "true".
                    if (obj.has("isValueEdited")) {
                        finalobj.put("isValueEdited", obj.optBoolean("isValueEdited"));
                    }
                    if (obj.has("sourceQuestionId") && !obj.optString("sourceQuestionId").equals("")) {
                        finalobj.put("sourceQuestionId", obj.optString("sourceQuestionId"));
                    }
                    if (obj.has("addedForCustomObject")) {
                        finalobj.put("addedForCustomObject", obj.optBoolean("addedForCustomObject"));
                    }
                    finalarr.put(finalobj);
                }
            }
            // The result is the JSON text of the array, for example "[]" when every question was
            // skipped.
            customValues = "" + finalarr;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
