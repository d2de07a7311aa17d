/*
 * Collects HealthDataHistoryInfoItem objects in an ArrayList in the order they are added.
 * getAllItem hands out the live list, so changes made through it show here too.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.ArrayList;

public class HealthDataHistoryInfos
{
    private ArrayList<HealthDataHistoryInfoItem> mapItem;

    public HealthDataHistoryInfos()
    {
        mapItem = new ArrayList<HealthDataHistoryInfoItem>();
    }

    public ArrayList<HealthDataHistoryInfoItem> getAllItem()
    {
        return mapItem;
    }

    /**
     * Appends item at the end of the list; duplicates and nulls are kept as given.
     */
    public void addItem(String runningid, HealthDataHistoryInfoItem item)
    {
        mapItem.add(item);
    }
}
