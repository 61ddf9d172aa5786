// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.tools): receives the gestures of a PDFViewCtrl. A
// single tap on a link annotation of the current page runs a LinkAction (from getLinkAction) for it,
// then onPostSingleTapConfirmed follows. The other callbacks let subclasses react and, by returning
// true, keep the view from handling the gesture itself.
package com.soldebex.pdf.tools;

import android.view.MotionEvent;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Link;

public class ToolManager implements PDFViewCtrl.ToolManager {
    private final PDFViewCtrl mPDFView;

    public ToolManager(PDFViewCtrl ctrl) {
        mPDFView = ctrl;
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return mPDFView;
    }

    /** The stand-in shows no built-in page number indicator. */
    public void setBuiltInPageNumberIndicatorVisible(boolean visible) {
    }

    /** The stand-in shows no built-in pan mode toolbar. */
    public void setBuiltInPanModeToolbarEnable(boolean enabled) {
    }

    protected LinkAction getLinkAction() {
        return new LinkAction(mPDFView);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Link link = findLink(e.getX(), e.getY());
        if (link != null) {
            LinkAction action = getLinkAction();
            if (action != null) {
                action.mLink = link;
                action.onPostSingleTapConfirmed();
            }
        }
        onPostSingleTapConfirmed();
        return link != null;
    }

    /** The topmost link annotation of the current page under the screen point, or null. */
    private Link findLink(float x, float y) {
        try {
            PDFDoc doc = mPDFView.getDoc();
            Page page = doc != null ? doc.getPage(mPDFView.getCurrentPage()) : null;
            if (page == null) {
                return null;
            }
            double[] point = mPDFView.convScreenPtToPagePt(x, y, mPDFView.getCurrentPage());
            for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
                Annot annot = page.getAnnot(i);
                if (annot instanceof Link) {
                    Rect r = annot.getRect();
                    if (point[0] >= Math.min(r.getX1(), r.getX2()) && point[0] <= Math.max(r.getX1(), r.getX2())
                            && point[1] >= Math.min(r.getY1(), r.getY2()) && point[1] <= Math.max(r.getY1(), r.getY2())) {
                        return (Link) annot;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float x_dist, float y_dist) {
        return false;
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        return false;
    }

    @Override
    public boolean onScale(float x, float y) {
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public void onPostSingleTapConfirmed() {
    }

    @Override
    public void onDoubleTapEnd(MotionEvent e) {
    }
}
