/*
 * Groups state and event definitions, each map keyed by a string name.
 */
package com.sollario.infinitypro.object.omniture;

import java.util.HashMap;

@SuppressWarnings("unused")
public class OmnitureProConfig {
    public HashMap<String, OmnitureState> mStates;
    public HashMap<String, OmnitureEvent> mEvents;
}
