/*
 * Maps a date string to its SleepHistoryItem in a HashMap, which getAlHistoryItem returns live.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

public class SleepHistory {

    private HashMap<String, SleepHistoryItem> mapHistoryItem;
    
    public SleepHistory()
    {
        mapHistoryItem = new HashMap<String, SleepHistoryItem>();
    }
    
    public HashMap<String, SleepHistoryItem> getAlHistoryItem()
    {
        return mapHistoryItem;
    }
    
    /**
     * A second item for the same _date replaces the first; nothing is summed here.
     */
    public void addHistoryItem(String _date,SleepHistoryItem sleepHistoryItem )
    {
        mapHistoryItem.put(_date,sleepHistoryItem);
    }
    
}
