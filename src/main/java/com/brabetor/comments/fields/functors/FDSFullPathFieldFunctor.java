/*
 * Takes the text that SimpleFieldFunctor produces for a field and passes it through
 * FactSetUtils.extractNameFromSymbol. It keeps the parent's field lookup and its getField.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.util.FactSetUtils;

import java.util.Date;
import java.util.Locale;

/**
 * @see FactSetUtils
 */
public class FDSFullPathFieldFunctor extends SimpleFieldFunctor {
	public FDSFullPathFieldFunctor(final Field field) {
		super(field);
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		// Whatever string the parent returns is handed to the extraction unchanged.
		return FactSetUtils.extractNameFromSymbol(super.evaluate(entityMoResolver, locale, beginDate, endDate, db, servicesRepository));
	}
}
