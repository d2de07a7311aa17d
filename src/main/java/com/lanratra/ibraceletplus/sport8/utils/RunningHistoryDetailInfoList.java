/*
 * Wraps an ArrayList of RunningHistoryDetailInfoItem in insertion order; getAllItem returns the
 * live list, not a copy.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.ArrayList;

public class RunningHistoryDetailInfoList
{
    private ArrayList<RunningHistoryDetailInfoItem> mapItem;

    public RunningHistoryDetailInfoList()
    {
        mapItem = new ArrayList<RunningHistoryDetailInfoItem>();
    }

    public ArrayList<RunningHistoryDetailInfoItem> getAllItem()
    {
        return mapItem;
    }

    /**
     * Appends; duplicates and null are not checked.
     */
    public void addItem(RunningHistoryDetailInfoItem item)
    {
        mapItem.add(item);
    }
}
