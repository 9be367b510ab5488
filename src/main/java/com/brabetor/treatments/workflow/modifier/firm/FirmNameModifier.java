/*
 * Fills the @workflow.firmName placeholder in a query text with the name of the task's firm
 * entity, or with -1 for default values. The name comes from the entity object with no database
 * call, and its quotes are doubled before substitution.
 */
package com.brabetor.treatments.workflow.modifier.firm;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class FirmNameModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.firmName";

	public FirmNameModifier() {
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
			// The name is read as text with no conversion; a name Smith's becomes Smith''s at
			// every occurrence.
			String newValue = dataProvider.getEntityMo().get(GipsFirmType.NAME);
			// Single quotes are doubled so the value stays inside its SQL literal.
			query = query.replace(KEYWORD, newValue.replace("'", "''"));
		}
		return query;
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// The default is inserted as is, so a placeholder written inside quotes yields '-1'.
		return query.replace(KEYWORD, "-1");
	}

}
