/*
 * Shows one article at a time and lets the user follow related articles, keeping the earlier ones
 * on a stack. Each new intent pushes the current article onto relatedArticles and loads the
 * article the intent carries. Back and close both pop the stack and redisplay the previous
 * article; only an empty stack falls through to the normal back behaviour. The article list holds
 * just the selected article unless its section has articles, in which case counting and indexing
 * defer to the parent.
 */
package com.sollario.mustachetest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.object.Article;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class Activity_Mixed_RelatedArticle extends Activity_Mixed_Articles {
    protected boolean mAlreadyRunning = false;
    /**
     * Previously shown articles with the most recent on top; the stack is created on the first new
     * intent.
     */
    protected ArrayDeque<Article> relatedArticles;

    @Override
    protected void populateArticles() {
        try {
            mArticles = new ArrayList<Object>();
            // A one-element list, so without a section the count is 1 and the index is 1.
            mArticles.add(mSelectedArticle);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getHeaderTitle() {
        // The title falls back from MainSection to Section, then to an empty string.
        if(mSelectedArticle != null) {
            if (!TextUtils.isEmpty(mSelectedArticle.MainSection)) {
                return mSelectedArticle.MainSection;
            } else if (!TextUtils.isEmpty(mSelectedArticle.Section)) {
                return mSelectedArticle.Section;
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mArticleProgressContainer != null) {
            mArticleProgressContainer.setVisibility(View.GONE);
        }

        loadSelectedArticle();
    }

    protected void updateSelectedArticle() {
        try {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // The "article" extra may be an Article or a String. For a String, the article is
                // taken from the application's deep-link field rather than from the extra. Any
                // other type, or no extras at all, keeps the current selection.
                Object returnedValue = extras.get("article");

                if (returnedValue instanceof Article) {
                    mSelectedArticle = (Article) returnedValue;
                } else if (returnedValue instanceof String) {
                    mSelectedArticle = mApplication.mDeepLinkArticle;
                }
            }

            // Runs even when the intent carries no extras.
            getArticleSection();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getArticleCount() {
        // Defers to the parent only when the section has at least one article.
        if(mSelectedSection != null && mSelectedSection.Articles != null && mSelectedSection.Articles.size() > 0) {
            return super.getArticleCount();
        }
        else {
            return mArticles.size();
        }
    }

    @Override
    protected int getSelectedArticleIndex() {
        if(mSelectedSection != null && mSelectedSection.Articles != null && mSelectedSection.Articles.size() > 0) {
            return super.getSelectedArticleIndex();
        }
        else {
            // Position is 1-based: the selected article at index 0 gives 1, and an article not in
            // the list gives -1 + 1 = 0.
            return mArticles.indexOf(mSelectedArticle) + 1;
        }
    }

    @Override
    protected void reloadFromLogin() {
        try {
            super.reloadFromLogin();
            mAlreadyRunning = false;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected TextView findText(View view) {
        try {
            // Only direct children are searched, and the first TextView found is returned. A
            // nested TextView is not found, and a view with none gives null.
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int childCount = group.getChildCount();

                if(childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childView = group.getChildAt(i);

                        if (childView instanceof TextView) {
                            TextView text = (TextView)childView;
                            return text;
                        }
                    }
                }
            } else if (view instanceof TextView) {
                TextView text = (TextView)view;
                return text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // Back uses the same stack logic as the close button.
        handleBackPress();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes updateSelectedArticle read the new extras rather than the launching
        // intent's.
        setIntent(intent);

        try {
            if (relatedArticles == null) {
                relatedArticles = new ArrayDeque<Article>();
            }

            // The current article is pushed unless the top entry has the same headline, ignoring
            // case, so reopening the same article does not stack duplicates.
            if(relatedArticles.size() == 0 || !(relatedArticles.peek().Headline.equalsIgnoreCase(mSelectedArticle.Headline))) {
                relatedArticles.push(mSelectedArticle);
            }

            loadSelectedArticle();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadSelectedArticle() {
        try {
            updateSelectedArticle();//set latest article
            loadContent();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected View.OnClickListener getCloseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        };
    }

    protected void handleBackPress() {
        try {
            if (relatedArticles == null || relatedArticles.size() < 1) {
                super.onBackPressed();
            } else {
                // The previous article is restored and its content reloaded directly, without
                // rereading the intent.
                mSelectedArticle = relatedArticles.pop();
                loadContent();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
