/*
 * Adds a name to the inherited variable maps, so each event carries its own name alongside its
 * variables.
 */
package com.sollario.mustachetest.object.tealium;

public class TealiumEvent extends TealiumState {

    public String mName;

}
