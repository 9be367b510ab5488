/*
 * Builds a border title from whichever date filter is visited. The base label names the
 * memberships, and names the displayed portfolio too when one is given; a localized at-date or
 * period description is appended to it. A filter must be visited before getBorderTitle is read, or
 * the title is still an empty string.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.datefilters.DateFiltersVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class BorderTitleDateFiltersVisitor implements DateFiltersVisitor {

	private String compositionString = "";
	private String borderTitle = "";
	
	public BorderTitleDateFiltersVisitor(ManagedObject displayedPtfMo) {
		// The label text comes from resource lookups; a null portfolio leaves just the memberships
		// label.
		this.compositionString = ATRResource.getString("memberships");
		if (displayedPtfMo!=null) {
			this.compositionString += " "+ATRResource.getString("of")+" '"+displayedPtfMo.get(PortfolioType.NAME)+"'";
		}
	}
	@Override
	public void visitAtDate(Date atDate) {
		if (atDate==null) {
			borderTitle = compositionString;
			return;
		}
		borderTitle = compositionString+" "+ATRResource.getString("at")+" "+DateUtils.formatLocalised(atDate);
	}

	@Override
	public void visitOnAPeriod(Date dateFrom, Date dateTo) {
		borderTitle = compositionString;
		// With both bounds null only the base label is shown. A set dateFrom adds From, plus To
		// when dateTo is also set, while a lone dateTo adds UpTo.
		if (dateFrom==null && dateTo==null) return;
		
		if (dateFrom!=null) {
			borderTitle += " "+ATRResource.getString("From")+" "+DateUtils.formatLocalised(dateFrom);
			if (dateTo!=null) borderTitle += " "+ATRResource.getString("To")+" "+DateUtils.formatLocalised(dateTo);
		} else {
			borderTitle += " "+ATRResource.getString("UpTo")+" "+DateUtils.formatLocalised(dateTo);
		}
	}

	@Override
	public void visitNone() {
		borderTitle = compositionString;
	}
	
	public String getBorderTitle() {
		return this.borderTitle;
	}

}
