/*
 * Callback receiving either the parsed Channel or the exception from a fetch.
 */
package com.teldalia.zeround2.weather;

public interface WeatherServiceListener {
    void serviceSuccess(Channel channel);

    void serviceFailure(Exception exception);
}
