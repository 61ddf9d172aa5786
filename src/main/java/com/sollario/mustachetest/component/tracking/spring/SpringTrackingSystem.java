/*
 * Forwards events and states to a Spring mobile helper as one "ac" variable built from the
 * configured category, action and label. The constructor creates the helper from the site and
 * application IDs. mConfig is not assigned in this class, so nothing is sent until it holds the
 * tracked name. trackEvent and trackState run the same steps: look up the name, require it to be
 * enabled, substitute placeholder keys from values, and commit when category and action are
 * non-empty.
 */
package com.sollario.mustachetest.component.tracking.spring;

import android.text.TextUtils;

import com.sollario.infinitypro.object.googleanalytics.GAnalyticsEvents;
import com.sollario.infinitypro.thirdparty.googleanalytics.GAnalyticsPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.spring.SpringMobileHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SpringTrackingSystem extends GAnalyticsPro {

    /**
     * Null if initInstance threw; in that case both track methods do nothing.
     */
    protected SpringMobileHelper mSpringHelper;

    public SpringTrackingSystem(MustacheApplication _application, String siteId, String applicationId) {
        super(_application);
        try {
            // An exception here is printed and leaves the helper null instead of failing
            // construction.
            mSpringHelper = SpringMobileHelper.initInstance(siteId, applicationId, mApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on local copies of category, action and label, so the shared config entry is never
     * modified by substitution.
     */
    @Override
    public void trackEvent(String eventName, HashMap<String, String> values) {
        try {
            if (mSpringHelper != null) {
                if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                    GAnalyticsEvents eventData = mConfig.mEventList.get(eventName);
                    if (eventData != null && eventData.mEnabled) {
                        String Category = eventData.mCategory;
                        String Action = eventData.mAction;
                        String Label = eventData.mLabel;

                        // Each key of values is replaced wherever it appears in category, action
                        // and label, e.g. category "Article", action "Open", label "%TITLE%" with
                        // {"%TITLE%": "Home"} end as "Article", "Open", "Home". Empty or null
                        // fields are skipped, and a null or empty map skips the whole loop.
                        if (values != null && values != null && values.size() > 0) {
                            Set entrySet = values.entrySet();
                            Iterator it = entrySet.iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                String key = (String) entry.getKey();
                                if (!TextUtils.isEmpty(Category) && Category.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Category = Category.replace(key, value);
                                }
                                if (!TextUtils.isEmpty(Action) && Action.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Action = Action.replace(key, value);
                                }
                                if (!TextUtils.isEmpty(Label) && Label.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Label = Label.replace(key, value);
                                }
                            }
                        }

                        // The label is not required: a null label is concatenated as the text
                        // "null", e.g. "Article/Open/null", and an empty label leaves a trailing
                        // slash.
                        if (Action != null && !TextUtils.isEmpty(Action) && Category != null && !TextUtils.isEmpty(Category)) {
                            String tracking = Category + "/" + Action + "/" + Label;
                            HashMap<String, Object> variables = new HashMap<String, Object>();
                            variables.put("ac", tracking);
                            // Everything goes under the single key "ac"; an exception from commit
                            // is printed and not passed on.
                            mSpringHelper.spring.commit(variables);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as trackEvent, with the state name as the lookup key. The two bodies are copies,
     * so a change to one has to be made in the other.
     */
    @Override
    public void trackState(String stateName, HashMap<String, String> values) {
        try {
            if (mSpringHelper != null) {
                if (mConfig != null && mConfig.mEventList != null && mConfig.mEventList.size() > 0) {
                    GAnalyticsEvents eventData = mConfig.mEventList.get(stateName);
                    if (eventData != null && eventData.mEnabled) {
                        String Category = eventData.mCategory;
                        String Action = eventData.mAction;
                        String Label = eventData.mLabel;
                        // Substitution works exactly as in trackEvent: every key found in
                        // category, action or label is replaced by its value.
                        if (values != null && values != null && values.size() > 0) {
                            Set entrySet = values.entrySet();
                            Iterator it = entrySet.iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                String key = (String) entry.getKey();
                                if (!TextUtils.isEmpty(Category) && Category.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Category = Category.replace(key, value);
                                }
                                if (!TextUtils.isEmpty(Action) && Action.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Action = Action.replace(key, value);
                                }
                                if (!TextUtils.isEmpty(Label) && Label.contains(key)) {
                                    String value = (String) entry.getValue();
                                    Label = Label.replace(key, value);
                                }
                            }
                        }
                        // As in trackEvent, both category and action must be non-empty, while a
                        // null label still produces a committed string.
                        if (Action != null && !TextUtils.isEmpty(Action) && Category != null && !TextUtils.isEmpty(Category)) {
                            String tracking = Category + "/" + Action + "/" + Label;
                            HashMap<String, Object> variables = new HashMap<String, Object>();
                            variables.put("ac", tracking);
                            mSpringHelper.spring.commit(variables);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
