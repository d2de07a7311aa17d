// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: what can be put on the map (a marker or a polyline).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
