/*
 * Fills the @workflow.compositeCode placeholder with the code of the portfolio whose ID equals the
 * composite's ID, or with -1 for default values. For a composite entity of a non-global task,
 * modify runs one query per call through the given Db, selecting only the code column, then
 * doubles quotes before substituting. Global tasks and other entity types get the query back
 * unchanged.
 */
package com.brabetor.treatments.workflow.modifier.composite;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.AbstractEntityModifier;

import java.util.Date;

public class CompositeCodeModifier extends AbstractEntityModifier {

	public static final String KEYWORD = "@workflow.compositeCode";

	public CompositeCodeModifier() {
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
			// The composite's ID is used as the key of the portfolio row that holds its code.
			Integer compositeId = dataProvider.getEntityMo().get(GipsCompositeType.ID);
			// executeAsUniqueMo expects a single matching portfolio; only CODE is requested, so
			// that is the field read from ptfMo.
			ManagedObject ptfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId)).select(PortfolioType.CODE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			// A code O'Neil is inserted as O''Neil at every occurrence.
			String code = ptfMo.get(PortfolioType.CODE);
			// Single quotes are doubled so the value stays inside its SQL literal.
			query = query.replace(KEYWORD, code.replace("'", "''"));
		}
		return query;
	}

	@Override
	public String valuateQueryWithDefaultValues(String query) {
		// Default valuation needs neither an entity nor a database lookup.
		return query.replace(KEYWORD, "-1");
	}

}
