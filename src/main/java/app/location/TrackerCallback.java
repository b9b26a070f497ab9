/*
 * Callback contract through which LocationTracker reports new fixes and missing location
 * permission.
 */
package app.location;

import android.location.Location;

@SuppressWarnings("unused")
public interface TrackerCallback {
    void locationChanged(Location location);
    void locationPermissionNotGranted();
}
