/*
 * Delivers device location fixes to a single TrackerCallback. It prefers the Google Play services
 * fused provider and falls back to the platform LocationManager. When Play services is available,
 * startTracking builds and connects a GoogleApiClient, and onConnected reports the last fused fix
 * and then asks for periodic fused updates. A connection failure, or a connected client with no
 * last fix, goes through onConnectionFailed, which drops the client and reruns requestLocation
 * without Play services so GPS or network updates are registered instead. Both sources end in the
 * listener, and stopTracking clears the listener before it unregisters both sources.
 */
package app.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationTracker implements LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private TrackerCallback listener;
    private GoogleApiClient apiClient;
    private FusedLocationProviderApi fusedLocationApi;
    private LocationManager locationManager;
    /**
     * Interval in milliseconds for the fused request, 5000 by default. fastestInterval is kept at
     * half of it, 2500 by default. Platform updates use neither value.
     */
    private long updateInterval = 5 * 1000;
    private long fastestInterval;

    @SuppressWarnings("WeakerAccess")
    public LocationTracker(Context context) {
        this.context = context;
        fastestInterval = updateInterval / 2;
    }

    /**
     * The chained constructor has already set fastestInterval from the default, so it is computed
     * again here: an interval of 8000 gives a fastest interval of 4000.
     */
    @SuppressWarnings("WeakerAccess")
    public LocationTracker(Context context, long updateInterval) {
        this(context);
        this.updateInterval = updateInterval;
        fastestInterval = updateInterval / 2;
    }

    /**
     * Picks the fused or the platform path. When tryGmsServices is false or Play services is
     * missing, the platform LocationManager is fetched. With Play services the manager stays null
     * on a first call, so only the fused client runs. A manager obtained earlier, for example by
     * stopTracking, also gets platform updates registered below.
     */
    private void requestLocation(boolean tryGmsServices) {

        int gPlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (tryGmsServices && gPlayServicesStatus == ConnectionResult.SUCCESS) {

            if (fusedLocationApi == null) fusedLocationApi = LocationServices.FusedLocationApi;
            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            if (apiClient != null) apiClient.connect();
        } else if (locationManager == null) {

            locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }

        // Fine permission prefers GPS over network, and coarse permission allows only the network
        // provider. If permission is granted but no usable provider is enabled, nothing is
        // registered and no callback is made.
        if (locationManager != null) {

            boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (hasFineLocationPermission) {

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    // A minimum time and distance of 0 ask for every update the provider produces.
                    // The last known fix is pushed at once; it may be null, and onLocationChanged
                    // drops nulls.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            } else if (hasCoarseLocationPermission) {

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    onLocationChanged(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                }
            } else {

                if (listener != null) listener.locationPermissionNotGranted();
            }
        }
    }

    @SuppressWarnings("unused")
    public void startTracking() {
        requestLocation(true);
    }

    /**
     * The listener is cleared first, so no callback reaches the caller during teardown. The
     * manager is fetched if needed so that removeUpdates can always be called. apiClient is
     * disconnected but kept, so a later startTracking reconnects the same client.
     */
    @SuppressWarnings("unused")
    public void stopTracking() {

        if (locationManager == null) {

            locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        setListener(null);
        locationManager.removeUpdates(this);
        // Fused updates are removed only when the client is still connected.
        if (apiClient != null && fusedLocationApi != null && apiClient.isConnected()) {

            fusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        if (apiClient != null) apiClient.disconnect();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {

        if (apiClient != null && fusedLocationApi != null) {

            // A null last fix is handled like a failed connection, so the platform path takes over
            // instead of waiting for a first fused update.
            Location location = fusedLocationApi.getLastLocation(apiClient);
            if (location != null) {

                if (listener != null) listener.locationChanged(location);
                // High-accuracy request using updateInterval and fastestInterval, both in
                // milliseconds.
                LocationRequest request = new LocationRequest();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                request.setInterval(updateInterval);
                request.setFastestInterval(fastestInterval);
                fusedLocationApi.requestLocationUpdates(apiClient, request, this);
            } else {

                onConnectionFailed(null);
            }
        } else {

            onConnectionFailed(null);
        }
    }

    /**
     * Also called directly with null from onConnected; the argument is never read. Clearing
     * apiClient and fusedLocationApi makes a later startTracking build a fresh client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (apiClient != null) apiClient.disconnect();
        apiClient = null;
        fusedLocationApi = null;
        requestLocation(false);
    }

    /**
     * Shared by both sources and by the last-known fixes. Null locations are ignored, and so is
     * any update while no listener is set.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (listener != null && location != null) {

            listener.locationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    public TrackerCallback getListener() {
        return listener;
    }

    public void setListener(TrackerCallback listener) {
        this.listener = listener;
    }
}
