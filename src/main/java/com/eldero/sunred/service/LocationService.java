/*
 * Keeps the device's latest location in shared preferences and, once a login token is stored,
 * reports each fix to the server. On creation it checks location permission, seeds the stored
 * coordinates from the last known fix, and registers a listener for further updates; onDestroy
 * unregisters that listener. The stored lat and lng keys are the values MainPresenter sends with
 * its recommendation requests. Server replies are ignored.
 */
package com.eldero.sunred.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.eldero.sunred.beans.KeyBean;
import com.eldero.sunred.utils.OkUtil;
import com.eldero.sunred.utils.SharedpUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service {

    private LocationManager locationManager;
    private LocationListener locationListener;

    public LocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; it returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Both fields may be null if initLocation returned early or threw, so the removal is
        // guarded.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    public void initLocation() {
        // Without either location permission, the service sets nothing up, and it does not request
        // a permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Fine permission selects GPS; with only coarse permission, the network provider is
            // used.
            String provider = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ?
                    LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Location location = locationManager.getLastKnownLocation(provider);
            // When GPS has no cached fix, the network provider is tried instead and is also the
            // one registered for updates below. A network provider with no fix is left as it is.
            if (location == null && provider == LocationManager.GPS_PROVIDER) {
                provider = provider == LocationManager.GPS_PROVIDER ? LocationManager.NETWORK_PROVIDER :
                        LocationManager.GPS_PROVIDER;
                location = locationManager.getLastKnownLocation(provider);
            }
            if (location != null) {
                saveLocation(location);
            }
            // Updates are requested with a minimum interval of 10000 ms and a minimum distance of
            // 100 m. The listener is kept in the field so onDestroy can remove it.
            locationManager.requestLocationUpdates(provider, 10000, 100, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        saveLocation(location);
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void saveLocation(Location location) {
        SharedpUtil.putString(KeyBean.lat, location.getLatitude() + "");
        SharedpUtil.putString(KeyBean.lng, location.getLongitude() + "");
        // Coordinates are always stored locally, but the upload happens only when a non-empty
        // token is stored. The doubles are sent in their default string form.
        if (TextUtils.isEmpty(SharedpUtil.getString(KeyBean.token, ""))) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lat", location.getLatitude() + "");
        params.put("lng", location.getLongitude() + "");
        // The result is not read; both callbacks are empty.
        OkUtil.postAsyn("https://api.app.example/api/user/profile/upd_location", params, new OkUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String result, int code, String message, String ret, JSONObject data, JSONArray array) {

            }
        });
    }
}
