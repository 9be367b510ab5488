/*
 * In-memory naming context backed by a tree of nodes under one static root, so every instance sees
 * the same bindings while the class is loaded. Name-based calls walk the tree one component per
 * level, creating nodes as they go. String-based calls use the whole string as a single child of
 * the root, so the String "a/b" and a two-part Name a, b reach different nodes. Each node holds at
 * most one value: bind refuses an occupied node, rebind overwrites it, and unbind clears the value
 * but keeps the node.
 */
package com.brabetor.core.util.jndi;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Context for Local VM.
 * 
 */
@Deprecated
class LocalContext implements Context {
    /**
     * Static, so it is shared by all instances; nodes are created on demand and never removed from
     * the tree.
     */
    private static final Node root = new Node("");

    @Override
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
	return null;
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
	Node node = getOrCreateNode(name);
	node.bind(obj, name);
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
	// The string is not split into components; it becomes one key directly under the root, and
	// binding an occupied node throws NamingException.
	root.getOrCreate(name).bind(obj, name);
    }

    @Override
    public void close() throws NamingException {
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
	return null;
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
	return null;
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
	return null;
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
	return null;
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
    }

    @Override
    public Hashtable getEnvironment() throws NamingException {
	return null;
    }

    @Override
    public String getNameInNamespace() throws NamingException {
	return null;
    }

    @Override
    public NameParser getNameParser(Name name) throws NamingException {
	return null;
    }

    @Override
    public NameParser getNameParser(String name) throws NamingException {
	return null;
    }

    /**
     * Descends from the root one name component at a time and creates missing children, so an
     * empty Name yields the root itself.
     */
    private Node getOrCreateNode(Name name) {
	Node node = root;
	Enumeration it = name.getAll();
	while (it.hasMoreElements()) {
	    node = node.getOrCreate((String) it.nextElement());
	}
	return node;
    }

    @Override
    public NamingEnumeration list(Name name) throws NamingException {
	return null;
    }

    @Override
    public NamingEnumeration list(String name) throws NamingException {
	return null;
    }

    @Override
    public NamingEnumeration listBindings(Name name) throws NamingException {
	return null;
    }

    /**
     * Whatever name is passed, the returned enumeration yields one element through hasMore and
     * next: a Binding with an empty name and a null object. The Enumeration-style methods report
     * no elements.
     */
    @Override
    public NamingEnumeration listBindings(String name) throws NamingException {
	return new NamingEnumeration<Binding>() {

	    int counter = 0;

	    @Override
	    public void close() throws NamingException {
	    }

	    @Override
	    public boolean hasMoreElements() {
		return false;
	    }

	    @Override
	    public Binding nextElement() {
		return null;
	    }

	    @Override
	    public Binding next() throws NamingException {
		Binding b = new Binding("", null);
		counter++;
		return b;
	    }

	    @Override
	    public boolean hasMore() throws NamingException {
		return counter < 1;
	    }
	};
    }

    @Override
    public Object lookup(Name name) throws NamingException {
	return null;
    }

    @Override
    public Object lookup(String name) throws NamingException {
	// Looking up an unknown string creates an empty node as a side effect and returns null rather
	// than throwing.
	return root.getOrCreate(name).getValue();
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
	return null;
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
	return null;
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
	getOrCreateNode(name).rebind(obj);
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
	root.getOrCreate(name).rebind(obj);
    }

    @Override
    public Object removeFromEnvironment(String propName) throws NamingException {
	return null;
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
	// Both nodes are created if absent. If the new name is already bound, bind throws before the
	// old value is cleared, so the old binding stays in place.
	Node old = getOrCreateNode(oldName);
	Object value = old.getValue();
	getOrCreateNode(newName).bind(value, newName);
	old.unbind();
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
    }

    @Override
    public void unbind(Name name) throws NamingException {
	// Clears only the value; the node stays in the tree, so an unknown name is created and then
	// left empty.
	Node node = getOrCreateNode(name);
	node.unbind();
    }

    @Override
    public void unbind(String name) throws NamingException {
    }

    /**
     * Tree node holding an optional value and a map of child nodes keyed by name component.
     */
    static class Node {
	private final String name;
	private Object value;
	private final Map child = new HashMap();

	Node(String name) {
	    this.name = name;
	}

	String getName() {
	    return name;
	}

	/**
	 * Returns the existing child for this key, or inserts and returns a new empty one, so repeated
	 * calls with the same key share one node.
	 */
	Node getOrCreate(String name) {
	    if (child.containsKey(name)) {
		return (Node) child.get(name);
	    }
	    Node node = new Node(name);
	    child.put(name, node);
	    return node;
	}

	/**
	 * A null value counts as unbound, so binding null never blocks a later bind.
	 */
	void bind(Object o, Name name) throws NamingException {
	    if (this.value != null) {
		throw new NamingException("already bound " + name.toString());
	    }
	    this.value = o;
	}

	void bind(Object o, String name) throws NamingException {
	    if (this.value != null) {
		throw new NamingException("already bound " + name);
	    }
	    this.value = o;
	}

	void unbind() {
	    this.value = null;
	}

	public Object getValue() {
	    return value;
	}

	public void rebind(Object obj) {
	    this.value = obj;
	}

    }
}
