// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.annots): a link annotation, the area of a page that runs its action when tapped.
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

public class Link extends Annot {
    private final Action mAction;
    private int mHighlightingMode;

    private Link(Rect rect, Action action) {
        super(rect);
        mAction = action;
    }

    public static Link create(PDFDoc doc, Rect rect, Action action) throws PDFNetException {
        return new Link(rect, action);
    }

    public void setHighlightingMode(int mode) throws PDFNetException {
        mHighlightingMode = mode;
    }

    public Action getAction() throws PDFNetException {
        return mAction;
    }
}
