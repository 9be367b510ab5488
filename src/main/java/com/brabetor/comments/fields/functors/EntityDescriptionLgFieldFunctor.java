/*
 * Returns the description text of an entity in the locale's language. evaluate resolves the entity
 * record at endDate and takes its id, together with the entity type id mapped from its object
 * type. It then looks up the description row for that pair and language. descriptionField names
 * the column read from that row and is also what getField reports.
 */
package com.brabetor.comments.fields.functors;

import com.brabetor.comments.fields.EntityMoResolver;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EntityDescriptionLgFieldFunctor implements FieldFunctor {

	private final ObjectType entityObjectType;
	private final StringField descriptionField;

	public EntityDescriptionLgFieldFunctor(final ObjectType entityObjectType, final StringField descriptionField) {
		super();
		this.entityObjectType = entityObjectType;
		this.descriptionField = descriptionField;
	}

	@Override
	public Field getField() {
		return descriptionField;
	}

	@Override
	public String evaluate(final EntityMoResolver entityMoResolver, final Locale locale, final Date beginDate, final Date endDate, final Db db, final ServicesRepository servicesRepository) {
		ManagedObject entityMo = entityMoResolver.getEntityMo(entityObjectType, endDate);
		Integer entityId = (Integer) entityMo.get(entityObjectType.getIdField());
		// The description table holds rows for several entity types, so the type id is needed
		// alongside the entity id to pick the right rows.
		Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(entityObjectType);
		List<ManagedObject> descriptionLgMos = db.getQueryBuilder(EntityDescriptionLgType.INSTANCE,
				Constraints.and(Constraints.equal(EntityDescriptionLgType.ENTITY_ID, entityId), Constraints.equal(EntityDescriptionLgType.ENTITY_TYPE_ID, entityTypeId),
						Constraints.equal(EntityDescriptionLgType.LANGUAGE_ISO_CODE, locale.getLanguage()))).selectAll().getQuery().executeAsMoList();
		// locale.getLanguage() gives the ISO language code, for example fr for Locale.FRANCE, so
		// country variants share one description; when no row matches, the placeholder is
		// returned.
		if (descriptionLgMos.isEmpty()) {
			return "?????";
		}
		String description = descriptionLgMos.get(0).get(descriptionField);
		// A row with a null description gives an empty string instead of the placeholder.
		if (description == null) {
			return "";
		}
		return description;
	}

}
