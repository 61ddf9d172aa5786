package com.sollario.mustachetest.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The localized.json of the config zip: phrases translated by locale, with the phrase itself as
 * the fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationsHelperTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void aPhraseIsTranslatedByLocaleThenLanguageElseLeftAsItIs() throws Exception {
        File file = mFolder.newFile("localized.json");
        FileOutputStream out = new FileOutputStream(file);
        // The key " Home " has spaces and mixed case, and the lookups below still match it, so
        // keys are compared trimmed and without regard to case.
        out.write("{\"translations\":{\" Home \":{\"fr\":\"Accueil\",\"fr-ca\":\"Page d'accueil\"},\"Search\":{\"de\":\"Suche\"}}}".getBytes("UTF-8"));
        out.close();

        TranslationsHelper helper = new TranslationsHelper((MustacheApplication) RuntimeEnvironment.getApplication());
        final boolean[] loaded = new boolean[1];
        helper.loadTranslationsFile(file.getAbsolutePath(), new Listeners.Listener_TranslationsLoaded() {
            @Override
            public void translationsLoaded() {
                loaded[0] = true;
            }
        });

        // This is checked without waiting, so the callback has run by the time
        // loadTranslationsFile returns.
        assertTrue(loaded[0]);
        // An exact locale entry wins over its language. "fr-fr" has no entry of its own and falls
        // back to "fr", and "de-at" falls back to "de".
        assertEquals("Page d'accueil", helper.getTranslation("HOME", "fr-ca"));
        assertEquals("Accueil", helper.getTranslation("home", "fr-fr"));
        // A phrase with no entry for the language comes back as it was passed in.
        assertEquals("Home", helper.getTranslation("Home", "en-gb"));
        assertEquals("Suche", helper.getTranslation("search", "de-at"));
        assertEquals("Weather", helper.getTranslation("Weather", "fr"));
    }

    @Test
    public void aMissingFileKeepsThePhrasesAndStillReportsLoaded() {
        TranslationsHelper helper = new TranslationsHelper((MustacheApplication) RuntimeEnvironment.getApplication());
        final boolean[] loaded = new boolean[1];
        // A missing file still reports loaded, so a listener waiting on translations is never left
        // hanging.
        helper.loadTranslationsFile(new File(mFolder.getRoot(), "none.json").getAbsolutePath(), new Listeners.Listener_TranslationsLoaded() {
            @Override
            public void translationsLoaded() {
                loaded[0] = true;
            }
        });

        assertTrue(loaded[0]);
        assertEquals("Home", helper.getTranslation("Home", "fr"));
    }
}
