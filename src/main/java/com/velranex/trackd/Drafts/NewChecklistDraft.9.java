package com.velranex.trackd.Drafts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChecklistDraft extends AppCompatActivity {

    Global global;

    String draftid;
    ArrayList<String> imageData=new ArrayList<>();

    String siteId;
    HashMap<String,String> siteMap;
    boolean isGpsOff;

    String locationid;
    String drafttype;
    SharedPreferences pref;
    String locationcode="";
    String scheduleId;
    String slotId;
    String reporttypeid;
    String deptId;
    String scheduledOn;
    String isEditable;
    String scheduleType;

    String submissionTime;

    SharedPreferences LastFilledChecklist;
    String isTwelveAM;
    String metadata;
    String recordLocation;
    JSONObject reportObj=null;
    JSONObject draftObjForolddraft;

    /**
     * Length is checked before the pattern, so "12345" gives 2 rather than 0. A 15-character
     * all-digit string passes the length check but has 15 digits and so gives 0, while "+123456"
     * (7 characters, 6 digits) gives 1.
     */
    public int checkForValidPhone(String phone) {
        int isValid = 0;
        /**
         * Returns 1 for a valid number, 2 if it is too short,
         * 3 if it is too long and 0 otherwise.
         * A valid number has an optional leading + followed by 6 to 14 digits.
          */

        if(phone.length()<7){
            return 2;
        } else if (phone.length()>15){
            return 3;
        }

        String expression = "^[+]{0,1}[0-9]{6,14}$";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = 1;
        } else {
            isValid = 0;
        }
        return isValid;
    }
    public boolean checkForValidEmail(String email) {
        boolean isValid = false;
        String expression = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    /**
     * The view id is stored under key + "ViewId", and -1 means no view was recorded. Any failure
     * to find the view or its children is swallowed, so this call never throws for a stale id.
     */
    public void hideErrorMessage(String key){
        int id = pref.getInt(key+"ViewId",-1);
        if(id!=-1){
            try{
                View view = findViewById(id);
                TextView errorTextView = (TextView)view.findViewById(R.id.errorTextView);
                errorTextView.setVisibility(View.GONE);
                ((CardView) view.findViewById(R.id.cardview)).setCardBackgroundColor(Color.WHITE);
                errorTextView.setText("");
            }catch (Exception e){
            }
        }
    }
    /**
     * A stored value of exactly "noValue" counts as absent. Returns an empty array when nothing is
     * stored or the stored text is not a JSON array.
     */
    public JSONArray getAttachedImagesDraft(SharedPreferences pref, String id){
        JSONArray imgArray=new JSONArray();

        try {
            if (!(pref.getString(id+"attimagesdraft", "noValue").matches("noValue"))) {
                imgArray=new JSONArray(pref.getString(id+"attimagesdraft", "noValue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgArray;
    }
    /**
     * This undoes hideErrorMessage: it shows the text and turns the card red.
     */
    private void highlightQuestionLayout(View viewItem,String errMsg) {
        TextView errorTextView= (TextView) viewItem.findViewById(R.id.errorTextView);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errMsg);
        ((CardView)viewItem.findViewById(R.id.cardview)).setCardBackgroundColor(Color.RED);
    }
    /**
     * Each of the three slots is handled the same way. A local path is sent as the upload URL
     * built from its file name, and the path is appended to imageData for uploading. A value that
     * is already a URL is sent as is. An exception stops the remaining slots but keeps what was
     * already added. imageData is only appended to here, never cleared.
     */
    public JSONArray getAttachedImages(SharedPreferences pref, String id){
        JSONArray imgArray=new JSONArray();


        try {
            if (!(pref.getString(id+"attpath1", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath1", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath1", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath1", ""));
            } else if(!(pref.getString(id+"attpath1", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath1", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath1", "noValue"));
            }
            if (!(pref.getString(id+"attpath2", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath2", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath2", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath2", ""));
            } else if(!(pref.getString(id+"attpath2", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath2", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath2", "noValue"));
            }
            if (!(pref.getString(id+"attpath3", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath3", "noValue"))== false) {
                File f = new File(pref.getString(id+"attpath3", ""));
                imgArray.put(global.getImageUploadUrl(f.getName()));
                imageData.add(pref.getString(id+"attpath3", ""));
            } else if(!(pref.getString(id+"attpath3", "noValue").matches("noValue"))&&URLUtil.isValidUrl(pref.getString(id+"attpath3", "noValue"))== true){
                imgArray.put(pref.getString(id+"attpath3", "noValue"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgArray;
    }
    public String getAttachedComment(SharedPreferences pref, String id) {
        String comment = "";
        try {
            if (!(pref.getString(id + "attComment", "noValue").matches("noValue"))) {
                comment = pref.getString(id + "attComment", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comment;
    }

    /**
     * Returns true only when the row was written. A null reportValues, or any exception before the
     * insert, returns false.
     */
    public Boolean storeRecord(JSONObject reportObject, String reportValues, String reportTypeId, Activity activity) {

        Boolean reportStored = false;
        String currentUserId = Global.trakdDB.getcurrentuserId();
        if (reportValues != null) {
            try {
                String latitude = "0.0";
                String longitude = "0.0";
                int cid = 0;
                int lac = 0;
                int mnc = 0;
                int mcc = 0;
                // recordLocation must be the exact string "true". Otherwise position and cell ids
                // stay at zero.
                if (recordLocation.matches("true")) {
                    latitude = global.getLatitude()+"";
                    longitude = global.getLongitude()+"";
                    try {
                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tm.getNetworkOperator();
                        if (networkOperator != null) {
                            // The operator string is the 3-digit MCC followed by a 2- or 3-digit
                            // MNC, so "310260" gives 310 and 260. An empty string throws, which
                            // leaves all four cell values at zero.
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }

                        // MCC and MNC are set before this cast, so they survive if the cell
                        // location is not GSM or is null.
                        GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                        cid = location.getCid();
                        lac = location.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                HashMap<String, String> valuesCV = new HashMap<>();


                valuesCV.put("uid", UUID.randomUUID().toString());
                valuesCV.put("reporttypeid", reporttypeid);
                valuesCV.put("locationcode", locationcode);
                valuesCV.put("locationid", Global.trakdDB.getLocId(locationcode));
                valuesCV.put("customdata", reportValues);
                String temptime = Global.getCurrTimeFormat("dd-MM-yyyy");

                valuesCV.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));
                // timeinms comes from submissionTime, while "time" is the moment of saving.
                valuesCV.put("timeinms",Global.getTimeinMilliseconds(submissionTime,Global.svtimeFormat2));
                valuesCV.put("reportlat", latitude);
                valuesCV.put("reportlng", longitude);
                valuesCV.put("lac", "" + lac);
                valuesCV.put("cid", "" + cid);
                valuesCV.put("mcc", "" + mcc);
                valuesCV.put("mnc", "" + mnc);
                valuesCV.put("txnid",global.getTxnId());
                valuesCV.put("scheduleid",scheduleId);
                valuesCV.put("slotid",slotId);

                valuesCV.put("departmentid",deptId);
                // "anytime" schedules use the submission time, and every other value is resolved
                // to its slot time.
                if(scheduledOn.equals("anytime")){//anyday
                    valuesCV.put("scheduledOn",submissionTime);
                }else {//schedule
                    valuesCV.put("scheduledOn", global.getscheduleSlottime(scheduledOn));
                }
                valuesCV.put("siteId",siteId);

                //all values for totalTimeTaken
                long totalTimeTakenForAllChecklists=0;
                long startTimeForCurrentTask=0;
                long prevoiusCalcTimeTaken=0;

                //prevoius Calc time
                if(draftObjForolddraft!=null){
                    try {
                        if (draftObjForolddraft.has("calcTimeTaken")) {
                            if (draftObjForolddraft.optString("calcTimeTaken") != null) {
                                prevoiusCalcTimeTaken = Long.parseLong(draftObjForolddraft.optString("calcTimeTaken"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The total is the previous draft total, plus the stored base value, plus the time
                // since "timestart". For example, 60000 + 30000 + 90000 elapsed gives 180000 ms.
                totalTimeTakenForAllChecklists=Long.parseLong(LastFilledChecklist.getString("checkliststarttime","0"));


                //current task time taken
                startTimeForCurrentTask=Long.parseLong(LastFilledChecklist.getString("timestart","0"));







                long totalTimeTakenForCurrentChecklist=prevoiusCalcTimeTaken+totalTimeTakenForAllChecklists+(Global.getCurrentTimeinMS()-startTimeForCurrentTask);
                valuesCV.put("starttime",""+submissionTime);
                valuesCV.put("calcTimeTaken",""+totalTimeTakenForCurrentChecklist);

                valuesCV.put("userId", currentUserId);
                valuesCV.put("temptime", temptime);

                valuesCV.put("metadata", metadata);
                valuesCV.put("username",Global.getUsernameFromUsermap(currentUserId));
                JSONObject geoLocation=new JSONObject();
                geoLocation.put("onLocation",Global.loginPref.getBoolean("onLocation",false));
                // onLocation is forced to false when the site has no non-empty location, so it is
                // true only alongside siteLoc.
                if(siteMap!=null&&siteMap.get("location")!=null&&siteMap.get("location").isEmpty()==false) {
                    geoLocation.put("siteLoc", new JSONObject(siteMap.get("location")).optJSONArray("coordinates"));
                }else{
                    geoLocation.put("onLocation",false);
                }
                valuesCV.put("geoFencing",""+geoLocation);

                // Only new reports get a schedule type. Other draft types update the stored draft
                // with id draftid.
                if (drafttype.equals("new")) {
                    valuesCV.put("scheduletype", scheduleType);
                    Global.trakdDB.insertOfflinereport(valuesCV, isTwelveAM);
                } else {
                    Global.trakdDB.insertOfflineDraftreport(valuesCV, isTwelveAM, draftid);
                }
                reportStored = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reportStored;
    }
    /**
     * Returns null when reportValues is null. Otherwise it returns the JSON draft, complete or
     * partial.
     */
    public JSONObject StoreDraftRecord(JSONObject reportObject, String reportValues, String reportTypeId, Activity activity) {

        JSONObject draftReport=null;
        String currentUserId = Global.trakdDB.getcurrentuserId();
        if (reportValues != null) {
            try {
                String latitude = "0.0";
                String longitude = "0.0";
                int cid = 0;
                int lac = 0;
                int mnc = 0;
                int mcc = 0;
                if (recordLocation.matches("true")) {
                    // With GPS off, the coordinates are zero but cell ids are still collected.
                    if(isGpsOff==true){
                        latitude = "0.0"+"";
                        longitude = "0.0"+"";
                    }else{
                        latitude = global.getLatitude()+"";
                        longitude = global.getLongitude()+"";
                    }

                    try {
                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = tm.getNetworkOperator();
                        if (networkOperator != null) {
                            mcc = Integer.parseInt(networkOperator.substring(0, 3));
                            mnc = Integer.parseInt(networkOperator.substring(3));
                        }

                        GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                        cid = location.getCid();
                        lac = location.getLac();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                JSONObject draftData=new JSONObject();
                // a partly filled draft is still returned if a later step fails
                draftReport=draftData;

                draftData.put("apiKey",global.getApikey());
                draftData.put("_id",draftid);
                draftData.put("reportTypeId",reporttypeid);
                draftData.put("locationCode",locationcode);
                draftData.put("locationId",locationid);
                draftData.put("customValues",new JSONArray(reportValues));
                draftData.put("time",Global.getCurrTimeFormat(Global.svtimeFormat2));

                draftData.put("incidentLat", latitude);
                draftData.put("incidentLong", longitude);
                draftData.put("lac", "" + lac);
                draftData.put("cid", "" + cid);
                draftData.put("mcc", "" + mcc);
                draftData.put("mnc", "" + mnc);
                draftData.put("txnid",global.getTxnId());
                draftData.put("scheduleId",scheduleId);
                draftData.put("departmentId",deptId);
                draftData.put("siteId",siteId);

                //all values for totalTimeTaken
                long totalTimeTakenForAllChecklists=0;
                long startTimeForCurrentTask=0;
                long prevoiusCalcTimeTaken=0;
                //if offline drafts then add calcTimeTaken from draft else add new
                if(draftObjForolddraft!=null){
                    // Unlike storeRecord, this is not guarded. A missing or non-numeric value ends
                    // the method here, and the draft returned lacks the timing and schema fields.
                    prevoiusCalcTimeTaken= Long.parseLong(draftObjForolddraft.optString("calcTimeTaken"));
                }


                totalTimeTakenForAllChecklists=Long.parseLong(LastFilledChecklist.getString("checkliststarttime","0"));

                //current task time taken
                startTimeForCurrentTask=Long.parseLong(LastFilledChecklist.getString("timestart","0"));

                long totalTimeTakenForCurrentChecklist=prevoiusCalcTimeTaken+totalTimeTakenForAllChecklists+(Global.getCurrentTimeinMS()-startTimeForCurrentTask);

                draftData.put("calcTimeTaken",totalTimeTakenForCurrentChecklist);
                draftData.put("startTime",Global.getCurrTimeFormat(Global.svtimeFormat2));
                draftData.put("deviceTime",Global.getCurrTimeFormat(Global.svtimeFormat2));

                draftData.put("userId", currentUserId);

                draftData.put("metadata", metadata);
                //send the report type schema along with the draft
                Global.trakdDB.getreportobj(reporttypeid);
                // An existing allowEditingDrafts in the schema is kept. Only when it is absent is
                // it derived from isEditable, which must be exactly "true".
                if(reportObj.has("allowEditingDrafts")==false){
                    if(isEditable!=null &&(isEditable.matches("true"))){
                        reportObj.put("allowEditingDrafts",true);
                    }else{
                        reportObj.put("allowEditingDrafts",false);
                    }
                }
                    // This has its own catch, so a malformed field stops the rewriting but the
                    // schema is still attached below.
                    try {
                        for (int i = 0; i < reportObj.optJSONArray("customValues").length(); i++) {
                            if (reportObj.optJSONArray("customValues").optJSONObject(i).optString("type").matches("radio") || reportObj.optJSONArray("customValues").optJSONObject(i).optString("type").matches("checkbox")) {
                                JSONArray valuesarray = reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("values");
                                for (int k = 0; k < valuesarray.length(); k++) {
                                    // Rewriting each entry through optString turns numbers and
                                    // booleans into strings, so 5 becomes "5", for radio and
                                    // checkbox values and their condition answers.
                                    valuesarray.put(k, valuesarray.optString(k));
                                }
                                reportObj.optJSONArray("customValues").optJSONObject(i).put("values", valuesarray);
                                JSONArray conditonsArray = reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("conditions");
                                for (int j = 0; j < conditonsArray.length(); j++) {
                                    JSONArray answersArray = conditonsArray.optJSONObject(j).optJSONArray("answers");
                                    for (int k = 0; k < answersArray.length(); k++) {
                                        answersArray.put(k, answersArray.optString(k));
                                    }
                                    reportObj.optJSONArray("customValues").optJSONObject(i).optJSONArray("conditions").optJSONObject(j).put("answers", answersArray);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                draftData.put("schemaReportType",reportObj);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return draftReport;
    }
}
