// Stand-in for Google Play services' analytics HitBuilders: builds hits as plain maps
// for the stand-in Tracker.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /** Builds a screen view hit: "type" = "screenview". */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    /** Builds an event hit: "type" = "event", with "category", "action" and "label". */
    public static class EventBuilder {

        private String mCategory;
        private String mAction;
        private String mLabel;

        public EventBuilder setCategory(String category) {
            mCategory = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            mAction = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("type", "event");
            hit.put("category", mCategory);
            hit.put("action", mAction);
            hit.put("label", mLabel);
            return hit;
        }
    }
}
