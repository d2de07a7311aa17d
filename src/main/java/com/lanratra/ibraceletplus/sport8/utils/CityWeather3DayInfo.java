/*
 * Declares an empty class with no fields or methods.
 */
package com.lanratra.ibraceletplus.sport8.utils;

public class CityWeather3DayInfo {
}
