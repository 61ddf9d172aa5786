/*
 * Supplies the ViewPager pages for an ordered list of sections, choosing a fragment class for each
 * position from the section type, the device kind and the configured template names. getItem
 * builds a new fragment each time it is called. Interstitial sections get an ad fragment. On
 * phones the group's standard template picks one of four table or card fragments, and on tablets
 * the section's own template prefix picks a magazine, editorial, news or panel page, with position
 * 0 treated as a front page. The chosen fragment is then given the listeners, articles and
 * dimensions held in this adapter's public fields, which the caller must fill before the pager
 * asks for pages. registeredFragments tracks the live fragments so cancelSectionLoading can reach
 * them.
 */
package com.sollario.infinitypro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.component.HidingScrollListener;
import com.sollario.infinitypro.fragment.Fragment_Interstitial;
import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.fragment.content.section.phone.card.Fragment_Section_Card;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table_Card;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table_Descriptions;
import com.sollario.infinitypro.fragment.content.section.tablet.editorial.Fragment_Editorial_FrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.editorial.Fragment_Editorial_SectionFrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.editorial.Fragment_Editorial_StandardPage;
import com.sollario.infinitypro.fragment.content.section.tablet.magazine.Fragment_Magazine_FrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.magazine.Fragment_Magazine_SectionFrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.magazine.Fragment_Magazine_StandardPage;
import com.sollario.infinitypro.fragment.content.section.tablet.news.Fragment_News_FrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.news.Fragment_News_SectionFrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.news.Fragment_News_StandardPage;
import com.sollario.infinitypro.fragment.content.section.tablet.panel.Fragment_Panel_FrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.panel.Fragment_Panel_SectionFrontPage;
import com.sollario.infinitypro.fragment.content.section.tablet.panel.Fragment_Panel_StandardPage;
import com.sollario.infinitypro.object.SectionInterstitial;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Template;

import java.util.ArrayList;

public class Adapter_Sections_Paginated extends FragmentStatePagerAdapter {
    //Config Elements
    public AppConfig_Template mTemplatesConfig;
    /**
     * Used only for the page at position 0 when that page is a Fragment_Section_Table, where it
     * also switches on parallax.
     */
    public AppConfig_Advert mCoverWrap;
    public int mOrientation;
    /**
     * Keyed by pager position. getItem and instantiateItem add an entry and destroyItem removes
     * it, so only fragments the pager currently holds are listed.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    /**
     * Passed only to editorial standard pages on tablets.
     */
    public String mArticleCss;

    /**
     * Its order defines the pager positions; getItem, getPageTitle and getCount all index into it
     * directly.
     */
    public ArrayList<SectionPage> mSections;

    //Listeners
    public View.OnClickListener mArticleClickListener;
    /**
     * Handed only to fragments that are Fragment_Section_Table instances.
     */
    public HidingScrollListener mScrollListener;

    //Dimensions
    public int mTabHeight;
    /**
     * Fragment_Section pages receive the sum of both heights, for example 48 and 56 give 104,
     * while editorial standard pages receive mTabHeight alone.
     */
    public int mActionBarHeight;

    /**
     * Being a FragmentStatePagerAdapter, it destroys off-screen fragments and keeps only their
     * saved state, so getItem can be called again for the same position.
     */
    public Adapter_Sections_Paginated(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Once the class is chosen, Fragment_Section pages get the article click listener, the
        // section's articles, the position as their page number and the combined bar height.
        // Editorial standard pages instead get only the section's first article, the tab height
        // and the listener.
        Fragment fragment = null;
        try {
            // A null mSections or an out-of-range position throws here; the catch below turns that
            // into a null page.
            SectionPage section = mSections.get(position);

            //Check Section Templates
            if(section instanceof SectionInterstitial){
                //Interstitial Ad
                fragment = new Fragment_Interstitial();
                ((Fragment_Interstitial)fragment).mInterstitialAd = ((SectionInterstitial)section).mInterstitial;
            }else {
                // Without a template config, every non-ad page uses the plain
                // Fragment_Section_Table.
                if (mTemplatesConfig != null) {
                    // When isPhone is false, the tablet branch matches the section's own template
                    // by a case-sensitive prefix. Within each family, position 0 or the family's
                    // front template gives the front page, a named section-front template gives
                    // the section front page, and anything else gives the standard page. An
                    // unknown prefix falls back to the panel standard page. For example,
                    // "News_LongContent_A" gives the news section front page at position 3 but the
                    // news front page at position 0.
                    if (mTemplatesConfig.isPhone) {
                        //Standard Table or Tile rendering
                        if (mTemplatesConfig.mGroup != null && !TextUtils.isEmpty(mTemplatesConfig.mGroup.mStandard)) {
                            // On phones the group's standard template decides for all pages alike
                            // and is compared ignoring case. For example, "panel_section_a" yields
                            // the descriptions table, an unmatched name gives the card fragment,
                            // and a missing or empty name gives the plain table.
                            if (mTemplatesConfig.mGroup.mStandard.equalsIgnoreCase("Mag_Content_B")) {
                                fragment = new Fragment_Section_Table();
                            } else if (mTemplatesConfig.mGroup.mStandard.equalsIgnoreCase("Panel_Section_A")) {
                                fragment = new Fragment_Section_Table_Descriptions();
                            } else if (mTemplatesConfig.mGroup.mStandard.equalsIgnoreCase("Editorial_SectionPage_A")) {
                                fragment = new Fragment_Section_Table_Card();
                            } else {
                                fragment = new Fragment_Section_Card();
                            }
                        } else {
                            fragment = new Fragment_Section_Table();
                        }
                    } else {
                        //Tablet Advanced rendering
                        //Select Appropriate Magazine Fragment
                        if (section.template.startsWith("Mag_")) {
                            //Use the front page for the front template or the first page
                            if (section.template.equalsIgnoreCase("Mag_LongFront_B") || position == 0) {
                                //Front Page
                                fragment = new Fragment_Magazine_FrontPage();
                            } else if (section.template.equalsIgnoreCase("Mag_LongFront_B")) {
                                //Section Front Page
                                fragment = new Fragment_Magazine_SectionFrontPage();
                            } else {
                                //Section page
                                fragment = new Fragment_Magazine_StandardPage();
                            }
                        } else if (section.template.startsWith("Editorial_")) {
                            //Use the front page for the front template or the first page
                            if (section.template.equalsIgnoreCase("Editorial_Front_A") || position == 0) {
                                //Front Page
                                fragment = new Fragment_Editorial_FrontPage();
                            } else if (section.template.equalsIgnoreCase("Editorial_SectionFront_A")) {
                                //Section Front Page
                                fragment = new Fragment_Editorial_SectionFrontPage();
                            } else {
                                //Section page
                                fragment = new Fragment_Editorial_StandardPage();
                                ((Fragment_Editorial_StandardPage) fragment).mArticleCss = mArticleCss;
                            }
                        } else if (section.template.startsWith("News_")) {
                            //Use the front page for the front template or the first page
                            if (section.template.equalsIgnoreCase("News_LongFront_A") || position == 0) {
                                //Front Page
                                fragment = new Fragment_News_FrontPage();
                            } else if (section.template.equalsIgnoreCase("News_LongContent_A")) {
                                //Section Front Page
                                fragment = new Fragment_News_SectionFrontPage();
                            } else {
                                //Section page
                                fragment = new Fragment_News_StandardPage();
                            }
                        } else if (section.template.startsWith("Panel_")) {
                            //Use the front page for the front template or the first page
                            if (section.template.equalsIgnoreCase("Panel_Front_A") || position == 0) {
                                //Front Page
                                fragment = new Fragment_Panel_FrontPage();
                            } else if (section.template.equalsIgnoreCase("Panel_Section_A")) {
                                //Section Front Page
                                fragment = new Fragment_Panel_SectionFrontPage();
                            } else {
                                //Section page
                                fragment = new Fragment_Panel_StandardPage();
                            }
                        } else {
                            //Default for unknown templates
                            fragment = new Fragment_Panel_StandardPage();
                        }
                    }
                } else {
                    //Default no templates loaded, use standard layout
                    fragment = new Fragment_Section_Table();
                }

                //Pass Arguments
                if (fragment instanceof Fragment_Section) {
                    ((Fragment_Section) fragment).mArticleClickListener = mArticleClickListener;
                    ((Fragment_Section) fragment).mArticles = section.articles;
                    ((Fragment_Section) fragment).mPageNumber = position;
                    ((Fragment_Section) fragment).mTabHeight = mTabHeight + mActionBarHeight; //Include the action bar height.

                    //Set on scroll listener on table fragments only.
                    if (fragment instanceof Fragment_Section_Table) {
                        ((Fragment_Section_Table) fragment).mScrollListener = mScrollListener;

                        //Check if the cover page is the index of this fragment.
                        if (position == 0 && mCoverWrap != null) {
                            ((Fragment_Section_Table) fragment).useParallax = true;
                            ((Fragment_Section_Table) fragment).mCoverWrap = mCoverWrap;
                        }
                    }
                } else if (fragment instanceof Fragment_Editorial_StandardPage) {
                    ((Fragment_Editorial_StandardPage) fragment).mArticle = section.articles.get(0);
                    ((Fragment_Editorial_StandardPage) fragment).mTabHeight = mTabHeight;
                    ((Fragment_Editorial_StandardPage) fragment).mArticleClickListener = mArticleClickListener;
                }
            }
            if(fragment != null) {
                // The entry is also added in instantiateItem, because after a state restore the
                // fragment manager can hand back an existing fragment without calling getItem.
                registeredFragments.put(position, fragment);
                return fragment;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when an exception was caught above.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            SectionPage section = mSections.get(position);
            // The section name becomes the tab label; on failure the base PagerAdapter title,
            // which is null, is returned instead.
            return section.name;
        } catch (Exception e){
            e.printStackTrace();
            return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        try {
            // A null list means zero pages, so the pager stays empty until mSections is set.
            return (mSections != null) ? mSections.size() : 0;
        }catch (Exception e){e.printStackTrace();}
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class either returns the fragment it already holds for this position or calls
        // getItem to create one.
        Object item = super.instantiateItem(container, position);
        if(item instanceof Fragment) {
            registeredFragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Removed before the base call detaches the fragment, so the map never lists a page
            // the manager is dropping.
            registeredFragments.remove(position);
        }catch (Exception e){e.printStackTrace();}
        super.destroyItem(container, position, object);
    }

    /**
     * Forwards the flag to each registered page that is a Fragment_Section, so only pages the
     * pager currently holds are affected; pages of other types are skipped.
     */
    public void cancelSectionLoading(boolean isCancelled){
        try {
            if(registeredFragments != null){
                int size = registeredFragments.size();
                if(size > 0) {
                    Fragment section;
                    for (int i = 0; i < size; i++){
                        // Keys are sparse pager positions, for example 2, 3 and 4 rather than 0 to
                        // 2, so each index is mapped to its key before the lookup.
                        int key = registeredFragments.keyAt(i);
                        section = registeredFragments.get(key);
                        if (section instanceof Fragment_Section) {
                            ((Fragment_Section)section).cancelLoading(isCancelled);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
