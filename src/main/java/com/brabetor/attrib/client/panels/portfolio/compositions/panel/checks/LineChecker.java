/*
 * Contract for checking one composition change: each run method returns the checker itself, so
 * getErrorMessage, which is null when the change passes, can be chained.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import java.util.Date;
import java.util.Set;

public interface LineChecker {

	public LineChecker runForAdd(Set<Integer> portfolioIds, Date beginDate, Date endDate);

	public LineChecker runForEdit(ManagedObject portfolioCompoMo, Date beginDate, Date endDate);

	public LineChecker runForDelete(MoList compositionToBeDeletedMos);

	public String getErrorMessage();

}
