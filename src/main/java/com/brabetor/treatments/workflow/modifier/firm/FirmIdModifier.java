/*
 * Fills the @workflow.firmId placeholder in a query text with the ID of the task's firm entity, or
 * with -1 for default values. Global tasks and entities of another type get the query back
 * unchanged.
 */
package com.brabetor.treatments.workflow.modifier.firm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class FirmIdModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.firmId";

	public FirmIdModifier() {
		super(TProcessTemplateTypeType.MO_FIRM);
	}

	@Override
	public String getVariableName() {
		return KEYWORD;
	}

	@Override
	public String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
		if (dataProvider.isGlobalTask()) {
			return query; // Global tasks are left unchanged.
		}
		// Any entity other than a firm leaves the placeholder in place.
		if (GipsFirmType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// The ID is turned into text by concatenation and inserted without quote doubling; an
			// ID of 3 turns every occurrence into 3.
			String newValue = "" + dataProvider.getEntityMo().get(GipsFirmType.ID);
			query = query.replace(KEYWORD, newValue);
		}
		return query;
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// Every occurrence becomes -1 without reading any entity.
		return query.replace(KEYWORD, "-1");
	}

}
