/*
 * Starts a history fetch through the given getLocationHistory and relays its data and failures
 * unchanged to the caller's listener. The wrapper adds no logic, so results arrive on whichever
 * thread the fetcher reports from.
 */
package com.velranex.trackd.Issues.LocationDetails;

import android.content.Context;

import com.velranex.trackd.DataModels.locationhistorymodel;

import java.util.List;

import org.json.JSONObject;

public class PresenterHistory {

    /**
     * Passes results and failures on to updater.
     */
    public void getData(Context contexts,getLocationHistory gs, JSONObject jsonparams, final LocationInterface.Dataloaded updater){
        gs.getHistoryList(jsonparams, contexts, new LocationInterface.Dataloaded() {
            @Override
            public void onSuccess(List<locationhistorymodel> model, String lastId,String lastReportIdformultisite) {
                updater.onSuccess(model,lastId,lastReportIdformultisite);
            }

            @Override
            public void onFailure() {
                updater.onFailure();
            }
        });


    }
}
