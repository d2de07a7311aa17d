/*
 * Stores one SportHistoryItem per date string; adding a date that is already present replaces its
 * earlier item, as HashMap.put does.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

public class SportHistory {

    private HashMap<String, SportHistoryItem> mapHistoryItem;
    
    public SportHistory()
    {
        mapHistoryItem = new HashMap<String, SportHistoryItem>();
    }
    
    public void addHistoryItem(String _date,SportHistoryItem sportHistoryItem )
    {
        mapHistoryItem.put(_date,sportHistoryItem);
    }
    
}
