/*
 * Holds two string-to-string variable maps, a main set and an extra set.
 */
package com.sollario.infinitypro.object.omniture;

import java.util.HashMap;

@SuppressWarnings("unused")
public class OmnitureState {
    public HashMap<String, String> mVariables;
    public HashMap<String, String> mExtraVariables;
}
