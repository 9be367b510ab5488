/*
 * Handles an or element: each and child becomes an AndXmlNode given the same list of filter groups
 * this node received, and any other child falls back to DefaultXmlNode.
 */
package com.brabetor.externalperf.filters.xml;

import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

import com.brabetor.externalperf.filters.xml.XmlFilterParser.ExpertFilter;

class OrXmlNode extends DefaultXmlNode {

	private final List<List<ExpertFilter>> orFilters;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so FilterXmlNode.getFilter sees
	 * the same contents.
	 */
	OrXmlNode(final List<List<ExpertFilter>> orFilters) {
		this.orFilters = orFilters;
	}

	@Override
	public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
		if (childName.equals("and")) {
			return new AndXmlNode(orFilters);
		}
		return super.getSubNode(childName, xmlAttrs);
	}

}
