package com.sollario.mustachetest.component.push;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
}
