/*
 * Fills the @workflow.benchmarkCode placeholder in a query text with the benchmark code of the
 * task's entity, or with -1 when only default values are wanted. modify reads the code straight
 * from the entity object, so it makes no database call, and it doubles quotes before substituting.
 */
package com.brabetor.treatments.workflow.modifier.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class BenchmarkCodeModifier extends AbstractEntityModifier {

	/**
	 * Matched as plain text, not as a pattern, so any longer token that starts with it also has
	 * this prefix replaced.
	 */
	public static final String KEYWORD = "@workflow.benchmarkCode";

	public BenchmarkCodeModifier() {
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
		// Only a benchmark entity supplies a value; for any other type the placeholder stays in
		// the returned text.
		if (BenchmarkType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// Concatenating with an empty string turns the field into text; every occurrence is
			// replaced, so a code O'Neil appears as O''Neil.
			String newValue = "" + dataProvider.getEntityMo().get(BenchmarkType.BENCH_CODE);
			// Single quotes are doubled so the value stays inside its SQL literal.
			query = query.replace(KEYWORD, newValue.replace("'", "''"));
		}
		return query;
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		return query.replace(KEYWORD, "-1");
	}

}
