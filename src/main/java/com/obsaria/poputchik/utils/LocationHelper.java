package com.obsaria.poputchik.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper to retrieve and update the current location. Every new location is
 * compared with the best one found so far; the best one is saved and passed
 * to the subscribers.
 * 
 */
public class LocationHelper {
    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return false;
        }
    };
    
    public static final int DISTANCE_METERS = 10;
    public static final int DELAY_MSEC = 10 * 1000; // ms, that is 10 sec.
    public static final LatLng MOSCOW = new LatLng(55.773187, 37.632410);

    private double mLastLat = MOSCOW.latitude;
    private double mLastLng = MOSCOW.longitude;
    private final Map<String, Client> mSubscribers =
            new ConcurrentHashMap<String, LocationHelper.Client>();

    private final LocationManager mLocationManager;

    public static final String PROVIDER_GPS = LocationManager.GPS_PROVIDER;
    public static final String PROVIDER_NET = LocationManager.NETWORK_PROVIDER;

    boolean isPolling = false;
    private Location mLastLocation = null;
    private Context mContext;

    public LocationHelper(ContextWrapper context) {
        debug.log("LocationHelper()");

        mContext = context;

        mLocationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = new String[] {
                PROVIDER_NET, PROVIDER_GPS
        };
        for (String p : providers) {
            Location location =
                    mLocationManager.getLastKnownLocation(p);
            if (isBetterLocation(location, mLastLocation)) {
                mLastLocation = location;
            }
        }
        getLastCoordsFromDb();
        if (mLastLocation != null) {
            Location location = mLastLocation;
            mLastLat = location.getLatitude();
            mLastLng = location.getLongitude();
        }
        setLastCoordsToDb();
    }

    public void startPolling() {
        debug.log("startPolling()");
        try {
        if (!isPolling) {
            try {
                mLocationManager.requestLocationUpdates(
                        PROVIDER_GPS, DELAY_MSEC,
                        DISTANCE_METERS, mGpsListener);
            } catch (Exception e) {
                debug.log("startPolling(): GPS provider unavailable: " + e);
            }
            mLocationManager.requestLocationUpdates(
                    PROVIDER_NET, DELAY_MSEC,
                    DISTANCE_METERS, mNetListener);
            isPolling = true;
        }
        } catch (Exception e) {
            
        }
    }

    public void stopPolling() {
        debug.log("stopPolling()");
        try {
        if (isPolling) {
            mLocationManager.removeUpdates(mGpsListener);
            mLocationManager.removeUpdates(mNetListener);
            isPolling = false;
        }
        } catch (Exception e) {
            
        }
    }

    public double getLastLat() {
        return mLastLat;
    }

    public double getLastLng() {
        return mLastLng;
    }

    Utils.Touple2<Double, Double> getLastLatLng() {
        return new Utils.Touple2<Double, Double>(mLastLat, mLastLng);
    }

    public void subscribe(Client client, String key) {
        mSubscribers.put(key, client);
        onSubscribersChanged();
    }

    public void unsubscribe(String key) {
        mSubscribers.remove(key);
        onSubscribersChanged();
    }

    private void onSubscribersChanged() {
        int len = mSubscribers.size();
        if (len > 0) {
            startPolling();
        } else if (len == 0) {
            stopPolling();
        }
    }

    public interface Client {
        void onLocationChanged(double lat, double lng);
    }

    private synchronized void onLocationChanged(Location location) {
        debug.log("onLocationChanged");
        if (isBetterLocation(location, mLastLocation)) {
            mLastLocation = location;
            mLastLat = location.getLatitude();
            mLastLng = location.getLongitude();
            setLastCoordsToDb();
            notifyClients();
        }
    }

    private synchronized void notifyClients() {
        debug.log(String.format("notifyClients(%f, %f)", mLastLat, mLastLng));
        for (Map.Entry<String, Client> e : mSubscribers.entrySet()) {
            e.getValue().onLocationChanged(mLastLat, mLastLng);
        }
    }

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int TEN_SECONDS = 10 * 1000; // ms, that is 10 seconds
    private LocationListener mNetListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            LocationHelper.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationListener mGpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            LocationHelper.this.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Determines whether one Location reading is better than the current
     * Location fix.
     * 
     * @param location The new Location that you want to evaluate.
     * @param currentBestLocation The current Location fix, to which you want to
     *            compare the new one.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location.
            return true;
        }

        if (location == null) {
            return false;
        }

        // Check whether the new location fix is newer or older.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use
        // the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be
            // worse.
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider.
        boolean isFromSameProvider =
                isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private synchronized void setLastCoordsToDb() {
        HashDb hashDb = new HashDb(mContext);
        hashDb.put(
                "lat",
                Double.toString(mLastLat));
        hashDb.put(
                "lng",
                Double.toString(mLastLng));
    }

    private synchronized void getLastCoordsFromDb() {
        HashDb hashDb = new HashDb(mContext);
        String lat = hashDb.get("lat");
        String lng = hashDb.get("lng");
        if (lat != null && lng != null) {
            mLastLat = Double.parseDouble(lat);
            mLastLng = Double.parseDouble(lng);
        }
    }
}
