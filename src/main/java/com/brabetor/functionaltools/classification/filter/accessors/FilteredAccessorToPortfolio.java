/*
 * Gives Integer typology accessors that read a field, an extended field or a free value of the
 * portfolio whose id and date the subclass supplies. One accessor is built per typology
 * description id and reused on later calls. Each accessor memoises values per portfolio id. Unlike
 * the instrument variant there is no override layer or dynamic algorithm. close shuts down the
 * shared portfolio manager.
 */
package com.brabetor.functionaltools.classification.filter.accessors;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class FilteredAccessorToPortfolio implements FilteredAccessor {
	protected final PortfolioManager portfolioManager;
	/**
	 * Filled on the first request per id; a later request with another field or typogen type id
	 * still gets the first accessor.
	 */
	private final Map<Integer, PortfolioTypologyLinkAccessor> linkAccessorByTypoDescrId = new HashMap<>();

	protected FilteredAccessorToPortfolio(final PortfolioManager portfolioManager) {
		this.portfolioManager = portfolioManager;
	}

	public abstract Integer getPortfId();

	public abstract java.util.Date getDate();

	@SuppressWarnings("unchecked")
	@Override
	public Accessor<Integer> get(final Integer typoDescId, final Field field, final Integer typogenTypeId) {
		if (this.linkAccessorByTypoDescrId.containsKey(typoDescId)) {
			return this.linkAccessorByTypoDescrId.get(typoDescId);
		}
		// If the constructor throws, nothing is cached, so a later call builds a new accessor.
		final PortfolioTypologyLinkAccessor linkAccessor = new PortfolioTypologyLinkAccessor(field, typogenTypeId);
		this.linkAccessorByTypoDescrId.put(typoDescId, linkAccessor);
		return linkAccessor;
	}

	@Override
	public Accessor<Integer> getEntityIdAccessor() {
		return this::getPortfId;
	}

	private class PortfolioTypologyLinkAccessor implements Accessor<Integer> {

		private final Field field;
		private final Integer typogenTypeId;
		private final Map<Integer, Object> fieldValueByPortfId = new HashMap<>();
		private Integer previousId = null;
		private Object fieldValue = null;

		PortfolioTypologyLinkAccessor(final Field field, final Integer typogenTypeId) {
			this.field = field;
			this.typogenTypeId = typogenTypeId;
			// check accepts a null field, a portfolio field or an extended portfolio field;
			// anything else throws InvalidDataException naming the column.
			if (!check(field)) {
				throw new InvalidDataException(Message.error("msg.noFieldForPortfolio").set("NAME", field.getColumnName()));
			}
		}

		@Override
		public Integer get() {
			final Integer portfId = getPortfId();
			// Memoising is unconditional here; consecutive reads of the same portfolio reuse
			// fieldValue, and the portfolio id must not be null since equals is called on it.
			if (!portfId.equals(this.previousId)) {
				this.previousId = portfId;
				this.fieldValue = this.fieldValueByPortfId.computeIfAbsent(portfId, k -> getFieldValue(portfId));
			}
			return (Integer) this.fieldValue;
		}

		private Object getFieldValue(final Integer portfId) {

			// A null field means the portfolio's free value for the typogen type id at the current
			// date.
			if (this.field == null) {
				// Free indicator value
				return FilteredAccessorToPortfolio.this.portfolioManager.getFreeValue(portfId, this.typogenTypeId, getDate());
			} else if (this.field.getObjectType().equals(PortfolioType.INSTANCE)) {
				return FilteredAccessorToPortfolio.this.portfolioManager.getPortfolio(portfId, getDate()).get(this.field);
			} else if (this.field.getObjectType().equals(ExtendedModel.getExtendedType(PortfolioType.INSTANCE))) {
				final ManagedObject extPortfolioMo = FilteredAccessorToPortfolio.this.portfolioManager.getExtPortfolio(portfId);
				if (extPortfolioMo != null) {
					return extPortfolioMo.get(this.field);
				}
			}
			return null;
		}
	}

	private boolean check(final Field field) {
		if (field == null) {
			return true;
		}
		final ObjectType objectType = field.getObjectType();
		if (objectType.equals(PortfolioType.INSTANCE)) {
			return true;
		}
		final ObjectType extPortfType = ExtendedModel.getExtendedType(PortfolioType.INSTANCE);
		// The extended type may be null, in which case only plain portfolio fields pass.
		return extPortfType != null && extPortfType.equals(objectType);
	}

	public void close() {
		this.portfolioManager.close();
	}
}
