/*
 * Turns the Tealium configuration JSON into a TealiumProConfig holding a map of events and a map
 * of tracked states. parseConfig reads the "events" and "trackStates" objects, each keyed by an
 * identifier, and hands them to parseEvents and parseStates. Both of these use parseVariables for
 * the "variables" and "extra-variables" objects of each entry.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import com.sollario.mustachetest.object.tealium.TealiumEvent;
import com.sollario.mustachetest.object.tealium.TealiumProConfig;
import com.sollario.mustachetest.object.tealium.TealiumState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Parser_Tealium{

    public Parser_Tealium(){}
    
    public TealiumProConfig parseConfig(String rawJson) {
        try {
            // Malformed JSON lands in the catch, and the method returns null, which
            // Downloader_Tealium treats as a failed download.
            JSONObject rootObject = new JSONObject(rawJson);
            if (rootObject != null) {
                TealiumProConfig config = new TealiumProConfig();
                /* Events */
                JSONObject eventsObj = rootObject.optJSONObject("events");
                if (eventsObj != null) {
                    HashMap<String, TealiumEvent> events = parseEvents(eventsObj);
                    // A null or empty map is not assigned, so mEvents and mStates keep their
                    // defaults when a section is missing, empty or fails to parse.
                    if (events != null && events.size() > 0) {
                        config.mEvents = events;
                    }
                }
                /* States */
                eventsObj = rootObject.optJSONObject("trackStates");
                if (eventsObj != null) {
                    HashMap<String, TealiumState> events = parseStates(eventsObj);
                    if (events != null && events.size() > 0) {
                        config.mStates = events;
                    }
                }
                return config;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a map from each key to its event and skips keys whose value is not a JSON object. An
     * exception anywhere discards the whole map and returns null, while an empty input gives an
     * empty map.
     */
    protected HashMap<String, TealiumEvent> parseEvents(JSONObject eventsObj) {
        HashMap<String, TealiumEvent> map = null;
        try{
            map = new HashMap<String, TealiumEvent>();
            Iterator<String> keys = eventsObj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject eventObj = eventsObj.optJSONObject(key);
                if(eventObj != null) {
                    TealiumEvent event = new TealiumEvent();
                    // A missing "eventName" yields an empty string.
                    event.mName = eventObj.optString("eventName");
                    JSONObject variablesObj = eventObj.optJSONObject("variables");
                    if(variablesObj != null) {
                        HashMap<String, String> variables = parseVariables(variablesObj);
                        if(variables != null) {
                           event.mVariables = variables;
                        }
                    }
                    // Extra variables are parsed the same way but kept in a separate map.
                    variablesObj = eventObj.optJSONObject("extra-variables");
                    if(variablesObj != null) {
                        HashMap<String, String> variables = parseVariables(variablesObj);
                        if(variables != null) {
                           event.mExtraVariables = variables;
                        }
                    }
                    map.put(key, event);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Works like parseEvents but builds TealiumState entries, which carry no name, only the two
     * variable maps.
     */
    protected HashMap<String, TealiumState> parseStates(JSONObject eventsObj) {
        HashMap<String, TealiumState> map = null;
        try{
            map = new HashMap<String, TealiumState>();
            Iterator<String> keys = eventsObj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject eventObj = eventsObj.optJSONObject(key);
                if(eventObj != null) {
                    TealiumState event = new TealiumState();
                    JSONObject variablesObj = eventObj.optJSONObject("variables");
                    if(variablesObj != null) {
                        HashMap<String, String> variables = parseVariables(variablesObj);
                        if(variables != null) {
                           event.mVariables = variables;
                        }
                    }
                    variablesObj = eventObj.optJSONObject("extra-variables");
                    if(variablesObj != null) {
                        HashMap<String, String> variables = parseVariables(variablesObj);
                        if(variables != null) {
                           event.mExtraVariables = variables;
                        }
                    }
                    map.put(key, event);
                }
            }
        }catch(Exception ex) {
            ex.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Copies each key with its value coerced to a string by optString. For example,
     * {"page":"home","count":2} gives page mapped to "home" and count mapped to "2", and a nested
     * object becomes its JSON text.
     */
    protected HashMap<String, String> parseVariables(JSONObject variablesObj){
        HashMap<String, String> map = null;
        try{
            map = new HashMap<String, String>();
            Iterator<String> variableKeys = variablesObj.keys();
            while(variableKeys.hasNext()){
                String variableKey = variableKeys.next();
                String variable = variablesObj.optString(variableKey);
                map.put(variableKey, variable);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            map = null;
        }
        return map;
    }

}
