// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): an action of a link; the stand-in makes URI actions.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class Action {
    public static final int e_GoTo = 0;
    public static final int e_URI = 5;

    private final int mType;
    private final Obj mObj;

    private Action(int type, Obj obj) {
        mType = type;
        mObj = obj;
    }

    public static Action createURI(PDFDoc doc, String uri) throws PDFNetException {
        Obj obj = new Obj(null);
        obj.putText("S", "URI");
        obj.putText("URI", uri);
        return new Action(e_URI, obj);
    }

    public Obj getSDFObj() throws PDFNetException {
        return mObj;
    }

    public int getType() throws PDFNetException {
        return mType;
    }

    public boolean isValid() throws PDFNetException {
        return true;
    }
}
