/*
 * Keeps NoticeItem objects in a HashMap keyed by Integer. getAllNoticeItems returns that live map,
 * and its iteration order is not the insertion order.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.util.HashMap;

public class NoticeItems
{
    private HashMap<Integer, NoticeItem> mapNoticeItems;
    public NoticeItems()
    {
        mapNoticeItems = new HashMap<Integer, NoticeItem>();
    }
    
    public HashMap<Integer, NoticeItem> getAllNoticeItems()
    {
        return mapNoticeItems;
    }
    
    /**
     * A repeated key replaces the earlier item.
     */
    public void addHistoryItem(Integer key, NoticeItem value)
    {
        mapNoticeItems.put(key, value);
    }
}
