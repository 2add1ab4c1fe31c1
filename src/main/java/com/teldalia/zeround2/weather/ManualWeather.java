/*
 * Plain holder for a place's coordinates as text, its place id and a description.
 */
package com.teldalia.zeround2.weather;

public class ManualWeather {
    public String latitude;
    public String longtiude;
    public String placeId;
    public String description;
}
