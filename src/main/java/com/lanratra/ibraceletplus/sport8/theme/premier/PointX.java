/*
 * Mutable pair of float screen coordinates for highlighted chart points.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

public class PointX {

    public float x;//x轴坐标
    public float y;//y轴坐标

}
