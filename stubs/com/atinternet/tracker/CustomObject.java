// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): one custom object of a hit.
package com.atinternet.tracker;

import java.util.Map;

public class CustomObject {
    private final Map<String, Object> mValues;

    CustomObject(Map<String, Object> values) {
        mValues = values;
    }

    @Override
    public String toString() {
        return String.valueOf(mValues);
    }
}
