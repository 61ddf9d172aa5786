/*
 * Splits a section's articles into SectionPage objects, each holding a list of articles, a
 * template name and the section name. It uses the AppConfig_TemplateGroup in mTemplate, plus
 * device type and orientation from the application. mTemplate must be assigned before
 * getSectionPages is called, or the method returns null. One first page is always built; on
 * tablets whose standard template is editorial, one extra page per article follows.
 */
package com.sollario.infinitypro.component.helper;

import android.content.res.Configuration;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;
import com.sollario.infinitypro.object.config.AppConfig_TemplateGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class TemplateHandler {
    /**
     * Template group supplying the page template names; this class never assigns it, and
     * getSectionPages returns null while it is null.
     */
    public AppConfig_TemplateGroup mTemplate;
    public InfinityProApplication application;

    public TemplateHandler(InfinityProApplication _application){
        this.application = _application;
    }

    /**
     * Returns null when the application, the template or the article list is null, or when the
     * section has no articles. It also returns null when any exception is thrown, for example when
     * mAvailableSections is empty and get(0) fails.
     */
    public ArrayList<SectionPage> getSectionPages(Section p_section){
        try{
            if(application != null){
                Section section2 = p_section;
                if(section2.Articles != null && mTemplate != null){
                    int count = section2.Articles.size();
                    if(count > 0){
                        int aArticlesPerPage = mTemplate.mSectionFrontCount;
                        Section firstSection = application.mSectionsHandler.mAvailableSections.get(0);
                        // The section counts as the front section when its name matches the first
                        // available section's name, ignoring case.
                        boolean isFirstPageSection = section2.name.equalsIgnoreCase(firstSection.name);
                        // Editorial layout applies only to non-phone devices whose standard
                        // template name begins with Editorial_.
                        boolean isEditorial = mTemplate.mStandard.startsWith("Editorial_") && !application.isPhone;
                        // Every branch overwrites the configured count. Phones and non-editorial
                        // tablets put every article on the first page. Editorial tablets use 5
                        // (portrait) or 8 (landscape) for the front section and 1 for any other
                        // section.
                        if(application.isPhone){
                            aArticlesPerPage = count;
                        }else{
                            if(isEditorial){
                                if(isFirstPageSection){
                                    if(application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                                        aArticlesPerPage = 5;
                                    }else{
                                        aArticlesPerPage = 8;
                                    }
                                }else{
                                    aArticlesPerPage = 1;
                                }
                            }else{
                                aArticlesPerPage = count;
                            }
                        }

                        ArrayList<SectionPage> pages = new ArrayList<SectionPage>();
                        Stack<Article> items = new Stack<Article>();
                        items.addAll(section2.Articles);
                        // Reversing puts the first article on top, so pop yields the original
                        // order: [A, B, C] is stored as [C, B, A] and popped as A, B, C.
                        Collections.reverse(items);
                        ArrayList<Article> current = new ArrayList<Article>();
                        int count2 = 0;
                        boolean isMainSectionDone = false;
                        // Only the first page is built from the queue
                        while (items.size() > 0) {
                            Article art = items.pop();
                            current.add(art);
                            count2++;
                            // The page closes when it is full or the articles run out. An
                            // editorial landscape front section with 3 articles gives a 3-article
                            // page; with 12 it gives the first 8. The break then ends the loop, so
                            // no further pages are built here.
                            if (count2 == aArticlesPerPage || items.size() == 0) {
                                current.trimToSize();
                                SectionPage newInQueue = new SectionPage();
                                newInQueue.articles = current;
                                // isMainSectionDone is still false at this point, so the front
                                // section gets the front-page template and every other section
                                // gets the section-front template.
                                if(isFirstPageSection && !isMainSectionDone){
                                    newInQueue.template = mTemplate.mFrontPage;
                                }else{
                                    if(isMainSectionDone){
                                        newInQueue.template = mTemplate.mStandard;
                                    }else{
                                        newInQueue.template = mTemplate.mSectionFront;
                                    }
                                }
                                newInQueue.name = section2.name;
                                pages.add(newInQueue);
                                break;
                            }
                        }
                        // Editorial tablets then get one mStandard page for each article in the
                        // whole section, including articles already on the first page. For
                        // example, 12 articles in the landscape front section give 1 + 12 = 13
                        // pages.
                        if(isEditorial){
                            for(Article article:section2.Articles){
                                ArrayList<Article> articleInQueue = new ArrayList<Article>();
                                articleInQueue.add(article);
                                articleInQueue.trimToSize();
                                SectionPage newInQueue = new SectionPage();
                                newInQueue.articles = articleInQueue;
                                newInQueue.template = mTemplate.mStandard;
                                newInQueue.name = section2.name;
                                pages.add(newInQueue);
                            }
                        }
                        pages.trimToSize();
                        return pages;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

}
