package com.sollario.mustachetest.component.download.feed.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.sollario.mustachetest.object.AppConfig_Root;
import com.sollario.mustachetest.object.config.AppConfig_Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app.json of the config zip, as ConfigHelper hands it to Parser_Config.
 */
@RunWith(RobolectricTestRunner.class)
public class Parser_ConfigTest {

    /**
     * In Sport, the first plan has an empty DesignID. Empty has nothing but an empty plan.
     * ArticleInterstitial is one plan object, not a named list. Broken is one plan with no design.
     */
    static final String CONFIG = "{"
            + "\"Flatplan\":{"
            + "  \"Sections\":{\"Default\":[{\"DesignID\":\"SectionDesign\"}],\"Sport\":[{\"DesignID\":\"\"},{\"DesignID\":\"SportDesign\"}],\"Empty\":[{\"DesignID\":\"\"}]},"
            + "  \"ArticleInterstitial\":{\"DesignID\":\"AdDesign\",\"Frequency\":\"3\"},"
            + "  \"Broken\":{\"DesignID\":\"\"}},"
            + "\"Templates\":{\"phone\":\"Luna\",\"tablet\":\"Vulcan\"},"
            + "\"Colors\":{\"App\":{\"backgroundColor\":\"#ff0000\",\"foreColor\":\"#00f\"},\"Splash\":{}},"
            + "\"Reader\":{\"Zones\":["
            + "  {\"Guid\":\"Z1\",\"Name\":\"North\",\"Publications\":[{\"Guid\":\"P1\",\"Name\":\"North Daily\"},{\"Guid\":\"\",\"Name\":\"no guid\"}],"
            + "   \"Supps\":[{\"Guid\":\"S1\",\"Name\":\"North Extra\"}]},"
            + "  {\"Name\":\"nameless guid\"}]}"
            + "}";

    @Test
    public void flatplansColoursTemplatesAndZonesAreRead() {
        AppConfig_Root root = Parser_Config.parseAppConfig(CONFIG);

        // Named lists keep only the plans with a design; a plan given directly is the "Default".
        assertEquals("SectionDesign", root.mFlatplans.get("Sections").get("Default").get(0).mDesignId);
        assertEquals(1, root.mFlatplans.get("Sections").get("Sport").size());
        assertEquals("SportDesign", root.mFlatplans.get("Sections").get("Sport").get(0).mDesignId);
        assertFalse(root.mFlatplans.get("Sections").containsKey("Empty"));
        // Frequency is kept as the string from the feed, not as a number.
        assertEquals("3", root.mFlatplans.get("ArticleInterstitial").get("Default").get(0).mFrequency);
        assertFalse(root.mFlatplans.containsKey("Broken"));

        assertEquals("Luna", root.mTemplates.mPhone);
        assertEquals("Vulcan", root.mTemplates.mTablet);

        // Colours are one scheme per name.
        assertEquals(Color.RED, root.mColourScheme.get("App").mBackgroundColour);
        assertEquals(Color.BLUE, root.mColourScheme.get("App").mForegroundColour);
        // An empty colour object still gives a scheme under its name.
        assertTrue(root.mColourScheme.containsKey("Splash"));

        // A zone stands for its first valid publication; a zone without a guid is dropped.
        assertEquals(1, root.mReader.mZones.size());
        // The zones in ZoneHelperTest have no zone Guid but are kept. What drops the second zone
        // here is that it has no publications.
        AppConfig_Zone zone = root.mReader.mZones.get(0);
        assertEquals("P1", zone.mPublicationGuid);
        assertEquals("North Daily", zone.mPublicationName);
        assertEquals(1, zone.mPublications.size());
        assertEquals("S1", zone.mSupplements.get(0).mPublicationGuid);
        assertEquals(2, zone.mAllPublcations.size());
    }

    @Test
    public void aFeedThatIsNotJsonGivesNoConfig() {
        // Input that is not JSON, including an empty string, gives null instead of throwing.
        assertNull(Parser_Config.parseAppConfig("<html>not found</html>"));
        assertNull(Parser_Config.parseAppConfig(""));
    }
}
