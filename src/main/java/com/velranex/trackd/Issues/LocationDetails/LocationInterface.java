/*
 * Holds the callback through which a history fetch delivers parsed rows and paging ids, or reports
 * failure.
 */
package com.velranex.trackd.Issues.LocationDetails;

import com.velranex.trackd.DataModels.locationhistorymodel;

import java.util.List;

public class LocationInterface {
    interface Dataloaded{
        void onSuccess(List<locationhistorymodel> model, String lastId, String lastReportIdformultisite);
        void onFailure();
    }
}
