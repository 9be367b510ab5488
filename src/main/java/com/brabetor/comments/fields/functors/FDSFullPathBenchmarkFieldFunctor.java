/*
 * Reads a string characteristic of the benchmark assigned to a reference slot through
 * BenchmarkFieldFunctor's plain-field path. It then passes the resulting text through
 * FactSetUtils.extractNameFromSymbol.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.util.FactSetUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Field functor for the fds full path characteristic of a benchmark.
 * 
 */
public class FDSFullPathBenchmarkFieldFunctor extends BenchmarkFieldFunctor {

	public FDSFullPathBenchmarkFieldFunctor(final int slotId, final StringField fdsFullPath) {
		super(slotId, fdsFullPath);
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		// Every result of the parent, including the placeholder and the aggregated label, goes
		// through extractNameFromSymbol.
		return FactSetUtils.extractNameFromSymbol(super.evaluate(entityMoResolver, locale, beginDate, endDate, db, servicesRepository));
	}
}
