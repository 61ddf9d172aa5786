package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.config.AppConfig_Styles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Style handling: colours come from the config's styles once set, else from the app's
 * resources, and the derived colours follow from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public class StyleHandlerTest {

    @Test
    public void configStylesReplaceTheResourceColoursUntilCleared() {
        InfinityProApplication app = (InfinityProApplication) RuntimeEnvironment.getApplication();
        StyleHandler styles = new StyleHandler(app);
        int resourceColour = app.getResources().getColor(R.color.AppForeColor);
        if (resourceColour == 0) {
            resourceColour = Color.BLACK;
        }
        assertEquals(Color.CYAN, styles.getTintColour());
        assertEquals(resourceColour, styles.getAppFontColour());

        AppConfig_Styles config = new AppConfig_Styles();
        config.mHeaderFore = 0xFF112233;
        config.mHeaderBg = 0xFFFFFFFF;
        config.mAppForeColor = 0xFF445566;
        styles.setStyles(config);
        assertEquals(0xFF112233, styles.getTintColour());
        assertEquals(0xFF445566, styles.getAppFontColour());
        assertEquals(0xFFEEDDCC, styles.getInvertedTintColour());
        // The status bar is the header colour at 80% of its brightness.
        assertEquals(0xFFCCCCCC, styles.getDarkerColour(styles.getHeaderBackgroundColour()));

        styles.setStyles(null);
        assertEquals(Color.CYAN, styles.getTintColour());
        assertEquals(resourceColour, styles.getAppFontColour());
    }
}
