/*
 * Fetches a location's issue or report history and turns the JSON reply into locationhistorymodel
 * rows for a Dataloaded callback. A reply with status "1" goes to makeDatalist, which parses on a
 * new thread and picks issues or reports by the saved "historyfilter" preference. Each processor
 * rebuilds historylist and passes it on with a paging id: issues fill the second callback argument
 * and reports fill the third.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.content.Context;
import android.util.Log;

import com.velranex.trackd.DataModels.locationhistorymodel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class getLocationHistory {

    /**
     * This is replaced with a fresh list on every parse, so a list already handed to a callback is
     * not refilled by later fetches in this class.
     */
    List<locationhistorymodel> historylist;

    public void getHistoryList(JSONObject jsonParams, Context context,final LocationInterface.Dataloaded callbacks) {
        Log.i("historyparams", jsonParams + "");


        // Only responses with status "1" reach makeDatalist. Other statuses and both failure paths
        // call onFailure.
        AsyncRequestHandler.getInstance().makeRequest(jsonParams, Global.formatLink(Global.locationhistory), context, new RequestListener() {
            @Override
            public void onSuccess(int statuscode, Header[] headers, final JSONObject response) {
                // optString gives an empty string, not null, when status is missing, so such
                // replies take the failure branch.
                String status = response.optString("status");
                if(status!=null && status.equals("1")){
                    makeDatalist(response,callbacks);
                } else {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statuscode, Header[] headers, JSONObject response) {
                callbacks.onFailure();
            }

            @Override
            public void onFailureThrowable(int statuscode, Header[] headers, String response, Throwable throwable) {
                callbacks.onFailure();
            }
        });

    }

    void makeDatalist(final JSONObject response, final LocationInterface.Dataloaded callbacks) {
        // Parsing runs off the calling thread, so the chosen processor calls onSuccess from this
        // new thread.
        Thread threada = new Thread(new Runnable() {
            public void run() {
                JSONArray issuesary = new JSONArray();
                JSONArray reportsary = new JSONArray();

                // A missing issuesFound or reportsFound array becomes an empty one, so the
                // processors always get a non-null array.
                issuesary=response.optJSONArray("issuesFound");
                reportsary=response.optJSONArray("reportsFound");
                if (issuesary == null)
                    issuesary = new JSONArray();
                if (reportsary == null)
                    reportsary = new JSONArray();
                // Only a stored filter of 0 selects issues. The default of 1 and any other value
                // select reports, and only one kind is parsed per reply.
                if (Global.loginPref.getInt("historyfilter",1)==0)
                    ProcessIssues(issuesary,callbacks);
                else
                    ProcessReports(reportsary,callbacks);
            }
        });
        threada.start();
    }


    private void ProcessIssues(JSONArray issuesary,final LocationInterface.Dataloaded callbacks) {
        historylist = new ArrayList<>();
        // The paging id ends as "nil" for an empty array. Otherwise the loop's last pass
        // overwrites the empty string, so with three issues it is the _id at index 2.
        String lastIdCloseleft_e="nil";
        if(issuesary.length()==0)
          lastIdCloseleft_e="nil";
        else
            lastIdCloseleft_e="";
        locationhistorymodel locationhistorymodel;
        for (int i = 0; i < issuesary.length(); i++) {
            locationhistorymodel = new locationhistorymodel();
            locationhistorymodel.setId(issuesary.optJSONObject(i).optString("_id"));
            JSONArray customValues = issuesary.optJSONObject(i).optJSONArray("customValues");
            // The title is the "value" of the first customValues entry, or empty when that array
            // or its first object is absent.
            JSONObject firstValue = customValues == null ? null : customValues.optJSONObject(0);
            locationhistorymodel.setTitlename(firstValue == null ? "" : firstValue.optString("value"));
            // getTimeinMilliseconds must return a decimal string for parseLong. The sort in
            // ProcessReports compares this number.
            locationhistorymodel.setTimeinseconds(Long.parseLong(Global.getTimeinMilliseconds(issuesary.optJSONObject(i).optString("time"), Global.svtimeFormat1)));
            locationhistorymodel.setFormattedtime(Global.convertTimeFormat(issuesary.optJSONObject(i).optString("time"), Global.svtimeFormat1, Global.mobtimeFormat13));
            locationhistorymodel.setTimetwo(Global.convertTimeFormat(issuesary.optJSONObject(i).optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
            locationhistorymodel.setType(0);
            locationhistorymodel.setRefid(issuesary.optJSONObject(i).optString("issueRefId"));
            historylist.add(locationhistorymodel);
            if (i == issuesary.length() - 1)
                lastIdCloseleft_e = issuesary.optJSONObject(i).optString("_id");
        }
        // Issue rows stay in server order, and the report paging id is passed empty.
        callbacks.onSuccess(historylist,lastIdCloseleft_e,"");
    }

    private void ProcessReports(JSONArray reportsary,final LocationInterface.Dataloaded callbacks) {
        historylist = new ArrayList<>();
        String lastIdCloseleft_e="";
        locationhistorymodel locationhistorymodel;
        for (int i = 0; i < reportsary.length(); i++) {
            locationhistorymodel = new locationhistorymodel();
            locationhistorymodel.setId(reportsary.optJSONObject(i).optString("_id"));
            // A NullPointerException from the schedule lookup, or from reading its result, gives
            // the title "No name".
            try {
                locationhistorymodel.setTitlename(Global.trakdDB.getScheduleInfo(reportsary.optJSONObject(i).optString("scheduleId")).get("schedulename"));
            } catch (NullPointerException e) {
                locationhistorymodel.setTitlename("No name");
            }
            locationhistorymodel.setTimeinseconds(Long.parseLong(Global.getTimeinMilliseconds(reportsary.optJSONObject(i).optString("time"), Global.svtimeFormat1)));
            locationhistorymodel.setFormattedtime(Global.convertTimeFormat(reportsary.optJSONObject(i).optString("time"), Global.svtimeFormat1, Global.mobtimeFormat13));
            locationhistorymodel.setTimetwo(Global.convertTimeFormat(reportsary.optJSONObject(i).optString("time"), Global.svtimeFormat1, Global.mobtimeFormat2));
            locationhistorymodel.setType(1);
            locationhistorymodel.setRefid(reportsary.optJSONObject(i).optString("reportRefId"));
            historylist.add(locationhistorymodel);
            // This id comes from the last element in server order, before sorting, so it need not
            // belong to the oldest report shown.
            if (i == reportsary.length() - 1)
                lastIdCloseleft_e = reportsary.optJSONObject(i).optString("_id");
        }
        // Newest reports first
        Collections.sort(historylist, new Comparator<locationhistorymodel>() {
            @Override
            public int compare(locationhistorymodel lhs, locationhistorymodel rhs) {

                // Comparing rhs to lhs gives descending order, so times 300, 100, 200 become 300,
                // 200, 100.
                return rhs.getTimeinseconds().compareTo(lhs.getTimeinseconds());

            }
        });
        // An empty report array gives "nil" as the report paging id. The issue paging id is passed
        // empty.
        String lastReportIdformultisite="";
        if(reportsary.length()==0)
            lastReportIdformultisite="nil";
        else
            lastReportIdformultisite=lastIdCloseleft_e;
        callbacks.onSuccess(historylist,"",lastReportIdformultisite);
    }



}
