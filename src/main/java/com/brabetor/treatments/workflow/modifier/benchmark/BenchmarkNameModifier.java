/*
 * Fills the @workflow.benchmarkName placeholder in a query text with the benchmark name of the
 * task's entity, or with -1 for default values. The name comes from the entity object with no
 * database call, and its quotes are doubled before substitution.
 */
package com.brabetor.treatments.workflow.modifier.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class BenchmarkNameModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.benchmarkName";

	public BenchmarkNameModifier() {
		super(TProcessTemplateTypeType.MO_REFERENCE_DATA);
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
		// Any other entity type leaves the placeholder in place.
		if (BenchmarkType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// The name is read as text with no conversion; a name Smith's Index is inserted as
			// Smith''s Index at every occurrence.
			String newValue = dataProvider.getEntityMo().get(BenchmarkType.BENCH_NAME);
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
