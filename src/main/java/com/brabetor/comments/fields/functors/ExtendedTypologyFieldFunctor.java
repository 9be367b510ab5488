/*
 * Shows a link field's target as typology text translated for the locale. The constructor indexes
 * the target type's initial records by id once. evaluate then reads the link id from the entity
 * resolved for the field's object type and looks the target up in memory, without querying the
 * database.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale sensitive field functor to translate link field to typology (because of dynamic translations not saved in static metamodel)
 */
public class ExtendedTypologyFieldFunctor implements FieldFunctor {

	private final LinkField field;

	/**
	 * Filled only in the constructor and only read afterwards; ids that are not among the target
	 * type's initial records are absent.
	 */
	private final Map<Integer, ManagedObject> targetInitialMoById = new HashMap<>();

	public ExtendedTypologyFieldFunctor(final LinkField field) {
		super();
		this.field = field;
		IntegerField idField = (IntegerField) field.getTargetType().getIdField();
		for (ManagedObject targetInitialMo : field.getTargetType().getInitialMos()) {
			targetInitialMoById.put(targetInitialMo.get(idField), targetInitialMo);
		}
	}

	@Override
	public Field getField() {
		return field;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		// A null link value gives the placeholder before any lookup.
		Integer targetId = entityMoResolver.getEntityMo(field.getObjectType(), endDate).get(field);
		if (targetId == null) {
			return "?????";
		}

		// The cached target record is translated for the locale by FieldFunctorUtils.translate.
		ManagedObject targetMo = targetInitialMoById.get(targetId);
		return FieldFunctorUtils.translate(targetMo, locale);
	}

}
