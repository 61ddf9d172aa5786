package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.config.AppConfig_Styles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Style handling: the derived colours follow from the config's styles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public class StyleHandlerTest {

    @Test
    public void theDerivedColoursFollowTheConfigStyles() {
        StyleHandler styles = new StyleHandler((InfinityProApplication) RuntimeEnvironment.getApplication());
        AppConfig_Styles config = new AppConfig_Styles();
        // The inverted tint flips each RGB channel of the header foreground and keeps alpha. 0x11
        // becomes 0xEE, 0x22 becomes 0xDD and 0x33 becomes 0xCC.
        config.mHeaderFore = 0xFF112233;
        // On white, 255 × 0.8 = 204 = 0xCC per channel.
        config.mHeaderBg = 0xFFFFFFFF;
        styles.setStyles(config);
        assertEquals(0xFFEEDDCC, styles.getInvertedTintColour());
        // The status bar is the header colour at 80% of its brightness.
        assertEquals(0xFFCCCCCC, styles.getDarkerColour(styles.getHeaderBackgroundColour()));
    }
}
