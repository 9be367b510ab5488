/*
 * Supplies the managed objects and free values that filter accessors read: a portfolio or
 * benchmark as of a date, a share, or a portfolio's free value for a typogen type id. The NULL
 * instance throws InvalidCodeException from every method. Accessors built on it can name,
 * stringify and parse values, but any fetch that reaches it fails.
 */
package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

import java.util.Date;

public interface EntityMoProvider extends StatelessService<EntityMoProvider> {
	/**
	 * ptfId is a primitive int, so a null Integer would fail on unboxing;
	 * AbstractStandardCharacDataAccessor checks for null before calling.
	 */
	ManagedObject getPortfolio(int ptfId, Date date);
	ManagedObject getShare(int shareId);
	ManagedObject getBenchmarkOnDefaultConfig(int ptfId, Date date);
	ManagedObject getBenchmarkOnPortfolioCharacteristics(int ptfId, Date date);
	/**
	 * Returns a plain Integer rather than an object; UserDefinedCharacDataIntegerAccessor returns
	 * it unchanged.
	 */
	Integer getPortfolioFreeValue(Integer portfolioId, Integer typogenTypeId, Date date);

	// Client-side placeholder: every call fails, data is only available on the server
	EntityMoProvider NULL = new EntityMoProvider() {
		@Override
		public ManagedObject getPortfolio(final int ptfId, final Date date) {
			throw new InvalidCodeException("Should not be called at CLIENT side (allowed only at SERVER side)");
		}

		@Override
		public ManagedObject getShare(final int shareId) {
			throw new InvalidCodeException("Should not be called at CLIENT side (allowed only at SERVER side)");
		}

		@Override
		public ManagedObject getBenchmarkOnDefaultConfig(final int ptfId, final Date date) {
			throw new InvalidCodeException("Should not be called at CLIENT side (allowed only at SERVER side)");
		}

		@Override
		public ManagedObject getBenchmarkOnPortfolioCharacteristics(final int ptfId, final Date date) {
			throw new InvalidCodeException("Should not be called at CLIENT side (allowed only at SERVER side)");
		}

		@Override
		public Integer getPortfolioFreeValue(final Integer portfolioId, final Integer typogenTypeId, final Date date) {
			throw new InvalidCodeException("Should not be called at CLIENT side (allowed only at SERVER side)");
		}
	};
}
