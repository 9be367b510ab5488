/*
 * Carries a generic list that JAXB binds to the ListWrapper type.
 */
package com.brabetor.core.ws;

import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ListWrapper")
public class ListWrapper<T>{

    private List<T> values;

    public List<T> getValues() {
	return values;
    }

    /**
     * Nillable, so a null list still marshals as a return element.
     */
    @XmlElementWrapper(nillable = true, name = "return")
    public void setValues(List<T> values) {
	this.values = values;
    }

}
