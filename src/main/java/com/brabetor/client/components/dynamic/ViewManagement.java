/*
 * Holds at most one view per object type, keyed by the view's own object type; adding another view
 * for that type replaces it, and get returns null for types without one.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.core.metamodel.ObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ViewManagement {
    private final Map<ObjectType, View> views = new HashMap<>();

    public View get(ObjectType objectType) {
        return this.views.get(objectType);
    }

    public Collection<View> views() {
        return this.views.values();
    }

    void addView(View view) {
        this.views.put(view.getObjectType(), view);
    }
}
