/*
 * Shows recently updated articles one per page in a ViewPager with a circle page indicator.
 * onActivityCreated takes the updated sections from the application's sections handler and
 * flattens their articles into one list in section order. It feeds that list to Adapter_WhatsNew,
 * whose items call back into the application on tap. When there is no updated content, the pager
 * gets no adapter and the indicator is left unattached.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_WhatsNew;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class Fragment_Sections_WhatsNew extends Fragment_Basic {
    protected Adapter_WhatsNew mAdapter;
    protected ViewPager mArticlePager;
    protected CirclePageIndicator mPageIndicator;
    protected ArrayList<Section> mUpdatedContent;
    protected View.OnClickListener mArticleClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.whatsNew_pageIndicator);
            mArticlePager = (ViewPager) view.findViewById(R.id.whatsNew_viewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Holds the handler's own list reference; only the flattened article list below is
            // new.
            this.mUpdatedContent = application.mSectionsHandler.mUpdatedContent;
            // An empty or missing list skips the whole setup.
            if ((mUpdatedContent != null) && (mUpdatedContent.size() > 0)) {
                ArrayList<Article> mUpdatedArticles = new ArrayList<Article>();
                for (Section section : mUpdatedContent) {
                    // Articles keep section order, for example sections with 2 and 3 articles give
                    // one list of 5, the first section's first.
                    mUpdatedArticles.addAll(section.Articles);
                }

                mArticleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Object tag = v.getTag();
                            if (tag instanceof Article) {
                                // The view's context is passed so the application can open the
                                // article from wherever the page is shown.
                                application.loadWhatsNewArticle(v.getContext(), (Article) tag);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                // Built with the child fragment manager so anything it creates belongs to this
                // fragment.
                mAdapter = new Adapter_WhatsNew(getChildFragmentManager(), mUpdatedArticles);
                mAdapter.mArticleClickListener = mArticleClickListener;
                mArticlePager.setAdapter(mAdapter);
                // The indicator's fill takes the style handler's tint colour, and it is attached
                // only after the pager has its adapter.
                mPageIndicator.setFillColor(application.mStyleHandler.getTintColour());
                mPageIndicator.setViewPager(mArticlePager);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sections_whatsnew;
    }
}
