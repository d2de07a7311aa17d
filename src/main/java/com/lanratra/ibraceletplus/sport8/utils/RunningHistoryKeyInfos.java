/*
 * Indexes RunningHistoryKeyInfoItem objects by run id in a HashMap; getAllItem returns the live
 * map.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

public class RunningHistoryKeyInfos
{
    private HashMap<String, RunningHistoryKeyInfoItem> mapItem;

    public RunningHistoryKeyInfos()
    {
        mapItem = new HashMap<String, RunningHistoryKeyInfoItem>();
    }

    public HashMap<String, RunningHistoryKeyInfoItem> getAllItem()
    {
        return mapItem;
    }

    /**
     * The key is runningid as passed, not item.running_id. Adding the same id again replaces the
     * earlier item.
     */
    public void addItem(String runningid, RunningHistoryKeyInfoItem item)
    {
        mapItem.put(runningid, item);
    }
}
