/*
 * A state that also carries a name and shares its variable maps.
 */
package com.sollario.infinitypro.object.omniture;

@SuppressWarnings("unused")
public class OmnitureEvent extends OmnitureState {
    public String mName;
}
