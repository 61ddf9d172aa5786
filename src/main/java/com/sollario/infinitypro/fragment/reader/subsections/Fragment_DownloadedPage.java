/*
 * Shows a single page that was saved for offline reading. The page's edition GUID, publication
 * GUID and PDF URL come from a SavedReaderPage passed in the arguments under "editionPage". The
 * fragment adds a tinted print item to the reader menu and handles that item itself, leaving every
 * other item to the superclass.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.soldebex.pdf.Print;

import java.io.Serializable;

public class Fragment_DownloadedPage extends Fragment_VerticalPagePro {

    /**
     * Set in onActivityCreated; the GUID getters and the print action dereference it, so they need
     * it set first.
     */
    SavedReaderPage mSavedReaderPage;

    @Override
    protected String getEditionGuid() {
        return mSavedReaderPage.editionGuid;
    }

    @Override
    protected String getPublicationGuid() {
        return mSavedReaderPage.publicationGuid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read before super.onActivityCreated so that pdfUrl and
        // mSavedReaderPage are already set when the superclass runs.
        try {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("editionPage")) {
                Serializable serializable = bundle.getSerializable("editionPage");
                // A value of any other type is ignored, leaving mSavedReaderPage and pdfUrl
                // untouched.
                if (serializable instanceof SavedReaderPage) {
                    mSavedReaderPage = (SavedReaderPage)serializable;
                    pdfUrl = mSavedReaderPage.pdfUrl;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean processMenuClick(IMenuItem item){
        boolean handledAction = true;

        try {
            // The print item is handled here and reports true; if starting the print job throws,
            // control falls through to the superclass.
            if (item.getItemId() == R.id.action_print) {
                Print.startPrintJob(getActivity(), mSavedReaderPage.name, mDoc, 1, false);
                return handledAction;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        handledAction = super.processMenuClick(item);
        return handledAction;
    }

    @Override
    public void setupMenu(Menu menu){
        super.setupMenu(menu);
        try {
            InfinityProApplication app = InfinityProApplication.getInstance();
            int tintColour = app.mStyleHandler.getTintColour();

            //print icon
            MenuItem shareItem = menu.findItem(R.id.action_print);
            // mutate gives this menu item its own drawable state, so the colour filter does not
            // tint other users of the same icon.
            Drawable shareIcon = shareItem.getIcon().mutate();
            shareIcon.setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
            shareItem.setIcon(shareIcon);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getMenuLayout() {
        return R.menu.reader_downloaded;
    }

}
