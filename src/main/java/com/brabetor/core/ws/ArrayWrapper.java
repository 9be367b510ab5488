package com.brabetor.core.ws;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Helper for creating arrays of beans annotated with {@link XmlRootElement}.
 *
 * @param <T>
 *         the type of array items. Use concrete type in order JAXB
 *         implementation to be able to correctly marshal arrays
 */
public class ArrayWrapper<T>{

    /**
     * Array with items
     */
    private T[] items;

    // JAXB requires no-args constructor
    public ArrayWrapper(){}

    public ArrayWrapper(T[] items){
	this.items = items;
    }

    @XmlElementWrapper(nillable = true, name = "return")
    @XmlAnyElement(lax = true)
    public T[] getItems() {
	return items;
    }

}
