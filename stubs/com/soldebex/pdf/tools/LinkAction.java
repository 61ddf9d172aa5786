// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.tools): the tool that runs a tapped link. The tool
// manager sets mLink before calling onPostSingleTapConfirmed.
package com.soldebex.pdf.tools;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.annots.Link;

public class LinkAction {
    protected PDFViewCtrl mPDFView;
    protected int mNextToolMode;
    protected Link mLink;

    public LinkAction(PDFViewCtrl ctrl) {
        mPDFView = ctrl;
    }

    /** Runs the link's action. */
    public void onPostSingleTapConfirmed() {
        if (mLink != null) {
            try {
                mPDFView.executeAction(mLink.getAction());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
