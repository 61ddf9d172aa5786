package com.sollario.infinitypro.component.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionInterstitial;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_TemplateGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Template handling: how a section's articles are laid out on pages by the template group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class, qualifiers = "port")
public class TemplateHandlerTest {
    private InfinityProApplication app;
    private TemplateHandler templates;
    private Section front, sport;

    private static Section section(String name, int articles) {
        Section section = new Section();
        section.name = name;
        section.Articles = new ArrayList<>();
        for (int i = 0; i < articles; i++) {
            Article article = new Article();
            article.uniqueId = name + i;
            section.Articles.add(article);
        }
        return section;
    }

    @Before
    public void setUp() {
        app = (InfinityProApplication) RuntimeEnvironment.getApplication();
        front = section("Home", 7);
        sport = section("Sport", 3);
        app.mSectionsHandler = new SectionsHandler(app);
        app.mSectionsHandler.mAvailableSections = new ArrayList<>();
        app.mSectionsHandler.mAvailableSections.add(front);
        app.mSectionsHandler.mAvailableSections.add(sport);

        templates = new TemplateHandler(app);
        templates.mTemplate = new AppConfig_TemplateGroup();
        templates.mTemplate.mFrontPage = "Editorial_Front_A";
        templates.mTemplate.mSectionFront = "Editorial_SectionFront_A";
        templates.mTemplate.mStandard = "Editorial_Standard_A";
        templates.mTemplate.mSectionFrontCount = 4;
    }

    @Test
    public void phonesGetOnePageWithEveryArticle() {
        app.isPhone = true;

        ArrayList<SectionPage> pages = templates.getSectionPages(front);
        assertEquals(1, pages.size());
        assertEquals(7, pages.get(0).articles.size());
        assertEquals("Editorial_Front_A", pages.get(0).template);

        pages = templates.getSectionPages(sport);
        assertEquals("Editorial_SectionFront_A", pages.get(0).template);
        assertEquals("Sport", pages.get(0).name);

        assertNull(templates.getSectionPages(section("Empty", 0)));
    }

    @Test
    public void editorialTabletsOpenWithAFrontThenAPagePerArticle() {
        app.isPhone = false;

        // The first section opens with 5 articles in portrait.
        ArrayList<SectionPage> pages = templates.getSectionPages(front);
        assertEquals(1 + 7, pages.size());
        assertEquals(5, pages.get(0).articles.size());
        assertEquals("Editorial_Front_A", pages.get(0).template);
        assertEquals("Home0", pages.get(1).articles.get(0).uniqueId);
        assertEquals("Editorial_Standard_A", pages.get(7).template);

        // Other sections open with their first article alone.
        pages = templates.getSectionPages(sport);
        assertEquals(1 + 3, pages.size());
        assertEquals(1, pages.get(0).articles.size());
        assertEquals("Editorial_SectionFront_A", pages.get(0).template);

        // A template that is not editorial keeps the whole section on one page.
        templates.mTemplate.mStandard = "Mag_Standard_A";
        assertEquals(1, templates.getSectionPages(sport).size());
    }

    @Test
    public void aSectionInterstitialKeepsItsPageNameThroughAParcel() {
        // As the paginated sections build it between pages.
        SectionInterstitial interstitial = new SectionInterstitial();
        interstitial.name = "Advert";
        interstitial.mInterstitial = new AppConfig_Advert();
        interstitial.mInterstitial.mFreq = 3;

        Parcel parcel = Parcel.obtain();
        interstitial.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SectionInterstitial restored = SectionInterstitial.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Advert", restored.name);
        assertEquals(3, restored.mInterstitial.mFreq);
    }
}
