// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the actions a plugin takes.
package com.alipay.mobile.h5container.api;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class H5EventFilter {
    private final Set<String> actions = new CopyOnWriteArraySet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    public boolean contains(String action) {
        return actions.contains(action);
    }
}
