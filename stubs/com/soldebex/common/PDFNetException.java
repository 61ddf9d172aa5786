// Stand-in for the Soldebex PDF SDK (com.soldebex.common): the error of a PDF call.
package com.soldebex.common;

public class PDFNetException extends Exception {
    public PDFNetException(String message) {
        super(message);
    }
}
