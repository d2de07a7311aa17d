/*
 * Summary of one run: its id, start time, four totals, pace, closed flag, type, device and user.
 * addItem merges another run's totals into this one. getAddDateFormatYYYYMM reduces the start time
 * to year and month.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RunningHistoryKeyInfoItem
{
    public String running_id;
    public String starttime;
    public int totaltime;
    public int totaldistance;
    public int totalstep;
    public int totalcalories;
    public int pace;
    public int closed;
    
    public String addDate;
    
    public int type;
    
    public String macid;
    public String uid;
    
    public RunningHistoryKeyInfoItem(String running_id, String starttime,
            int totaltime, int totaldistance, int totalstep, int totalcalories,
            int pace, int closed, String adddate,int type,String macId,String userId)
    {
        super();
        this.running_id = running_id;
        this.starttime = starttime;
        this.totaltime = totaltime;
        this.totaldistance = totaldistance;
        this.totalstep = totalstep;
        this.totalcalories = totalcalories;
        this.pace = pace;
        this.closed = closed;
        
        addDate = adddate;
        
        this.type = type;
        
        this.macid = macId;
        this.uid = userId;
    }
    
    /**
     * Adds only the four totals of item: a totaltime of 600 plus 300 gives 900. Pace, closed, type
     * and the identifiers keep this object's values, and item must not be null.
     */
    public void addItem(RunningHistoryKeyInfoItem item){
        totaltime+=item.totaltime;
        totaldistance +=item.totaldistance;
        totalstep += item.totalstep;
        totalcalories += item.totalcalories;
        
    }
    
    public String getAddDateFormatYYYYMM(){
        SimpleDateFormat sdf = null;
        try
        {
            // starttime must follow the "yyyy-MM-dd HH:mm:ss" form; text after the seconds is
            // ignored.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            ParsePosition pos = new ParsePosition(0);
            
            // With a ParsePosition, parse returns null on failure instead of throwing.
            // format(null) then throws, and the catch turns that, or a null starttime, into "".
            Date  strtodate = sdf.parse(starttime, pos);
            // Reuses the same formatter with a shorter pattern, so the result is the four-digit
            // year, a hyphen and the two-digit month.
            sdf.applyPattern("yyyy-MM");
            return sdf.format(strtodate);
            
        }
        catch (Exception e)
        {
            // unparsable start time
        }
        
        return "";
    }

    @Override
    public String toString()
    {
        return "RunningHistoryKeyInfoItem [running_id=" + running_id
                + ", starttime=" + starttime + ", totaltime=" + totaltime
                + ", totaldistance=" + totaldistance + ", totalstep="
                + totalstep + ", totalcalories=" + totalcalories + ", pace="
                + pace + ", closed=" + closed + ", addDate=" + addDate
                + ", type=" + type + ", macid=" + macid + ", uid=" + uid + "]";
    }
    
    
    
    
    
}
