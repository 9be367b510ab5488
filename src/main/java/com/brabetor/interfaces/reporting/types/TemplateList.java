/*
 * Serializable wrapper that exposes only a count and access by index over a list of
 * TemplateInformation. Both methods delegate to the wrapped list, so get fails for any index
 * outside 0 to getCount minus one.
 */
package com.brabetor.interfaces.reporting.types;

import java.io.Serializable;
import java.util.List;

public class TemplateList implements Serializable {

	private final List<TemplateInformation> templateInformationList;

	public TemplateList(final List<TemplateInformation> templateInformationList) {
		this.templateInformationList = templateInformationList;
	}

	public int getCount() {
		return this.templateInformationList.size();
	}

	public TemplateInformation get(final int index) {
		return this.templateInformationList.get(index);
	}

}
