package com.sollario.mustachetest.component.tracking.altetra;

/**
 * Parameter keys and names that AlteTraTrackingSystem reads from the tracking maps.
 */
public class AlteTraConsts {

    public static final String ALTETRA_USERID = "altetra_myuserid";
    public static final String ALTETRA_LINK = "altetra_link";
    public static final String ALTETRA_EVENTID = "altetra_eventid";

    public class ConfigKeys{

        public static final String ARTICLE = "Article";
        public static final String ACTIVETIME = "ActiveTime";

    }

}
