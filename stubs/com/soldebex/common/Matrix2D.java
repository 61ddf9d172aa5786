// Stand-in for the Soldebex PDF SDK (com.soldebex.common): a placement matrix; the stand-in places every element as it is (identity).
package com.soldebex.common;

public class Matrix2D {
    public Matrix2D() throws PDFNetException {
    }
}
