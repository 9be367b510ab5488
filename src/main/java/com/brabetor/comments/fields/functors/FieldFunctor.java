package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Date;
import java.util.Locale;

/**
 * A field functor that evaluates a field or multiple fields into a string. ManagedObjects are given thanks
 * to a portfolio and/or links.
 */
public interface FieldFunctor {

	/**
	 * Gets the main field this functor is giving the value for.
	 * 
	 * @return the field
	 */
	Field getField();

	/**
	 * The evaluate method returns the string representation of the simple or complex field this functor is evaluating.
	 * 
	 * @param entityMoResolver the entity resolver
	 * @param locale the locale in which the value should be drawn
	 * @param beginDate the begin date of the period
	 * @param endDate the date at which the portfolio is valued
	 * @param db the database
	 * @param servicesRepository the service repository
	 * @return the string representation of the field value
	 */
	String evaluate(EntityMoResolver entityMoResolver, Locale locale, Date beginDate, Date endDate, Db db, ServicesRepository servicesRepository);
}
