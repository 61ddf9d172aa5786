// Stand-in for the AT Internet tracker SDK (com.atinternet.tracker): the custom objects of a hit.
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomObjects {
    private final List<CustomObject> mObjects = new ArrayList<CustomObject>();

    CustomObjects() {}

    public CustomObject add(Map<String, Object> values) {
        CustomObject object = new CustomObject(values);
        mObjects.add(object);
        return object;
    }

    @Override
    public String toString() {
        return mObjects.toString();
    }
}
