// Stand-in for the Altetra Insight SDK (com.altetra.insight): builds the fields of a page view event.
package com.altetra.insight;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageViewEventBuilder {
    private final Map<String, String> mEvent = new LinkedHashMap<String, String>();

    public PageViewEventBuilder() {
        mEvent.put("eventType", "pageview");
    }

    public PageViewEventBuilder setLocation(String location) {
        mEvent.put("location", location);
        return this;
    }

    public PageViewEventBuilder setReferralUrl(String referralUrl) {
        mEvent.put("referrer", referralUrl);
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(mEvent);
    }
}
