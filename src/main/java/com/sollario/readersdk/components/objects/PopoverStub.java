/*
 * Pairs a popover URL with its parent page's number.
 */
package com.sollario.readersdk.components.objects;

public class PopoverStub {

    public String url;
    public int parentPageNumber;
}
