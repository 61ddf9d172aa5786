/*
 * Holds two string-keyed maps, one of states and one of events; both stay null until something
 * assigns them.
 */
package com.sollario.mustachetest.object.tealium;

import java.util.HashMap;

public class TealiumProConfig {

    public HashMap<String, TealiumState> mStates;

    public HashMap<String, TealiumEvent> mEvents;

}
