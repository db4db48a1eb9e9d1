/* Stand-in for LeanCloud's FindCallback (not served by any registry): told what a query found. */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
