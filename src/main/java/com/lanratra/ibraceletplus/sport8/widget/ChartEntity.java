package com.lanratra.ibraceletplus.sport8.widget;

import com.lanratra.ibraceletplus.sport8.utils.SleepHistoryItem;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a chart view draws: the column keys (wList) with their items in map or mapSleep, the axis
 * labels (hList) and the sizes in dp.
 * chartActivityType: 0 activity, 1 step, 2 calorie, 3 distance, 4 to 8 sleep.
 */
public class ChartEntity {
    public int row_weight;
    public int padding_weight;
    public int startX;
    public int startY;
    public int row_height;

    /**
     * The lists keep insertion order, unlike the maps, so they set the column and label order.
     */
    public List<String> wList = new ArrayList<String>();
    public List<String> hList = new ArrayList<String>();
    public Map<String, SportHistoryItem> map = new HashMap<String, SportHistoryItem>();
    public Map<String, SleepHistoryItem> mapSleep = new HashMap<String, SleepHistoryItem>();

    public int chartActivityType;
    public int chartPeriodType;
    public int measureUnite;
    public int inUseCnt;
    /**
     * Both scales start at 1, not 0.
     */
    public int scale = 1;
    public int scale2 = 1;
    public String theDay;
}
