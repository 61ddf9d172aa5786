/*
 * Builds a config object from a JSON string. The top-level "events" and "trackStates" objects are
 * each walked key by key, and every entry that is itself a JSON object becomes an event or a state
 * holding two string maps, taken from its "variables" and "extra-variables" objects. parseConfig
 * drives the pass and hands the two sections to parseEvents and parseStates, which both pass
 * nested objects to parseVariables. Each method catches its own exceptions, prints the trace and
 * returns null, so a failure lower down reaches the caller as a null map that is skipped.
 */
package com.sollario.infinitypro.thirdparty.omniture.parser;

import com.sollario.infinitypro.object.omniture.OmnitureEvent;
import com.sollario.infinitypro.object.omniture.OmnitureProConfig;
import com.sollario.infinitypro.object.omniture.OmnitureState;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class OmnitureProParser {

	//Parse config from a JSON string
    public OmnitureProConfig parseConfig(String responseJson) {
    	// Stays null for null input or when any exception is caught, so callers must check the
    	// result before using it.
    	OmnitureProConfig settings = null;
    	try {

    		if(responseJson != null){
    			
				// Created before the JSON is read, so valid JSON that lacks both sections still
				// gives a config, with its maps left as the config class sets them.
				settings = new OmnitureProConfig();
    			
    			// Malformed text throws here; the catch below turns that into a null result.
    			JSONObject prosJSON = new JSONObject(responseJson);
    			
    			if(prosJSON != null){
    				
    				JSONObject eventsObj = prosJSON.optJSONObject("events");
    				if(eventsObj != null){
    					HashMap<String, OmnitureEvent> events = parseEvents(eventsObj);
    					// An empty or failed section leaves settings.mEvents unassigned rather
    					// than replacing it with an empty map.
    					if(events != null && events.size() > 0){
    						settings.mEvents = events;
    					}
    				}
    				
    				JSONObject trackStatesObj = prosJSON.optJSONObject("trackStates");
    				if(trackStatesObj != null){
    					HashMap<String, OmnitureState> events = parseStates(trackStatesObj);
    					if(events != null && events.size() > 0){
    						settings.mStates = events;
    					}
    				}
    					
    			}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		settings = null;
    	}
        return settings;
      }
    
    /**
     * Keys whose value is not a JSON object, such as a string or a number, are skipped, because
     * optJSONObject returns null for them.
     */
    protected HashMap<String, OmnitureEvent> parseEvents(JSONObject json){
		HashMap<String, OmnitureEvent> events = null;
    	try {
    		events = new HashMap<String, OmnitureEvent>();
    		
			JSONObject variablesObj = null; 
    		OmnitureEvent event = null;
    		
    		Iterator<String> keys = json.keys();
    	    while( keys.hasNext() ) {
    	        String key = (String)keys.next();
    			JSONObject eventObj = json.optJSONObject(key);
    			if(eventObj != null){
    				event = new OmnitureEvent();
    				// optString gives an empty string when "eventName" is absent, so an event is
    				// still stored without a name.
    				event.mName = eventObj.optString("eventName");
    				
    				variablesObj = eventObj.optJSONObject("variables");
    				if(variablesObj != null){
    					HashMap<String, String> variables = parseVariables(variablesObj);
    					if(variables != null){
    						event.mVariables = variables;
    					}
    				}
    				
    				variablesObj = eventObj.optJSONObject("extra-variables");
    				if(variablesObj != null){
    					HashMap<String, String> variables = parseVariables(variablesObj);
    					if(variables != null){
    						event.mExtraVariables = variables;
    					}
    				}
    				
    				// The map is keyed by the JSON key, not by eventName.
    				events.put(key, event);
    			}
    	    }
    	    
    	}catch(Exception ex){
    		ex.printStackTrace();
    		events = null;
    	}
    	return events;
    }
    
    /**
     * Same walk as parseEvents, but it builds OmnitureState entries, which get no name field.
     */
    protected HashMap<String, OmnitureState> parseStates(JSONObject json){
		HashMap<String, OmnitureState> stateEvents = null;
    	try {
    		stateEvents = new HashMap<String, OmnitureState>();
    		
			JSONObject variablesObj = null; 
    		OmnitureState event = null;
    		
    		Iterator<String> keys = json.keys();
    	    while( keys.hasNext() ) {
    	        String key = (String) keys.next();
    			JSONObject eventObj = json.optJSONObject(key);
    			if(eventObj != null){
    				event = new OmnitureState();
    				
    				variablesObj = eventObj.optJSONObject("variables");
    				if(variablesObj != null){
    					HashMap<String, String> variables = parseVariables(variablesObj);
    					if(variables != null){
    						event.mVariables = variables;
    					}
    				}
    				
    				variablesObj = eventObj.optJSONObject("extra-variables");
    				if(variablesObj != null){
    					HashMap<String, String> variables = parseVariables(variablesObj);
    					if(variables != null){
    						event.mExtraVariables = variables;
    					}
    				}
    				
    				stateEvents.put(key, event);
    			}
    	    }
    	    
    	}catch(Exception ex){
    		ex.printStackTrace();
    		stateEvents = null;
    	}
    	return stateEvents;
    }
    
    protected HashMap<String, String> parseVariables(JSONObject json){
		HashMap<String, String> variables = null;
    	try {
    		variables = new HashMap<String, String>();
    		Iterator<String> variableKeys = json.keys();
			while(variableKeys.hasNext()){
				String variableKey = variableKeys.next();
				// Every value is stored in its string form, so a number value 1 becomes "1" and a
				// nested object becomes its JSON text.
				String variable = json.optString(variableKey);
				variables.put(variableKey, variable);
			}
    	}catch(Exception ex){
    		ex.printStackTrace();
    		variables = null;
    	}
    	return variables;
    }
}
