/*
 * Reads property values reflectively for one class. The constructor indexes that class's public
 * methods whose names start with get. getPropertyValue looks one up by property name and invokes
 * it on an instance of exactly that class.
 */
package com.brabetor.gui.filter;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PropertyProxy {
    private final Class _clazz;

    /**
     * Keys are lowercased method names, so lookups ignore case; a later method with the same key
     * replaces an earlier one.
     */
    private final HashMap _methods = new HashMap();

    PropertyProxy(Class klass) {
        Method[] ms = klass.getMethods();
        for (Method m : ms) {
            if (m.getName().startsWith("get")) {
                _methods.put(m.getName().toLowerCase(), m);
            }
        }
        _clazz = klass;
    }

    /**
     * Retrieve the value of a field
     */
    Object getPropertyValue(String property, Object o, Object[] args) {
        Object rez = null;
        String name = "get" + property;
        Method method = (Method) _methods.get(name.toLowerCase());
        // Example: property "item" becomes "getitem", which finds Row.getItem; an unknown name
        // throws.
        if (method == null) throw new RuntimeException();

        // Uses equals rather than isInstance, so a subclass instance is rejected as well.
        if (!_clazz.equals(o.getClass())) throw new RuntimeException();

        // Any failure during invocation is rethrown as RuntimeException.
        try {
            rez = method.invoke(o, args);
        } catch (Exception e) { throw new RuntimeException(e); }

        return rez;
    }

    /**
     * Retrieve the class of the object
     */
    Class getSubjectClass() {
        return _clazz;
    }
}
