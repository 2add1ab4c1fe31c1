/*
 * Single-method source of place suggestions, returned as ManualWeather entries.
 */
package com.teldalia.zeround2.Utility;

import com.teldalia.zeround2.weather.ManualWeather;

import java.util.List;

public interface IPlaceSuggestion {
    List<ManualWeather> getSuggestion();
}
