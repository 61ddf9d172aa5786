package com.sollario.mustachetest.component.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The service that keeps the geofence receiver registered and the location client running.
 */
@RunWith(RobolectricTestRunner.class)
public class MixedGeoReceiverServiceTest {

    @Test
    public void aStartWithoutAStoredKeyReceivesTheGeofenceAction() {
        Robolectric.buildService(MixedGeoReceiverService.class).create().startCommand(0, 1);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(GeofenceUtils.ACTION_RECEIVE_GEOFENCE)));
    }

    @Test
    public void aSecondStartLeavesNoLocationUpdatesRunningAfterTheServiceEnds() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ServiceController<MixedGeoReceiverService> service = Robolectric.buildService(MixedGeoReceiverService.class).create();
        service.startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Shadows.shadowOf(locationManager).getLocationUpdateListeners().size());
        service.destroy();
        assertEquals(0, Shadows.shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
