package com.brabetor.functionaltools.util.xmlFilter;

/**
 * Supplies a built XmlFilter on demand.
 */
public interface FilterBuilder {
    /**
     * the get method returns the built instance of the filter
     * 
     * @return the built filter
     */
    XmlFilter get();
}
