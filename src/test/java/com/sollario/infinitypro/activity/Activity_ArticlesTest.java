package com.sollario.infinitypro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.helper.BookmarkHandler;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.ArticleInterstitial;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Advert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Opening an article: the article screen pages through the list the article was picked from,
 * starting at that article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InfinityProApplication.class)
public class Activity_ArticlesTest {
    private InfinityProApplication app;
    private Section news;

    private static Article article(String id, String section) {
        Article article = new Article();
        article.uniqueId = id;
        article.Headline = "Headline " + id;
        article.Section = section;
        return article;
    }

    @Before
    public void setUp() {
        app = (InfinityProApplication) RuntimeEnvironment.getApplication();
        news = new Section();
        news.name = "News";
        news.Articles = new ArrayList<>();
        for (String id : new String[]{"n1", "n2", "n3"}) {
            news.Articles.add(article(id, "News"));
        }
        app.mSectionsHandler = new SectionsHandler(app);
        app.mSectionsHandler.mSections = new ArrayList<>();
        app.mSectionsHandler.mSections.add(news);
    }

    @Test
    public void openingAnArticlePagesThroughItsSectionFromThatArticle() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        app.loadArticle(from, news.Articles.get(1));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Activity_Articles.class.getName(), intent.getComponent().getClassName());

        ActivityController<Activity_Articles> controller = Robolectric.buildActivity(Activity_Articles.class, intent);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        Activity_Articles screen = controller.setup().get();

        assertEquals(3, screen.mViewPager.getAdapter().getCount());
        assertEquals(1, screen.mViewPager.getCurrentItem());
    }

    @Test
    public void theListDependsOnWhereTheArticleWasPicked() {
        Article picked = news.Articles.get(2);
        assertEquals(3, Activity_Articles.getArticles(app, picked, false, false, false).size());
        // A search result is shown alone.
        assertEquals(1, Activity_Articles.getArticles(app, picked, false, false, true).size());

        app.mBookmarkHandler = new BookmarkHandler(app);
        app.mBookmarkHandler.mBookmarked = new ArrayList<>();
        app.mBookmarkHandler.mBookmarked.add(article("s1", "Sport"));
        app.mBookmarkHandler.mBookmarked.add(article("n3", "News"));
        ArrayList<Article> saved = Activity_Articles.getArticles(app, picked, true, false, false);
        assertEquals(2, saved.size());
        assertEquals(1, Activity_Articles.indexOf(saved, picked));

        // An article that no list holds is shown alone.
        Article elsewhere = article("x9", "Travel");
        ArrayList<Article> alone = Activity_Articles.getArticles(app, elsewhere, false, false, false);
        assertEquals(1, alone.size());
        assertSame(elsewhere, alone.get(0));
    }

    @Test
    public void theInterstitialFollowsEveryFrequencyArticlesButNeverTheLast() {
        AppConfig_Advert interstitial = new AppConfig_Advert();
        interstitial.mFreq = 2;
        ArrayList<Article> articles = new ArrayList<>(news.Articles);
        articles.add(article("n4", "News"));

        ArrayList<Article> paged = Activity_Articles.addInterstitials(articles, interstitial);
        assertEquals(5, paged.size());
        assertTrue(paged.get(2) instanceof ArticleInterstitial);
        assertSame(interstitial, ((ArticleInterstitial) paged.get(2)).mInterstitial);
        assertEquals("n4", paged.get(4).uniqueId);

        interstitial.mFreq = 0;
        assertSame(articles, Activity_Articles.addInterstitials(articles, interstitial));
    }
}
