/* Stand-in for LeanCloud's AVQuery (not served by any registry): finds the saved objects of a class in the
 * in-memory store by equal fields. findInBackground answers on the main thread, as the real SDK does. */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() {
        List<T> found = new ArrayList<T>();
        synchronized (AVObject.STORE) {
            List<AVObject> objects = AVObject.STORE.get(className);
            if (objects != null) {
                for (AVObject object : objects) {
                    if (matches(object)) {
                        found.add((T) object);
                    }
                }
            }
        }
        return found;
    }

    public void findInBackground(final FindCallback<T> callback) {
        // Unlike LeanCloud, which runs the query off the calling thread, this stub searches the
        // store right here, synchronously, and only posts the callback to the main thread.
        final List<T> found = find();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(found, null);
            }
        });
    }

    private boolean matches(AVObject object) {
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            if (!same(object.get(entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
