/*
 * Fills the @workflow.firmCode placeholder in a query text with the code of the task's firm
 * entity, or with -1 for default values. The code is read from the entity object with no database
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

public class FirmCodeModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.firmCode";

	public FirmCodeModifier() {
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
			// Concatenating with an empty string turns the field into text; a code A'B becomes
			// A''B at every occurrence.
			String newValue = "" + dataProvider.getEntityMo().get(GipsFirmType.CODE);
			// Single quotes are doubled so the value stays inside its SQL literal.
			query = query.replace(KEYWORD, newValue.replace("'", "''"));
		}
		return query;
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// The default is inserted as is, without quotes.
		return query.replace(KEYWORD, "-1");
	}

}
