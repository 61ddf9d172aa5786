/*
 * Hosts the mixed reader fragment and provides a single reusable Mixed_ReaderHelper. It builds the
 * child reader and connects its header-height callback, which pads the download progress container
 * below the toolbar. That padding is skipped when the container's layout already places it below
 * another view. The class also switches to the publication's default edition when it differs from
 * the current one, and reloads the reader after a successful search result.
 */
package com.sollario.mustachetest.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.reader.Fragment_Pro_Reader;
import com.sollario.infinitypro.fragment.reader.Fragment_ReaderProContainer;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_Mixed_ReaderProContainer extends Fragment_ReaderProContainer {
    public Mixed_ReaderHelper mMixedReaderHelper;
    protected Listeners.Listener_HeaderChanged mUpdateUiListener;

    protected MustacheApplication mApplication;
    /**
     * Set in onActivityCreated from the progress container's layout rules. When true, no header
     * padding is applied.
     */
    protected boolean mIsAnchoredToToolbar = false;

    public Fragment_Mixed_ReaderProContainer() {
        mApplication = MustacheApplication.getInstance();
    }

    @Override
    public ReaderHelper getReaderHelper() {
        ReaderHelper toReturn = null;
        try {
            // The helper is created once and reused. Each call updates its menu monitor and points
            // mEsReaderHelper at it, and the parent's helper is returned if any of this throws.
            if (mMixedReaderHelper == null) {
                mMixedReaderHelper = new Mixed_ReaderHelper(getActivity(), this, (ViewGroup)getView());
            }
            mMixedReaderHelper.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;
            mEsReaderHelper = mMixedReaderHelper;
            toReturn = mMixedReaderHelper;
        } catch (Exception ex) {
            ex.printStackTrace();
            toReturn = super.getReaderHelper();
        }
        return toReturn;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Checked before super.onActivityCreated, so the anchoring flag is already set when the
        // parent continues.
        View downloadProgressBarContainer = getActivity().findViewById(R.id.reader_pdfComponent);
        if (downloadProgressBarContainer != null) {
            try {
                try {
                    RelativeLayout.LayoutParams rules = (RelativeLayout.LayoutParams) downloadProgressBarContainer.getLayoutParams();
                    if (rules != null) {
                        int[] tryRules = rules.getRules();
                        // Index 3 of RelativeLayout rules is RelativeLayout.BELOW, and a non-zero
                        // value there names the view this container sits under.
                        if (tryRules.length >= 3 && tryRules[3] != 0) {
                            mIsAnchoredToToolbar = true;
                        }
                    }
                } catch (ClassCastException ccEx) {
                    ccEx.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected Fragment_Pro_Reader getReaderFragmentType() {
        Fragment_Mixed_Reader toReturn = null;
        try {
            toReturn = new Fragment_Mixed_Reader();

            // This one listener is kept here and also given to the child, which reports header
            // sizes to it when the bar is shown or hidden.
            mUpdateUiListener = new Listeners.Listener_HeaderChanged() {
                @Override
                public void headerLoaded(int _headerSize) {
                    try {
                        if (mDownloadProgressBarContainer != null && mIsAnchoredToToolbar == false) {
                            mDownloadProgressBarContainer.setPadding(0, _headerSize, 0, 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            toReturn.mUpdateUiListener = mUpdateUiListener;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn;
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        try {
            if (mDownloadProgressBarContainer != null && mIsAnchoredToToolbar == false) {
                // After 333 ms the padding is set from the child's reported header height, which
                // uses the toolbar's measured height, 0 until layout has run.
                mDownloadProgressBarContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int header = ((Fragment_Mixed_Reader) readerFragment).getActionBarHeight();
                            mDownloadProgressBarContainer.setPadding(0, header, 0, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 333);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadTodaysPaper() {
        try {
            // The reader's current edition is preferred over mSelectedEdition when choosing what
            // to compare against. The default edition is loaded only when its GUID differs, or
            // when neither edition is set.
            final EditionStub editionStub = ReaderManager.getDefaultEdition(mSelectedEdition.mPubGuid);
            EditionStub stubber = mSelectedEdition;
            if (readerFragment != null && readerFragment.mEdition != null) {
                stubber = readerFragment.mEdition;
            }
            if (editionStub != null && (stubber == null || (stubber != null && !(editionStub.mEditionGuid.equals(stubber.mEditionGuid))))) {
                mApplication.loadEdition(getActivity(), editionStub, new Listeners.Listener_SearchLoginComplete()
                {
                    @Override
                    public void complete(){
                        try {
                            // Once loading completes, both edition references are replaced, the
                            // page position is reset, and the reader reloads.
                            readerFragment.mEdition = editionStub;
                            mSelectedEdition = editionStub;
                            readerFragment.setHorizontalPage(false);
                            readerFragment.loadContent();
                        } catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Handle a successful return from search; anything else goes to the parent
            if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
                if (readerFragment != null) {
                    readerFragment.setHorizontalPage(false);
                    readerFragment.loadContent();
                    // A value of -1 means no jump is pending. The stored jump is used once and
                    // then cleared.
                    if (postLoadPageJump != -1) {
                        readerFragment.jumpToPage(0, postLoadPageJump);
                        postLoadPageJump = -1;
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getTranslatedString(int _stringID) {
        String toReturn = "";
        try {
            // Same fallback as in the reader: the application's translation first, and the
            // parent's if that throws.
            toReturn = mApplication.getTranslatedString(_stringID);
        } catch (Exception ex) {
            ex.printStackTrace();
            toReturn = super.getTranslatedString(_stringID);
        }
        return toReturn;
    }
}
