/*
 * Fills the @workflow.benchmarkId placeholder in a query text with the benchmark ID of the task's
 * entity, or with -1 for default values. Global tasks and entities of another type get the query
 * back unchanged.
 */
package com.brabetor.treatments.workflow.modifier.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class BenchmarkIdModifier extends AbstractEntityModifier {
	
	public static final String KEYWORD = "@workflow.benchmarkId";

	public BenchmarkIdModifier() {
		super(TProcessTemplateTypeType.MO_REFERENCE_DATA);
	}

	@Override
	public String getVariableName() {
		// The same text that modify and valuateQueryWithDefaultValues search for.
		return KEYWORD;
	}

	@Override
	public String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
		if (dataProvider.isGlobalTask()) {
			return query; // Global tasks are left unchanged.
		}
		if (BenchmarkType.INSTANCE.equals(dataProvider.getEntityMo().getObjectType())) {
			// The ID is turned into text by concatenation and inserted without quote doubling;
			// with an ID of 42, every occurrence becomes 42.
			String newValue = "" + dataProvider.getEntityMo().get(BenchmarkType.BENCH_ID);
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
