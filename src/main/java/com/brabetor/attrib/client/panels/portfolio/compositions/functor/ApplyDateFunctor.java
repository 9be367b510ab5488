/*
 * Contract for a functor that applies a single date, begin or end as isBeginDate reports, to a
 * list of selected composition objects; isValid reports problems through getErrorMessage and
 * process writes the date.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;
import java.util.List;

public interface ApplyDateFunctor {
	public boolean check(boolean isCompositeInLomFirm, Date beginDate, Date endDate);
	public boolean isBeginDate();
	public void process(Date beginDate);
	public boolean isValid(Date beginDate);
	public String getErrorMessage();
	void setSelectedPtfCompoMos(List<ManagedObject> selectedPtfCompoMo);
	public List<ManagedObject> getSelectedPtfCompoMos();
}
