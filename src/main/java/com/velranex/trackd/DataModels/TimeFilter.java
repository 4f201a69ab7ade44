/*
 * Holds a single time-filter name, set by setTimeFilterName and returned by getTimeFilter.
 */
package com.velranex.trackd.DataModels;

public class TimeFilter {
    private String timeFilterName;

    public String getTimeFilter(){
        return timeFilterName;
    }
    public void setTimeFilterName(String timefilter){
        this.timeFilterName=timefilter;
    }
}
