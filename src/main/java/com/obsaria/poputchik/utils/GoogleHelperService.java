/*
 * Runs two background lookups against Google Maps web services: the driving duration between two
 * coordinates, and a reverse-geocoded short address for one coordinate. Callers start it through
 * the static send helpers, which pack the coordinates and a listener id into an intent.
 * onHandleIntent dispatches on the action, performs blocking HTTP requests on the IntentService
 * worker thread, and answers with a broadcast. Each reply copies all request extras, so a receiver
 * can match it by the listener id. getFromLocation is public and static too, and it blocks on
 * network I/O when called directly.
 */
package com.obsaria.poputchik.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleHelperService extends IntentService {
    public static final String ACTION_GET_JOURNEY_DURATION = "ACTION_GET_JOURNEY_DURATION";
    public static final String EXTRA_JOURNEY_SPOT1_LATITUDE = "EXTRA_JOURNEY_SPOT1_LATITUDE";
    public static final String EXTRA_JOURNEY_SPOT1_LONGITUDE = "EXTRA_JOURNEY_SPOT1_LONGITUDE";
    public static final String EXTRA_JOURNEY_SPOT2_LATITUDE = "EXTRA_JOURNEY_SPOT2_LATITUDE";
    public static final String EXTRA_JOURNEY_SPOT2_LONGITUDE = "EXTRA_JOURNEY_SPOT2_LONGITUDE";
    public static final String EXTRA_JOURNEY_RESULT = "EXTRA_JOURNEY_RESULT";
    public static final String EXTRA_UNIQUE_LISTENER_ID = "EXTRA_UNIQUE_LISTENER_ID";
    public static final String ACTION_JOURNEY_RESULT = "ACTION_JOURNEY_RESULT";

    public static final String ACTION_GET_ADDRESS = "ACTION_GET_ADDRESS";
    public static final String EXTRA_ADDRESS_LATITUDE = "EXTRA_ADDRESS_LATITUDE";
    public static final String EXTRA_ADDRESS_LONGITUDE = "EXTRA_ADDRESS_LONGITUDE";
    public static final String EXTRA_ADDRESS_POINT_TYPE = "EXTRA_ADDRESS_POINT_TYPE";
    public static final String EXTRA_ADDRESS_RESULT_LOCALE_CURRENT = "EXTRA_ADDRESS_RESULT_LOCALE_CURRENT";
    public static final String EXTRA_ADDRESS_RESULT_LOCALE_DEFAULT = "EXTRA_ADDRESS_RESULT_LOCALE_DEFAULT";
    public static final String ACTION_ADDRESS_RESULT = "ACTION_ADDRESS_RESULT";

    /**
     * IntentService needs a worker thread name, and the class's simple name is used for it.
     */
    public GoogleHelperService() {
        super(GoogleHelperService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String intentAction = intent.getAction();

        // Both checks run before the action is examined, so an intent with an unknown action and
        // no extras still throws. An unknown action that has extras does nothing.
        if (TextUtils.isEmpty(intentAction))
            throw new IllegalStateException("empty action for intent service!");
        if (intent.getExtras() == null)
            throw new IllegalStateException("empty extras set for intent service!");

        if (intentAction.equals(ACTION_GET_JOURNEY_DURATION)) {
            // Double.MAX_VALUE is the sentinel for a missing extra, so a caller passing that exact
            // value is treated as missing too.
            double spot1Latitude = intent.getDoubleExtra(EXTRA_JOURNEY_SPOT1_LATITUDE, Double.MAX_VALUE);
            double spot1Longitude = intent.getDoubleExtra(EXTRA_JOURNEY_SPOT1_LONGITUDE, Double.MAX_VALUE);
            double spot2Latitude = intent.getDoubleExtra(EXTRA_JOURNEY_SPOT2_LATITUDE, Double.MAX_VALUE);
            double spot2Longitude = intent.getDoubleExtra(EXTRA_JOURNEY_SPOT2_LONGITUDE, Double.MAX_VALUE);

            if (spot1Latitude == Double.MAX_VALUE || spot1Longitude == Double.MAX_VALUE || spot2Latitude == Double.MAX_VALUE
                    || spot2Longitude == Double.MAX_VALUE)
                throw new IllegalStateException("wrong coordinate data for intent service!");

            // A new client is created for each request and shut down in the finally block, so no
            // connection state outlives one intent.
            HttpClient httpclient = new DefaultHttpClient();

            // Coordinates are appended with StringBuilder.append(double), which always writes a
            // dot as the decimal separator. For example, 50.1, 30.5 to 50.2, 30.6 gives
            // origin=50.1,30.5&destination=50.2,30.6&sensor=true&mode=driving.
            StringBuilder addressBuilder = new StringBuilder("http://maps.googleapis.com/maps/api/directions/json?");

            // origin
            addressBuilder.append("origin=").append(spot1Latitude).append(",").append(spot1Longitude).append("&");

            // destination
            addressBuilder.append("destination=").append(spot2Latitude).append(",").append(spot2Longitude).append("&");

            addressBuilder.append("sensor=true&");

            addressBuilder.append("mode=driving");

            HttpResponse response = null;
            InputStream is = null;
            String result = null;

            // Any Throwable, or a response without an entity, leaves result null, so the broadcast
            // carries -1.
            try {
                HttpGet httpGet = new HttpGet(addressBuilder.toString());
                // Disables the Expect: 100-continue handshake for this request.
                httpGet.getParams().setParameter("http.protocol.expect-continue",  false);
                response = httpclient.execute(httpGet);

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    is = entity.getContent();
                    // The body is read line by line into one string, and each line gets a trailing
                    // newline, which the JSON parser ignores as whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    result = sb.toString();
                }
            } catch (Throwable e) {
                // on any failure result stays null
            } finally {
                // The stream is closed and the connection manager shut down whether or not reading
                // succeeded; a failure while closing is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {}
                }
                httpclient.getConnectionManager().closeExpiredConnections();
                httpclient.getConnectionManager().shutdown();
            }

            // -1 means no duration: the request failed, the JSON was malformed, or some level of
            // the path is missing or empty.
            int timeResult = -1;
            if (result != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);

                    // Walks routes[0].legs[0].duration.value, which is the driving time of the
                    // first leg of the first route, in seconds as the Directions API reports it.
                    if (jsonObject.has("routes")) {
                        JSONArray routes = (JSONArray) jsonObject.get("routes");

                        if (routes.length() > 0) {
                            JSONObject jsonObject1 = routes.getJSONObject(0);

                            if (jsonObject1.has("legs")) {
                                JSONArray legs = (JSONArray) jsonObject1.get("legs");

                                if (legs.length() > 0) {
                                    JSONObject jsonObject2 = (JSONObject) legs.get(0);

                                    if (jsonObject2.has("duration")) {
                                        JSONObject durationObject = (JSONObject) jsonObject2.get("duration");

                                        if (durationObject.has("value")) {
                                            timeResult = (Integer) durationObject.get("value");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, and timeResult keeps -1.
                    e.printStackTrace();
                }
            }

            Intent resultIntent = new Intent(ACTION_JOURNEY_RESULT);
            // The request extras are copied first so receivers see the listener id and the
            // original coordinates. The result is put afterwards, so it is always present.
            resultIntent.putExtras(intent.getExtras());
            resultIntent.putExtra(EXTRA_JOURNEY_RESULT, timeResult);
            sendBroadcast(resultIntent);
        } else if (intentAction.equals(ACTION_GET_ADDRESS)) {
            double latitude = intent.getDoubleExtra(EXTRA_ADDRESS_LATITUDE, Double.MAX_VALUE);
            double longitude = intent.getDoubleExtra(EXTRA_ADDRESS_LONGITUDE, Double.MAX_VALUE);
            // The point type is only validated here and goes back to the listener through the
            // copied extras; -1 is its missing sentinel.
            int type = intent.getIntExtra(EXTRA_ADDRESS_POINT_TYPE, -1);

            if (latitude == Double.MAX_VALUE || longitude == Double.MAX_VALUE || type == -1)
                throw new IllegalStateException("wrong coordinates to obtain address");

            // Blocks this worker thread for two sequential HTTP requests, and either array element
            // may be null.
            String[] addresses = getFromLocation(latitude, longitude, 1);
            Intent resultIntent = new Intent(ACTION_ADDRESS_RESULT);
            resultIntent.putExtra(EXTRA_ADDRESS_RESULT_LOCALE_CURRENT, addresses[0]);
            resultIntent.putExtra(EXTRA_ADDRESS_RESULT_LOCALE_DEFAULT, addresses[1]);

            // Request extras are added after the result extras, so a key of the same name in the
            // incoming extras would replace a result.
            resultIntent.putExtras(intent.getExtras());
            sendBroadcast(resultIntent);
        }
    }

    /**
     * Builds the journey-duration request. uniqueGUID is echoed back in the broadcast so the
     * caller can pick out the replies meant for it.
     */
    public static void sendGetJourneyDurationIntent(Context context, String uniqueGUID, double spot1Latitude,
                                                    double spot1Longitude, double spot2Latitude, double spot2Longitude) {
        Intent intent = new Intent(context, GoogleHelperService.class);
        intent.setAction(ACTION_GET_JOURNEY_DURATION);
        intent.putExtra(EXTRA_UNIQUE_LISTENER_ID, uniqueGUID);
        intent.putExtra(EXTRA_JOURNEY_SPOT1_LATITUDE, spot1Latitude);
        intent.putExtra(EXTRA_JOURNEY_SPOT1_LONGITUDE, spot1Longitude);
        intent.putExtra(EXTRA_JOURNEY_SPOT2_LATITUDE, spot2Latitude);
        intent.putExtra(EXTRA_JOURNEY_SPOT2_LONGITUDE, spot2Longitude);
        context.startService(intent);
    }

    /**
     * Builds the reverse-geocoding request the same way; type is passed through to the reply
     * unchanged.
     */
    public static void sendGetAddressIntent(Context context, String uniqueGUID, double latitude, double longitude, int type) {
        Intent intent = new Intent(context, GoogleHelperService.class);
        intent.setAction(ACTION_GET_ADDRESS);
        intent.putExtra(EXTRA_UNIQUE_LISTENER_ID, uniqueGUID);
        intent.putExtra(EXTRA_ADDRESS_LATITUDE, latitude);
        intent.putExtra(EXTRA_ADDRESS_LONGITUDE, longitude);
        intent.putExtra(EXTRA_ADDRESS_POINT_TYPE, type);
        context.startService(intent);
    }

    /**
     * Converts a coordinate to a short address: street name, street number, city, state.
     * @param lat - latitude
     * @param lng - longitude
     * @param maxResult - not used
     * @return Array of two strings. First - address in the language of the user's OS, second - address in English.
     * An element stays null if its lookup failed.
     */
    public static String[] getFromLocation( double lat, double lng, int maxResult)  {
        // Index 0 holds the result for the device language and index 1 the result for English,
        // matching the order of the URLs below.
        String[] addressToReturn = new String[2];

        // These are declared outside the loop and never reset, so a component missing from the
        // English response keeps the value found in the first response.
        String houseNumber = "";
        String state = "";
        String route = "";
        String locality = "";

        final String urlPattern = "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=%3$s";
        // Formatting with Locale.ENGLISH makes %f write a dot and six decimals whatever the device
        // locale, so 50.45 becomes 50.450000. Only the language parameter differs between the two
        // URLs.
        String[] address = new String[] { String.format(Locale.ENGLISH, urlPattern, lat, lng, Locale.getDefault().getLanguage().toLowerCase()),
                String.format(Locale.ENGLISH, urlPattern, lat, lng, Locale.ENGLISH.getLanguage().toLowerCase())};
        for (int j = 0; j < address.length; ++j) {
            HttpGet httpGet = new HttpGet(address[j]);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;

            try {
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String resultString= EntityUtils.toString(entity, "UTF-8");
                JSONObject jsonObject = new JSONObject(resultString);

                // A status other than OK leaves this entry null, as do the caught HTTP and JSON
                // exceptions.
                if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                    JSONArray results = jsonObject.getJSONArray("results");
                    // Only the first result's components are read.
                    JSONArray address_components = results
                            .getJSONObject(0).getJSONArray(
                                    "address_components");

                    for (int i = 0; i < address_components.length(); i++) {
                        JSONObject zero2 = address_components
                                .getJSONObject(i);
                        String short_name = zero2.getString("short_name");
                        if (short_name == null)
                            short_name = "";
                        String long_name = zero2.getString("long_name");
                        if (long_name == null)
                            long_name = "";
                        JSONArray mtypes = zero2.getJSONArray("types");
                        // A component is classified by its first type only. Street number, route
                        // and state take the short name; locality takes the long name.
                        String Type = mtypes.getString(0);
                        if (Type.equalsIgnoreCase("street_number")) {
                            houseNumber = short_name;
                        } else if (Type.equalsIgnoreCase("route")) {
                            route = short_name;
                        } else if (Type.equalsIgnoreCase("administrative_area_level_1")) {
                            state = short_name;
                        } else if (Type.equalsIgnoreCase("locality")) {
                            locality = long_name;
                        }
                    }

                    // Joins route, house number, locality and state: route Main St, number 5,
                    // locality Springfield and state IL give "Main St 5, Springfield, IL".
                    StringBuilder addressBuilder = new StringBuilder();
                    addressBuilder.append(route);
                    if (addressBuilder.length() > 0 && houseNumber.length() > 0)
                        addressBuilder.append(' ');
                    addressBuilder.append(houseNumber);
                    if (addressBuilder.length() > 0 && (state.length() > 0 || locality.length() > 0))
                        addressBuilder.append(", ");
                    // Locality is skipped when the state already contains it, ignoring case, so
                    // locality Springfield with state Springfield Region gives "Main St 5,
                    // Springfield Region". An empty locality is always skipped, because every
                    // string contains the empty string.
                    if (!state.toLowerCase().contains(locality.toLowerCase())) {
                        addressBuilder.append(locality);
                        if (state.length() > 0)
                            addressBuilder.append(", ");
                    }
                    addressBuilder.append(state);
                    addressToReturn[j] = addressBuilder.toString();
                }
            } catch(ClientProtocolException e)  {
            } catch (IOException | JSONException e) {
            } finally {
                // Each pass uses its own client, which is shut down even after a failed request.
                client.getConnectionManager().shutdown();
            }
        }
        return addressToReturn;
    }
}
