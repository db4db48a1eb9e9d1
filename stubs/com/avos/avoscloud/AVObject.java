/* Stand-in for LeanCloud's AVObject (not served by any registry): a stored object of a class, kept in memory
 * (one store for the process) instead of on LeanCloud's server. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    static final Map<String, List<AVObject>> STORE = new HashMap<String, List<AVObject>>();

    private final String className;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        synchronized (STORE) {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        synchronized (STORE) {
            return values.get(key);
        }
    }

    public void save() {
        synchronized (STORE) {
            List<AVObject> objects = STORE.get(className);
            if (objects == null) {
                objects = new ArrayList<AVObject>();
                STORE.put(className, objects);
            }
            if (!objects.contains(this)) {
                objects.add(this);
            }
        }
    }

    public void saveInBackground() {
        save();
    }
}
