/*
 * Bundles computed graph points with the start and end date labels and the target value that go
 * with them.
 */
package com.landato.wellnesscoach.models;

import java.util.ArrayList;

/**
 * Result of calculating points on graph
 *
 */
public class MTDatasForGraphResult {
    private ArrayList<MTDataForGraph> datas;
    /**
     * Both date strings stay null until set.
     */
    private String startDateString = null;
    private String endDateString = null;
    private int target = 0;

    /**
     * The point list starts empty rather than null, so callers can add to getDatas directly;
     * setDatas may replace it with any list.
     */
    public MTDatasForGraphResult() {
        this.datas = new ArrayList<MTDataForGraph>();
    }

    public ArrayList<MTDataForGraph> getDatas() {
        return datas;
    }

    public String getEndDateString() {
        return endDateString;
    }

    public String getStartDateString() {
        return startDateString;
    }

    public int getTarget() {
        return target;
    }

    public void setDatas(ArrayList<MTDataForGraph> datas) {
        this.datas = datas;
    }

    public void setEndDateString(String endDateString) {
        this.endDateString = endDateString;
    }

    public void setStartDateString(String startDateString) {
        this.startDateString = startDateString;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
