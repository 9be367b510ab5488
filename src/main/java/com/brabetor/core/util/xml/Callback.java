/*
 * Receives the name and SAX attributes of each element the XML copier visits.
 */
package com.brabetor.core.util.xml;

import org.xml.sax.Attributes;

public interface Callback {
    void node(String nodeName, Attributes attributes);
}
