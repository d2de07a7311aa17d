/*
 * Plain data holder for one recorded point of a run. It is tied to a run by running_id and to a
 * device and user by macid and uid; all fields are public and mutable.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class RunningHistoryDetailInfoItem
{
    public int id;
    public String running_id;
    public float latitude;
    public float longitude;
    public int direction;
    public float altitude;
    public int locType;
    public float radius;
    public int satellite_number;
    public int speed;
    
    public String macid;
    public String uid;

    /**
     * Copies each argument into the field of the same name, in the same order. Nothing is
     * validated, so nulls and out-of-range coordinates are stored as given.
     */
    public RunningHistoryDetailInfoItem(int id, String running_id,
            float latitude, float longitude, int direction, float altitude,
            int locType, float radius, int satellite_number, int speed,String macid,String uid)
    {
        super();
        this.id = id;
        this.running_id = running_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.altitude = altitude;
        this.locType = locType;
        this.radius = radius;
        this.satellite_number = satellite_number;
        this.speed = speed;
        
        this.macid = macid;
        this.uid = uid;
    }

    
    
}
