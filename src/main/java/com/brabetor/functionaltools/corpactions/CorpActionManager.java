/*
 * Service for loading corporate actions over a date window and querying split or dividend actions
 * per instrument and period, the loaded tax decompositions, or a single action by id.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

import java.util.Date;
import java.util.List;

public interface CorpActionManager extends StatelessService<CorpActionManager> {
	void loadCorpActionBetween(Date beginDate, Date endDate);
	List<ManagedObject> getSplitCorpActionMos(Integer instrumentId, Date beginDate, Date endDate);
	List<ManagedObject> getDividendCorpActionMos(Integer instrumentId, Date beginDate, Date endDate);

	MoList getAllTaxDecompositionMos();
	MoList getAllTaxDecompositionMosWithoutFiltering();
	ManagedObject getCorporateActionById(Integer corporateActionId);
}
