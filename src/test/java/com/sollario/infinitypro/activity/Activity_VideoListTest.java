package com.sollario.infinitypro.activity;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sollario.infinitypro.component.helper.DataHandler;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The video list of an article, opened as the article screen opens it: the article handed over by its key in
 * DataHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Activity_VideoListTest {

    @Test
    public void aRecreatedListStillHasItsArticle() {
        Article article = new Article();
        article.uniqueId = "a1";
        article.Section = "Food";
        article.videos = new ArrayList<>();
        article.videos.add(new Multimedia());
        article.videos.add(new Multimedia());
        DataHandler.getInstance().save("a1Food", article);
        Bundle extras = new Bundle();
        extras.putString("selectedArticle", "a1Food");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoList.class).putExtra("selectedArticle", extras);

        ActivityController<Activity_VideoList> controller = Robolectric.buildActivity(Activity_VideoList.class, intent).setup();
        assertSame(article, controller.get().mArticle);
        // The screen turns: Android recreates the activity from the same intent.
        controller.recreate();
        assertSame(article, controller.get().mArticle);
    }
}
