package com.teldalia.zeround2.weather;

import java.util.List;

/**
 * Gson model of the weather API answer; temperatures and codes arrive as strings.
 */
public class WorldWeather {
    public Data data;

    public static class Data {
        public List<CurrentCondition> current_condition;
        public List<Weather> weather;
    }

    public static class CurrentCondition {
        public String temp_C;
        public String weatherCode;
    }

    public static class Weather {
        public String maxtempC;
        public String mintempC;
    }
}
