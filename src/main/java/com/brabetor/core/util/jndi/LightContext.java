/*
 * Keeps JNDI bindings in a tree of LightContext objects, each with its own insertion-ordered map
 * from name component to value. Binding and lookup operations first drop empty components.
 * getContext then walks from this context to the one that owns the last component, and the
 * operation reads or changes that context's map under a lock on the map. lookup hands a stored
 * reference on to its target context, while lookupLink, listBindings and rename work on the stored
 * value as it is. Listings are copies taken under the lock, and the environment is a separate
 * table that no lookup consults.
 */
package com.brabetor.core.util.jndi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * In-memory naming context of the VM. Names are composite names ("jdbc/ATTRIB_DS"): each component
 * but the last names a sub-context, which bind and rebind create when missing. Empty components are
 * ignored, so "jdbc/" names the "jdbc" sub-context. A bound {@link ReferenceFromSpecificContext} is
 * looked up in its target context under its target name.
 */
public class LightContext implements Context {

    /**
     * Whatever name it is asked about, the context hands out this one parser, which turns a string
     * into a CompositeName the same way the String overloads do.
     */
    private static final NameParser NAME_PARSER = CompositeName::new;

    private final String nameInNamespace;
    /**
     * Insertion order is kept, so list and listBindings report names in the order they were first
     * bound; every read and write of this map synchronizes on the map itself.
     */
    private final Map<String, Object> bindings = new LinkedHashMap<>();
    /**
     * Only the environment methods touch this table; Hashtable refuses a null property name or
     * value with a NullPointerException.
     */
    private final Hashtable<Object, Object> environment = new Hashtable<>();

    public LightContext() {
        this("");
    }

    private LightContext(String nameInNamespace) {
        this.nameInNamespace = nameInNamespace;
    }

    @Override
    public Object lookup(Name name) throws NamingException {
        List<String> components = components(name);
        // An empty name, or one made only of empty components, names this context itself.
        if (components.isEmpty()) {
            return this;
        }
        LightContext context = getContext(components, false);
        // get tells a name bound to null, which returns null, from an unbound name, which throws
        // NameNotFoundException.
        Object value = context.get(last(components), name);
        if (value instanceof ReferenceFromSpecificContext) {
            ReferenceFromSpecificContext reference = (ReferenceFromSpecificContext) value;
            // The reference object itself is not returned here; lookupLink is the way to read it.
            return reference.getTargetContext().lookup(reference.getTargetName());
        }
        return value;
    }

    @Override
    public Object lookup(String name) throws NamingException {
        return lookup(new CompositeName(name));
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
        List<String> components = nonEmptyComponents(name);
        LightContext context = getContext(components, true);
        synchronized (context.bindings) {
            // containsKey rather than get, so a name bound to null still counts as bound and
            // cannot be bound again.
            if (context.bindings.containsKey(last(components))) {
                throw new NameAlreadyBoundException("already bound " + name);
            }
            context.bindings.put(last(components), obj);
        }
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        bind(new CompositeName(name), obj);
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        List<String> components = nonEmptyComponents(name);
        LightContext context = getContext(components, true);
        synchronized (context.bindings) {
            // rebind overwrites any value, even a sub-context, which leaves everything beneath
            // that sub-context unreachable from here.
            context.bindings.put(last(components), obj);
        }
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
        rebind(new CompositeName(name), obj);
    }

    @Override
    public void unbind(Name name) throws NamingException {
        List<String> components = nonEmptyComponents(name);
        // A missing intermediate context throws NameNotFoundException, but a missing last
        // component is simply nothing to remove.
        LightContext context = getContext(components, false);
        synchronized (context.bindings) {
            context.bindings.remove(last(components));
        }
    }

    @Override
    public void unbind(String name) throws NamingException {
        unbind(new CompositeName(name));
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
        // lookupLink keeps a reference as stored instead of following it. Binding the new name
        // before unbinding the old means an already bound newName throws and leaves oldName in
        // place; renaming a name to itself fails the same way.
        Object value = lookupLink(oldName);
        bind(newName, value);
        unbind(oldName);
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
        rename(new CompositeName(oldName), new CompositeName(newName));
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        List<NameClassPair> pairs = new ArrayList<>();
        // getListedContext follows references, so a name bound to a reference lists its target
        // when that is a LightContext; entries is a copy, so later binds do not change the
        // enumeration.
        for (Map.Entry<String, Object> entry : getListedContext(name).entries()) {
            Object value = entry.getValue();
            // A binding holding null is listed with a null class name.
            pairs.add(new NameClassPair(entry.getKey(), value == null ? null : value.getClass().getName()));
        }
        return new ListEnumeration<>(pairs);
    }

    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        return list(new CompositeName(name));
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        List<Binding> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : getListedContext(name).entries()) {
            // Values are returned as stored: a sub-context as its LightContext, a reference
            // without being followed.
            result.add(new Binding(entry.getKey(), entry.getValue()));
        }
        return new ListEnumeration<>(result);
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        return listBindings(new CompositeName(name));
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
        List<String> components = nonEmptyComponents(name);
        LightContext context = getContext(components, false);
        synchronized (context.bindings) {
            Object value = context.bindings.get(last(components));
            // null covers both an unbound name and one bound to null, and both return without
            // error.
            if (value == null) {
                return;
            }
            if (!(value instanceof LightContext)) {
                throw new NotContextException(name + " is not a context");
            }
            // The sub-context is removed whether or not it still holds bindings.
            context.bindings.remove(last(components));
        }
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
        destroySubcontext(new CompositeName(name));
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
        List<String> components = nonEmptyComponents(name);
        LightContext context = getContext(components, true);
        String childName = last(components);
        synchronized (context.bindings) {
            if (context.bindings.containsKey(childName)) {
                throw new NameAlreadyBoundException("already bound " + name);
            }
            // The check and the put happen under the same lock, so two callers cannot both create
            // this child.
            LightContext subContext = context.newChild(childName);
            context.bindings.put(childName, subContext);
            return subContext;
        }
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(new CompositeName(name));
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
        List<String> components = components(name);
        if (components.isEmpty()) {
            return this;
        }
        // Same walk and the same errors as lookup, but the stored value is returned unchanged,
        // reference or not.
        return getContext(components, false).get(last(components), name);
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
        return lookupLink(new CompositeName(name));
    }

    @Override
    public NameParser getNameParser(Name name) throws NamingException {
        return NAME_PARSER;
    }

    @Override
    public NameParser getNameParser(String name) throws NamingException {
        return NAME_PARSER;
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        // Cloning leaves the caller's prefix untouched, since addAll changes the Name it is called
        // on; prefix "jdbc" and name "pool/ds" give "jdbc/pool/ds".
        Name result = (Name) prefix.clone();
        return result.addAll(name);
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // Returns the value the property held before, or null if it was not set.
        return environment.put(propName, propVal);
    }

    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    @Override
    public Hashtable<?, ?> getEnvironment() throws NamingException {
        // A copy, so changes made by the caller do not reach this context.
        return (Hashtable<?, ?>) environment.clone();
    }

    @Override
    public void close() throws NamingException {
        // the bindings live as long as the context itself
    }

    @Override
    public String getNameInNamespace() throws NamingException {
        return nameInNamespace;
    }

    private LightContext newChild(String childName) {
        // The root's path is empty, so its child gets the bare name "jdbc", and that child's child
        // gets "jdbc/pool".
        return new LightContext(nameInNamespace.isEmpty() ? childName : nameInNamespace + "/" + childName);
    }

    private Object get(String key, Name name) throws NameNotFoundException {
        synchronized (bindings) {
            if (!bindings.containsKey(key)) {
                throw new NameNotFoundException(name + " not bound");
            }
            return bindings.get(key);
        }
    }

    private List<Map.Entry<String, Object>> entries() {
        synchronized (bindings) {
            // Copying under the lock gives callers a snapshot they can walk without holding the
            // lock.
            return new ArrayList<>(bindings.entrySet());
        }
    }

    private LightContext getListedContext(Name name) throws NamingException {
        Object value = lookup(name);
        if (!(value instanceof LightContext)) {
            throw new NotContextException(name + " is not a context");
        }
        return (LightContext) value;
    }

    /**
     * Returns the context holding the last component of the name, walking (and, if asked, creating)
     * the sub-contexts named by the other components.
     */
    private LightContext getContext(List<String> components, boolean create) throws NamingException {
        LightContext context = this;
        // subList leaves out the last component, so a one-component name skips the loop and this
        // context is returned; callers always pass a non-empty list, since subList(0, -1) would
        // throw.
        for (String component : components.subList(0, components.size() - 1)) {
            // Only one map is locked at a time; each level's lock is released before its child is
            // entered.
            synchronized (context.bindings) {
                Object value = context.bindings.get(component);
                // A missing component is created only when create is true; one explicitly bound to
                // null is left as is and fails below. For bind("jdbc/pool/ds") on an empty root,
                // "jdbc" and then "pool" are created, and the "pool" context is returned.
                if (value == null && create && !context.bindings.containsKey(component)) {
                    value = context.newChild(component);
                    context.bindings.put(component, value);
                }
                if (value == null) {
                    throw new NameNotFoundException(component + " not bound");
                }
                if (!(value instanceof LightContext)) {
                    throw new NotContextException(component + " is not a context");
                }
                context = (LightContext) value;
            }
        }
        return context;
    }

    private static List<String> components(Name name) {
        List<String> components = new ArrayList<>();
        for (int i = 0; i < name.size(); i++) {
            // Dropping empty components makes "a//b" name the same binding as "a/b".
            if (!name.get(i).isEmpty()) {
                components.add(name.get(i));
            }
        }
        return components;
    }

    private static List<String> nonEmptyComponents(Name name) throws InvalidNameException {
        List<String> components = components(name);
        // The operations that change bindings need a last component; the context itself cannot be
        // bound, unbound, created or destroyed through an empty name.
        if (components.isEmpty()) {
            throw new InvalidNameException("empty name");
        }
        return components;
    }

    private static String last(List<String> components) {
        return components.get(components.size() - 1);
    }

    /**
     * Walks a list that is fully built before the enumeration is handed out, so close has nothing
     * to release.
     */
    private static class ListEnumeration<T> implements NamingEnumeration<T> {

        private final Iterator<T> iterator;

        ListEnumeration(List<T> values) {
            this.iterator = values.iterator();
        }

        @Override
        public T next() throws NamingException {
            return nextElement();
        }

        @Override
        public boolean hasMore() throws NamingException {
            return iterator.hasNext();
        }

        @Override
        public void close() throws NamingException {
        }

        @Override
        public boolean hasMoreElements() {
            return iterator.hasNext();
        }

        @Override
        public T nextElement() {
            // Both next and nextElement throw NoSuchElementException once the list is exhausted.
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            return iterator.next();
        }
    }
}
