/*
 * Builds the pages of a mixed section pager from mItems, where each entry is a two-element array
 * of a flat-plan design and its content: a Section, an Article or a MustacheInterstitial. getItem
 * picks the fragment type from content and design, passes it the current header height and records
 * it by position, and instantiateItem also records pages the pager restores. updateContent and
 * updateForHeader later walk that registry to push fresh content or new header sizes into live
 * pages, so mItems must stay aligned with the positions the registry was built from.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.fragment.content.section.Fragment_Section;
import com.sollario.infinitypro.fragment.content.section.phone.table.Fragment_Section_Table;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_Article_NoAccess;
import com.sollario.mustachetest.fragment.Fragment_Mixed_Interstitial;
import com.sollario.mustachetest.fragment.content.sections.neptune.Fragment_MixedSections_NeptunePhone;
import com.sollario.mustachetest.fragment.content.sections.neptune.Fragment_MixedSections_NeptuneTablet;
import com.sollario.mustachetest.fragment.mustache.Fragment_Article;
import com.sollario.mustachetest.fragment.mustache.Fragment_MustacheInterstitial;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionHome;
import com.sollario.mustachetest.fragment.mustache.Fragment_SectionMustache;
import com.sollario.mustachetest.object.MustacheInterstitial;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan_Interstitial;

public class Adapter_Mixed_Section extends Adapter_Mixed_Content{

    /**
     * Handed to home and mustache section pages so they can route article actions.
     */
    public Listeners.Listener_ArticleHandler mArticleHandler;
    public Listeners.Listener_MustacheAdvert mMustacheAdvertListener;
    /**
     * When true, position 0 always gets the home page whatever its content.
     */
    public boolean mHasHomePage;
    /**
     * Passed on to the Neptune table section pages.
     */
    public View.OnClickListener mArticleClickListener;

    public Adapter_Mixed_Section(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored from saved state skip getItem, so they are registered here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment newFrag = null;
        Object[] item = null;
        try{
            // Each entry is expected as {design, content}; a wrong shape throws and the catch
            // below returns null.
            item = (Object[])mItems.get(position);
            AppConfig_FlatPlan design = (AppConfig_FlatPlan)item[0];
            Object content = item[1];
            // False only when item[0] is null, in which case no fragment is built and null is
            // returned.
            if(design instanceof AppConfig_FlatPlan) {
                if (position == 0 && mHasHomePage) {
                    newFrag = getHomeSectionFragment(design);
                    ((Fragment_SectionHome) newFrag).mArticleHandler = mArticleHandler;
                }else{

                    if(content instanceof Section) {
                        Section section = (Section) content;
                        newFrag = getSectionFragment(design, section);
                    }else if(content instanceof Article) {
                        Article article = (Article)content;
                        // A protected article shows the no-access page only when the app requires
                        // login for articles and the subscriptions helper denies access; otherwise
                        // the full article page is built with its flat plan.
                        if(article.Protected && mApplication.mArticlesRequiresLogin && !mApplication.mSubscriptionsHelper.canAccessArticles()) {
                            newFrag = new Fragment_Article_NoAccess();
                            ((Fragment_Article_NoAccess) newFrag).mArticle = article;
                        }else{
                            newFrag = new Fragment_Article();
                            ((Fragment_Article) newFrag).mArticle = article;
                            ((Fragment_Article) newFrag).mFlatPlan = design;
                        }
                    }else if(content instanceof MustacheInterstitial){
                        // An interstitial whose design is the interstitial flat-plan subtype shows
                        // that design's advert; any other design falls back to the mustache
                        // interstitial driven by the content object.
                        if (design instanceof AppConfig_FlatPlan_Interstitial) {
                            AppConfig_FlatPlan_Interstitial interstitialDesign = (AppConfig_FlatPlan_Interstitial) design;

                            newFrag = new Fragment_Mixed_Interstitial();
                            ((Fragment_Mixed_Interstitial) newFrag).mInterstitialAd = interstitialDesign.mAdvert;
                        } else {
                            newFrag = new Fragment_MustacheInterstitial();
                            ((Fragment_MustacheInterstitial) newFrag).mMustacheAdvertListener = mMustacheAdvertListener;
                            ((Fragment_MustacheInterstitial) newFrag).mMustacheInterstitial = (MustacheInterstitial) item[1];
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

        try{
            if(newFrag!=null){
                // Sizing is applied only once a header height has been reported; Fragment_Section
                // pages also sit under the toolbar, so with a 120 header and 56 toolbar they get
                // 176 while other pages get 120.
                if(mHeaderHeight>0&&newFrag instanceof Listeners.Listener_HeaderChanged){
                    Listeners.Listener_HeaderChanged headerFrag = ((Listeners.Listener_HeaderChanged)newFrag);
                    if(headerFrag instanceof Fragment_Section){
                        headerFrag.headerLoaded(mHeaderHeight + mToolbarHeight);
                    }else {
                        headerFrag.headerLoaded(mHeaderHeight);
                    }
                }
                // Only non-null pages are registered; content of an unrecognised type leaves
                // newFrag null and nothing is stored.
                registeredFragments.put(position, newFrag);
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return newFrag;
    }

    /**
     * The design is not used here; an override can supply a different home page.
     */
    protected Fragment getHomeSectionFragment(AppConfig_FlatPlan design) {
        Fragment newFrag = null;
        newFrag = new Fragment_SectionHome();
        return newFrag;
    }

    protected Fragment getSectionFragment(AppConfig_FlatPlan design, Section section) {
        Fragment newFrag = null;
        try{
            if(design!=null) {
                // Both Neptune and Saturn design ids map to the Neptune table layouts, split by
                // phone or tablet; a null design or any other id reaches the mustache fallback
                // below.
                switch(design.mDesignId){
                    case "Neptune":
                    case "Saturn":
                        if(mApplication.isPhone){
                            newFrag = new Fragment_MixedSections_NeptunePhone();
                        }else{
                            newFrag = new Fragment_MixedSections_NeptuneTablet();
                        }
                        ((Fragment_Section_Table)newFrag).mArticles = section.Articles;
                        ((Fragment_Section_Table)newFrag).application = mApplication;
                        ((Fragment_Section_Table)newFrag).mArticleClickListener = mArticleClickListener;
                        break;
                    default:
                        break;
                }
            }

            if(newFrag==null) {
                // Fall back to the mustache section design
                newFrag = new Fragment_SectionMustache();
                ((Fragment_SectionMustache) newFrag).mArticleHandler = mArticleHandler;
                ((Fragment_SectionMustache) newFrag).mSection = section;
                ((Fragment_SectionMustache) newFrag).mFlatPlan = design;
            }
        }catch (Exception e){
            // Any failure while building returns null, so getItem registers nothing for this
            // position.
            e.printStackTrace();
            newFrag = null;
        }
        return newFrag;
    }

    @Override
    public void updateContent() {
        super.updateContent();
        try{
            int fragCount = registeredFragments.size();
            if(fragCount>0){
                for(int i=0; i<fragCount; ++i){
                    // Registry keys are pager positions, so each live page is matched to the entry
                    // now at the same index in mItems.
                    int index = registeredFragments.keyAt(i);
                    Fragment frag = registeredFragments.get(index);
                    if(frag!=null){
                        Object[] item = (Object[])mItems.get(index);
                        Object content = item[1];
                        if(frag instanceof Fragment_SectionMustache){
                            // A Fragment_SectionHome reaching this branch keeps its own section
                            // and only reloads.
                            if(!(frag instanceof Fragment_SectionHome)) {
                                ((Fragment_SectionMustache) frag).mSection = (Section) content;
                            }
                            ((Fragment_SectionMustache) frag).loadContent();
                        }else if(frag instanceof Fragment_Article){
                            ((Fragment_Article) frag).mArticle = (Article) content;
                            ((Fragment_Article) frag).loadContent();
                        }else if(frag instanceof Fragment_Article_NoAccess){
                            ((Fragment_Article_NoAccess) frag).mArticle = (Article) content;
                            ((Fragment_Article_NoAccess) frag).loadContent();
                        }else if(frag instanceof Fragment_Section) {
                            ((Fragment_Section) frag).mArticles = ((Section) content).Articles;
                            ((Fragment_Section) frag).forceUpdate();
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try{
            Object[] item = (Object[])mItems.get(position);
            // Only section entries have a title of their own; articles and interstitials get the
            // base title.
            if(item[1] instanceof Section){
                Section section = (Section)item[1];
                return section.name;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getPageTitle(position);
    }

    public Fragment getRegisteredFragment(int position) {
        try{
            // Returns null when the registry is empty or the position has no live page.
            if(registeredFragments!=null&&registeredFragments.size()>0){
                return registeredFragments.get(position);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateForHeader(int headerHeight, int toolbarHeight) {
        try{
            // Stored first so pages built later by getItem pick up the same sizes.
            mHeaderHeight = headerHeight;
            mToolbarHeight = toolbarHeight;
            int count = registeredFragments.size();
            for(int i=0; i<count; ++i){
                Fragment frag = registeredFragments.valueAt(i);
                if(frag instanceof Listeners.Listener_HeaderChanged){
                    Listeners.Listener_HeaderChanged headerFrag = ((Listeners.Listener_HeaderChanged)frag);
                    // Same rule as getItem, with the toolbar added for Fragment_Section pages, but
                    // here a zero header height is still pushed.
                    if(frag instanceof Fragment_Section){
                        headerFrag.headerLoaded(mHeaderHeight + mToolbarHeight);
                    }else {
                        headerFrag.headerLoaded(mHeaderHeight);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
