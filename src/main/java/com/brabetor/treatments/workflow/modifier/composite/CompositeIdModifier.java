/*
 * Fills the @workflow.compositeId placeholder in a query text with the ID of the task's composite
 * entity, or with -1 for default values. Global tasks and entities of another type get the query
 * back unchanged.
 */
package com.brabetor.treatments.workflow.modifier.composite;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class CompositeIdModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.compositeId";

	public CompositeIdModifier() {
		super(TProcessTemplateTypeType.MO_COMPOSITE);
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
		if (GipsCompositeType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// The ID comes from the entity itself, so no lookup is needed; an ID of 7 turns every
			// occurrence into 7, unquoted.
			String newValue = "" + dataProvider.getEntityMo().get(GipsCompositeType.ID);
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
