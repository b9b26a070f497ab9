/*
 * Checks under Robolectric that a location from the platform's GPS provider reaches the tracker's
 * callback when Google Play services are absent. The test grants fine-location permission and
 * registers a listener that collects each delivered location. It then starts tracking, injects one
 * location through the shadow LocationManager and drains the main looper before asserting on what
 * the listener collected.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void gpsFixReachesTheCallbackWithoutPlayServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the tracker is built and started, so the permission is already in place
        // when tracking begins.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> fixes = new ArrayList<>();
        LocationTracker tracker = new LocationTracker(app);
        tracker.setListener(new TrackerCallback() {
            @Override public void locationChanged(Location location) { fixes.add(location); }
            @Override public void locationPermissionNotGranted() { }
        });
        tracker.startTracking();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.4);
        fix.setLongitude(17.9);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Draining the main looper runs any delivery posted there, so the list holds the location
        // before the assertions read it.
        ShadowLooper.idleMainLooper();

        // Exactly one delivery is expected; the coordinates are doubles, hence the 1e-9 tolerance.
        assertEquals(1, fixes.size());
        assertEquals(59.4, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(17.9, fixes.get(0).getLongitude(), 1e-9);
    }
}
