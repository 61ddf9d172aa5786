package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.download.feed.parser.Parser_Config;
import com.sollario.mustachetest.component.tracking.atinternet.ATInternetTracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;

/**
 * The zone (region) choice: which publication the app opens and which supplements it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneHelperTest {

    MustacheApplication mApplication;
    ZoneHelper mZoneHelper;

    @Before
    public void setUp() {
        mApplication = (MustacheApplication) RuntimeEnvironment.getApplication();
        mApplication.mAppConfigRoot = Parser_Config.parseAppConfig("{\"Reader\":{\"Zones\":["
                + "{\"Publications\":[{\"Guid\":\"P1\",\"Name\":\"North Daily\"}]},"
                + "{\"Publications\":[{\"Guid\":\"P2\",\"Name\":\"South Daily\"}],\"Supps\":[{\"Guid\":\"S2\",\"Name\":\"South Extra\"}]}]}}");
        mZoneHelper = new ZoneHelper(mApplication);
    }

    @Test
    public void theFirstZoneStandsUntilOneIsChosenAndTheChoiceIsKept() {
        assertTrue(mZoneHelper.hasZones());
        assertEquals(2, mZoneHelper.getZoneCount());
        assertFalse(mZoneHelper.hasSelectedDefaultZone());
        assertEquals("P1", mZoneHelper.getSelectedZone().mPublicationGuid);

        mZoneHelper.saveSelectedZone(mZoneHelper.getZone(1));

        assertTrue(mZoneHelper.hasSelectedDefaultZone());
        assertEquals("P2", mZoneHelper.getSelectedZone().mPublicationGuid);
        assertEquals("S2", mZoneHelper.getSelectedZone().mSupplements.get(0).mPublicationGuid);
        // A new helper reads the same stored choice.
        assertEquals("P2", new ZoneHelper(mApplication).getSelectedZone().mPublicationGuid);
    }

    @Test
    public void withoutZonesThereIsNoSelection() {
        mApplication.mAppConfigRoot = Parser_Config.parseAppConfig("{\"Reader\":{}}");

        assertFalse(mZoneHelper.hasZones());
        assertEquals(0, mZoneHelper.getZoneCount());
        assertNull(mZoneHelper.getSelectedZone());
        assertNull(mZoneHelper.getZone(5));
    }

    @Test
    public void trackingIsReportedReadyOnceWhenAlteTraLoadsBeforeATInternet() throws Exception {
        mApplication.mUsesGAnalytics = false;
        mApplication.mUsesComScore = false;
        mApplication.mUsesSpring = false;
        mApplication.mUsesTealium = false;
        mApplication.mUsesFacebook = false;
        mApplication.mUsesNetMetrix = false;
        mApplication.mUsesAlteTra = true;
        mApplication.mUsesATInternet = true;
        HashMap<String, String> configs = new HashMap<>();
        configs.put("AlteTra", "site1");
        final int[] ready = {0};

        // AT Internet's config is asked of a server that takes the request and has not answered yet.
        try (ServerSocket server = new ServerSocket(0)) {
            configs.put("ATInternet", "http://127.0.0.1:" + server.getLocalPort() + "/analytics/atinternet.json");
            MixedTrackingHelper helper = new MixedTrackingHelper(mApplication, configs, () -> ready[0]++);
            assertEquals(0, ready[0]);

            ((ATInternetTracking) helper.mTrackingSystems.get(1)).getDownloadListener().downloadFailed();
            assertEquals(1, ready[0]);
        }
    }
}
