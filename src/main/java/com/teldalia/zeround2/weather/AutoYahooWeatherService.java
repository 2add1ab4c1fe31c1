/*
 * Fetches a forecast for a coordinate pair off the main thread and reports it to one
 * WeatherServiceListener. refreshWeather starts a GetWeatherTask. In the background, the task
 * builds a YQL query, signs a GET request with OAuth and parses the JSON reply into a Channel. Any
 * failure is stored in the shared error field. onPostExecute then runs on the main thread and
 * hands the Channel or that error to the listener. The temperature unit field picks Fahrenheit or
 * Celsius when the query is built.
 */
package com.teldalia.zeround2.weather;

import android.net.Uri;
import android.os.AsyncTask;

import com.github.scribejava.apis.SimpleGeoApi;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuthConstants;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.SignatureType;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuthService;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.ZeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoYahooWeatherService {
    private static final String TAG = AutoYahooWeatherService.class
            .getSimpleName();

    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private Channel channel;
    /**
     * Each failing path in doInBackground sets this, and nothing clears it; onPostExecute pairs it
     * with a null Channel to decide on failure.
     */
    private Exception error;
    private WeatherServiceListener listener;
    /**
     * Only "f", in any case, selects Fahrenheit in the query; every other value, this initial one
     * included, selects Celsius.
     */
    private String temperatureUnit="createDir";

    public AutoYahooWeatherService(WeatherServiceListener listener) {
        this.listener = listener;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    /**
     * A cancelled AsyncTask never runs onPostExecute, so the listener hears nothing for that run;
     * onCancelled clears the task reference instead.
     */
    public void cancelRefreshWeather() {
        if (mWeatherTask != null && !mWeatherTask.isCancelled()) {
            mWeatherTask.cancel(true);
        }
    }

    GetWeatherTask mWeatherTask;

    /**
     * Each call starts a new task; posx and posy go into the query text in that order, as
     * "(posx,posy)".
     */
    public void refreshWeather(double posx, double posy) {
        if (mWeatherTask != null) {
            mWeatherTask = null;
        }
        mWeatherTask = new GetWeatherTask();
        mWeatherTask.execute(posx, posy);
    }

    class GetWeatherTask extends AsyncTask<Double, Void, Channel> {


        @Override
        protected Channel doInBackground(Double... locations) {

            double posx = locations[0];
            double posy = locations[1];

            String unit = (getTemperatureUnit().equalsIgnoreCase("f") ? "f"
                    : "c");

            // Nested YQL: the inner select takes the woeid of the first place matching the
            // "(posx,posy)" text, and the outer select fetches that forecast in the chosen unit.
            String YQL = "select * from weather.forecast where woeid in (select woeid from geo.places(1) where text=\"("
                    + posx + "," + posy + ")\")"
                    + " and u='" + unit + "'";

            // The query is URL-encoded once and sent as the q parameter; the endpoint adds format
            // and env follows as a separate parameter.
            final String ENDPOINT = String.format(
                    ZeApplication.getInstance().getString(R.string.yql_endpoint),
                    Uri.encode(YQL))
                    + "&env=" + Uri.encode("store://datatables.org/alltableswithkeys");

            Response response = null;

            try {
                OAuthService service = new ServiceBuilder()
                        .provider(SimpleGeoApi.class).apiKey(CONSUMER_KEY)
                        .apiSecret(CONSUMER_SECRET)
                        .signatureType(SignatureType.Header)
                        .build();

                final OAuthRequest request = new OAuthRequest(
                        Verb.GET, ENDPOINT, service);
                // The request is signed with the empty token, so only the consumer key and secret
                // take part; the signature goes in the Authorization header.
                service.signRequest(OAuthConstants.EMPTY_TOKEN,
                        request);
                response = request.send();

            } catch (Exception e) {
                // A failure while building the service, signing or sending ends the run with a
                // null result.
                error = e;
                return null;
            }

            try {
                JSONObject data = new JSONObject(response.getBody());

                JSONObject queryResults = data.optJSONObject("query");

                int count = 0;
                if (queryResults != null) {
                    count = queryResults.optInt("count");
                }

                // A missing "query" object leaves count at 0, so it is reported the same way as
                // zero results.
                if (count == 0) {
                    error = new LocationWeatherException(
                            "No weather information found for ");
                    return null;
                }

                JSONObject resultsJSON = queryResults.optJSONObject("results");
                JSONObject channelJSON = resultsJSON.optJSONObject("channel");
                channel = new Channel();
                channel.populate(channelJSON);

            } catch (JSONException e) {
                error = e;
                return null;
            }
            return channel;
        }

        @Override
        protected void onPostExecute(Channel channel) {
            // Success is reported whenever a Channel exists, even if error still holds an
            // exception from an earlier run.
            if (channel == null && error != null) {
                listener.serviceFailure(error);
            } else {
                listener.serviceSuccess(channel);
            }
        }

        @Override
        protected void onCancelled() {
            mWeatherTask = null;
        }
    }

    public class LocationWeatherException extends Exception {
        public LocationWeatherException(String detailMessage) {
            super(detailMessage);
        }
    }
}
