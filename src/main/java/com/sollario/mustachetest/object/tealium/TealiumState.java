/*
 * Holds two string-to-string variable maps; nothing initialises them, so both start null.
 */
package com.sollario.mustachetest.object.tealium;

import java.util.HashMap;

public class TealiumState {

    public HashMap<String, String> mVariables;

    public HashMap<String, String> mExtraVariables;

}
