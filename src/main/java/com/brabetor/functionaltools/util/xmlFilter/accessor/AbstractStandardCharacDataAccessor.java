/*
 * Reads one metamodel field's value for a filter, choosing which managed object to read it from by
 * asking the EntityTypeProvider what kind of field it is. Subclasses supply the field and the
 * benchmark flag. getValue and getCharacType test the same four cases in the same order, so for
 * any field that falls into one of them, the object read and the reported charac type match. A
 * missing id, a null benchmark object, or a field that matches no case in getValue ends in
 * CannotEvaluateFilterException.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.util.xmlFilter.CannotEvaluateFilterException;

import java.util.Date;

public abstract class AbstractStandardCharacDataAccessor<T> implements XmlDataAccessor<T> {
	
	/**
	 * Loads the portfolio, share and benchmark objects that values are read from.
	 */
	private final EntityMoProvider entityMoProvider;
	/**
	 * Classifies the field, which decides the branch taken in getValue and getCharacType.
	 */
	private final EntityTypeProvider entityTypeProvider;

	protected AbstractStandardCharacDataAccessor(final EntityMoProvider entityMoProvider, final EntityTypeProvider entityTypeProvider) {
		this.entityMoProvider = entityMoProvider;
		this.entityTypeProvider = entityTypeProvider;
	}

	protected abstract Field getField();

	/**
	 * Passed with the field to both benchmark checks, so the type provider can pick between the
	 * two benchmark sources.
	 */
	protected abstract boolean isBenchmarkFromPtfCharac();

	@Override
	public T getValue(final Integer portfolioId, final Integer portfShareId, final Date date) throws CannotEvaluateFilterException {
		// Order matters: a field that qualifies as both a portfolio field and a share field is
		// read from the portfolio.
		if (entityTypeProvider.isPortfolioField(getField())) {
			if (portfolioId == null) {
				throw new CannotEvaluateFilterException();
			}
			final ManagedObject portfolioMo = entityMoProvider.getPortfolio(portfolioId, date);
			return (T) portfolioMo.get(getField());

		} else if (entityTypeProvider.isShareField(getField())) {
			if (portfShareId == null) {
				throw new CannotEvaluateFilterException();
			}
			// Share lookups take no date, unlike the portfolio and benchmark lookups.
			final ManagedObject shareMo = entityMoProvider.getShare(portfShareId);
			return (T) shareMo.get(getField());

		} else if (entityTypeProvider.isBenchmarkFromPtfConfigField(getField(), isBenchmarkFromPtfCharac())) {
			if (portfolioId == null) {
				throw new CannotEvaluateFilterException();
			}
			final ManagedObject benchmarkMo = entityMoProvider.getBenchmarkOnDefaultConfig(portfolioId, date);
			// A null benchmark object is reported as not evaluable rather than read.
			if (benchmarkMo == null) {
				throw new CannotEvaluateFilterException();
			}
			return (T) benchmarkMo.get(getField());

		} else if (entityTypeProvider.isBenchmarkFromPtfCharacField(getField(), isBenchmarkFromPtfCharac())) {
			if (portfolioId == null) {
				throw new CannotEvaluateFilterException();
			}
			final ManagedObject benchmarkMo = entityMoProvider.getBenchmarkOnPortfolioCharacteristics(portfolioId, date);
			// Same null handling as the default-config branch above.
			if (benchmarkMo == null) {
				throw new CannotEvaluateFilterException();
			}
			return (T) benchmarkMo.get(getField());

		} else {
			throw new CannotEvaluateFilterException();
		}
	}

	@Override
	public String getCharacType() {
		if (entityTypeProvider.isPortfolioField(getField())) {
			return XmlConstants.STANDARD_CHARAC;

		} else if (entityTypeProvider.isShareField(getField())) {
			return XmlConstants.SHARE_CHARAC;


		} else if (entityTypeProvider.isBenchmarkFromPtfConfigField(getField(), isBenchmarkFromPtfCharac())) {

			return XmlConstants.BENCHMARK_CHARAC_FROM_PTF_CONFIG;


		} else if (entityTypeProvider.isBenchmarkFromPtfCharacField(getField(), isBenchmarkFromPtfCharac())) {

			return XmlConstants.BENCHMARK_CHARAC_FROM_PTF_CHARAC;


		} else {
			// Unlike getValue, an unclassified field does not fail here and falls back to the
			// plain field label.
			return XmlConstants.STANDARD_CHARAC;
		}
	}

	@Override
	public String getAttributeFieldName() {
        // Names the XML attribute that holds the getFieldName text.
        return "name";
	}

	@Override
	public String getFieldName() {
		return getField().getName();
	}

}
