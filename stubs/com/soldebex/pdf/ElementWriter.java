// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): collects the elements written between begin and end into one form object,
// whose bounding box covers them.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import java.util.ArrayList;
import java.util.List;

public class ElementWriter {
    private final List<Element> mElements = new ArrayList<Element>();

    public ElementWriter() throws PDFNetException {
    }

    public void begin(PDFDoc doc) throws PDFNetException {
        mElements.clear();
    }

    public void begin(Page page) throws PDFNetException {
        mElements.clear();
    }

    public void writeElement(Element element) throws PDFNetException {
        mElements.add(element);
    }

    public Obj end() throws PDFNetException {
        Obj form = new Obj(null);
        form.putName("Type", "XObject");
        if (!mElements.isEmpty()) {
            Rect box = mElements.get(0).getBBox();
            double x1 = box.getX1(), y1 = box.getY1(), x2 = box.getX2(), y2 = box.getY2();
            for (Element element : mElements) {
                Rect r = element.getBBox();
                x1 = Math.min(x1, r.getX1());
                y1 = Math.min(y1, r.getY1());
                x2 = Math.max(x2, r.getX2());
                y2 = Math.max(y2, r.getY2());
            }
            form.putRect("BBox", x1, y1, x2, y2);
        }
        mElements.clear();
        return form;
    }

    public void destroy() throws PDFNetException {
        mElements.clear();
    }
}
