/*
 * Lists the two axes a GIPS result can be broken down by. toString returns each axis's localized
 * title, so that title is the text displayed for it.
 */
package com.brabetor.client.composites.gips.results.restitution;

import com.brabetor.attrib.client.resources.ATRResource;

public enum AnalysisAxis {

	SUB_COMPOSITE(ATRResource.getString("gips.analysisAxis.subComposite")), CONSTITUENTS(ATRResource.getString("gips.analysisAxis.ptfConstituent"));

	private final String title;

	private AnalysisAxis(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}

}
