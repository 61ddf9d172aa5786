package com.sollario.mustachetest.fragment.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Archive;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_ArchiveGrid;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublicationTablet;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Pluto_Phone;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SaturnContainer;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublicationHighlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen of an edition app shows the edition fragment of the configured template.
 */
@RunWith(RobolectricTestRunner.class)
public class Fragment_MixedContent_EditionTest {

    @Test
    public void theTemplatePicksTheEditionScreenForTheDevice() {
        assertEquals(Fragment_MixedEdition_SinglePublication.class, Fragment_MixedContent_Edition.getEditionFragment("luna", true).getClass());
        assertEquals(Fragment_MixedEdition_SinglePublicationHighlight.class, Fragment_MixedContent_Edition.getEditionFragment("Sirius", false).getClass());
        assertEquals(Fragment_MixedEdition_MultiPublication.class, Fragment_MixedContent_Edition.getEditionFragment("Vulcan", true).getClass());
        assertEquals(Fragment_MixedEdition_MultiPublicationTablet.class, Fragment_MixedContent_Edition.getEditionFragment("Vulcan", false).getClass());
        assertEquals(Fragment_MixedEdition_Archive.class, Fragment_MixedContent_Edition.getEditionFragment("Rainbow", true).getClass());
        assertEquals(Fragment_MixedEdition_ArchiveGrid.class, Fragment_MixedContent_Edition.getEditionFragment("Archive_A", false).getClass());
        assertEquals(Fragment_MixedEdition_SaturnContainer.class, Fragment_MixedContent_Edition.getEditionFragment("Saturn", true).getClass());
        assertEquals(Fragment_MixedEdition_Pluto_Phone.class, Fragment_MixedContent_Edition.getEditionFragment("LaLib", true).getClass());
        assertNull(Fragment_MixedContent_Edition.getEditionFragment("Neptune", true));
        assertNull(Fragment_MixedContent_Edition.getEditionFragment(null, true));
    }
}
