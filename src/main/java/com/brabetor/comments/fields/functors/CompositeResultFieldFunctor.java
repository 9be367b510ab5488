/*
 * Renders one field of the composite's result row for the period ending at endDate as
 * locale-formatted text. evaluate resolves the composite at endDate and selects only the requested
 * field from results whose theoretical end date equals endDate. The first row's value is formatted
 * through the converter visitor. A null value is replaced by the construction-time default before
 * formatting, while a missing row returns the placeholder string.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;

import java.util.Date;
import java.util.Locale;

public class CompositeResultFieldFunctor implements FieldFunctor {

	private final Field compositeResultField;
	/**
	 * Substituted for a null result value and formatted by the same visitor as a real value.
	 */
	private final Object defaultValue;

	public CompositeResultFieldFunctor(final Field compositeResultField, final Object defaultValue) {
		super();
		this.compositeResultField = compositeResultField;
		this.defaultValue = defaultValue;
	}

	@Override
	public Field getField() {
		return null;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		ManagedObject compositeMo = entityMoResolver.getEntityMo(GipsCompositeType.INSTANCE, endDate);

		// THEORETICAL_END_DATE must equal endDate exactly, so an endDate falling between result
		// periods finds no row.
		MoList compositeResultMos = db.getQueryBuilder(GipsCompositeResultType.INSTANCE,
				Constraints.and(Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID)),
						Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID),
						Constraints.equal(GipsCompositeResultType.THEORETICAL_END_DATE, endDate))).select(compositeResultField).getQuery()
				.executeAsMoList();
		if (compositeResultMos.isEmpty()) {
			return "?????";
		}

		// The list is non-empty at this point, so getFirstOrNull returns a row; when several rows
		// match, only the first in query order is used.
		ManagedObject compositeResultMo = compositeResultMos.getFirstOrNull();

		Object value = compositeResultMo.get(compositeResultField);
		if (value == null) {
			value = defaultValue;
		}

		final FieldValueToStringWithLocaleConverterVisitor toStringVisitor = new FieldValueToStringWithLocaleConverterVisitor(value, locale);
		compositeResultField.safeVisitField(toStringVisitor);
		return toStringVisitor.getValue();
	}

}
