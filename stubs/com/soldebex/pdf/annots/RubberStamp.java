// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf.annots): a stamp annotation showing an appearance (such as a video's picture).
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;
import com.soldebex.sdf.Obj;

public class RubberStamp extends Annot {
    private Obj mAppearance;

    private RubberStamp(Rect rect) {
        super(rect);
    }

    public static RubberStamp create(PDFDoc doc, Rect rect) throws PDFNetException {
        return new RubberStamp(rect);
    }

    public void setAppearance(Obj appearance) throws PDFNetException {
        mAppearance = appearance;
    }
}
