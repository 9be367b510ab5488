/*
 * Collects the conditions found under a filter element and combines them into one ExpertFilter.
 * getSubNode routes a filter child to an inner node whose or children become OrXmlNode instances,
 * each handed the same list of AND-groups held here. getFilter reads that list, so its result
 * reflects only the groups present when it is called.
 */
package com.brabetor.externalperf.filters.xml;

import java.util.ArrayList;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

import com.brabetor.externalperf.filters.xml.XmlFilterParser.AndExpertFilter;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.ExpertFilter;
import com.brabetor.externalperf.filters.xml.XmlFilterParser.OrExpertFilter;

class FilterXmlNode extends DefaultXmlNode {

	private final List<List<ExpertFilter>> orFiltersOfAndFilters = new ArrayList<>();

	@Override
	public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
		if (childName.equals("filter")) {
			return new DefaultXmlNode() {

				@Override
				public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
					if (childName.equals("or")) {
						return new OrXmlNode(FilterXmlNode.this.orFiltersOfAndFilters);
					}
					return super.getSubNode(childName, xmlAttrs);
				}
			};
		}
		return super.getSubNode(childName, xmlAttrs);
	}

	/**
	 * With no groups the result is ALL. Otherwise NONE seeds the OR and ALL seeds each AND; e.g.
	 * groups [[a, b], [c]] give Or(Or(NONE, And(And(ALL, a), b)), And(ALL, c)), and an empty group
	 * contributes ALL.
	 */
	ExpertFilter getFilter() {
		if (orFiltersOfAndFilters.isEmpty()) {
			return ExpertFilter.ALL;
		}
		ExpertFilter finalFilter = ExpertFilter.NONE;
		for (final List<ExpertFilter> orFilter : orFiltersOfAndFilters) {
			ExpertFilter andFilters = ExpertFilter.ALL;
			for (final ExpertFilter filter : orFilter) {
				andFilters = new AndExpertFilter(andFilters, filter);
			}
			finalFilter = new OrExpertFilter(finalFilter, andFilters);
		}
		return finalFilter;
	}
}
