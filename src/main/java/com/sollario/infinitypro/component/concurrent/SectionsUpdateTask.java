/*
 * Reduces freshly parsed sections to the articles not already present, by comparing article hashes
 * with the existing section of the same name, ignoring case. The filtered list, or null on error,
 * goes to mListener in onPostExecute. params[0] must hold the existing sections and params[1] the
 * new ones.
 */
package com.sollario.infinitypro.component.concurrent;

import android.os.AsyncTask;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public class SectionsUpdateTask extends AsyncTask<ArrayList<Section>, Void, ArrayList<Section>>
{
    //VARS
    public Listeners.Listener_SectionContentChanged mListener;

    @Override
    protected ArrayList<Section> doInBackground(ArrayList<Section>... params)
    {
        try
        {
            // Both arguments are required; a missing second element throws, is caught, and null
            // reaches the listener.
            ArrayList<Section> existingSections = params[0];
            ArrayList<Section> sections = params[1];

            // With no existing sections, every new section is returned unfiltered.
            if (existingSections != null && existingSections.size() > 0)
            {
                ArrayList<Section> filteredSections = new ArrayList<>();

                for (Section section : sections)
                {
                    // Sections with no hashes, or with no existing section of the same name, are
                    // dropped from the result.
                    if (section.hashes != null && section.hashes.size() > 0)
                    {
                        for (Section existingSection : existingSections)
                        {
                            if (existingSection.name.equalsIgnoreCase(section.name))
                            {
                                if (existingSection.hashes != null && existingSection.hashes.size() > 0)
                                {
                                    // The clone gets fresh lists so that only unseen articles are
                                    // copied in; a null clone drops the section.
                                    Section newSection = section.clone();

                                    if (newSection != null)
                                    {
                                        newSection.Articles = new ArrayList<>();
                                        newSection.hashes = new ArrayList<>();

                                        for (Article item : section.Articles)
                                        {
                                            // E.g. new hashes [a, b, c] against existing [b] keep
                                            // the articles for a and c.
                                            if (!existingSection.hashes.contains(item.hash))
                                            {
                                                newSection.Articles.add(item);
                                                newSection.Articles.trimToSize();

                                                newSection.hashes.add(item.hash);
                                                newSection.hashes.trimToSize();
                                            }
                                        }

                                        // Sections with nothing new are left out.
                                        if (newSection.Articles.size() > 0)
                                            filteredSections.add(newSection);
                                    }
                                }
                                else //No existing hashes to compare against, keep the whole section
                                    filteredSections.add(section);

                                // Only the first existing section with a matching name is
                                // compared.
                                break;
                            }
                        }
                    }
                }

                return filteredSections;
            }
            else
                return sections;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Section> sections)
    {
        super.onPostExecute(sections);

        try
        {
            // Runs on the UI thread; sections may be null after an exception in doInBackground.
            if(mListener != null)
                mListener.sectionsChanged(sections);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}//END SectionsUpdateTask
