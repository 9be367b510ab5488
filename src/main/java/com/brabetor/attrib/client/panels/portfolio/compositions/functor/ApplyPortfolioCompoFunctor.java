/*
 * Contract for a functor that validates a begin/end date pair with check and applies it with
 * process, which returns the keys of the compositions written.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoList;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface ApplyPortfolioCompoFunctor {
	boolean check(Date beginDate, Date endDate);
	List<Key> process(Date beginDate, Date endDate);
	Integer getParentPtfId();
	MoList getSelectedPtfMos();
	Set<Integer> getSelectedPtfIds();
	String getErrorMessage();
}
