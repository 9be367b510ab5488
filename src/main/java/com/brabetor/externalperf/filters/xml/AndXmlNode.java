/*
 * Handles one element while SAX parsing, adding its own filter list to the caller's alternatives
 * and filling that list from each nested criteria element.
 */
package com.brabetor.externalperf.filters.xml;

import java.util.ArrayList;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

class AndXmlNode extends DefaultXmlNode {

  private final ArrayList<XmlFilterParser.ExpertFilter> andFilters = new ArrayList<>();

  AndXmlNode( List<List<XmlFilterParser.ExpertFilter>> orFilters ) {
    // Registered before any criteria are parsed, so later additions show up in place; an element
    // without criteria leaves an empty list there.
    orFilters.add(andFilters);
  }

  @Override
  public XmlNode getSubNode( String name, Attributes attributes ) {
    if ( "criteria".equals(name) ) return new CriteriaXmlNode(attributes, andFilters);
    return super.getSubNode(name, attributes);
  }
}
