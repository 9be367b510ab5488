/*
 * Turns raw audit rows into readable text and links audited object types to their audit tables.
 * Each stringifier reads an audit row's column name, stored value and entity type id, then
 * resolves the audited ObjectType through getAuditedType. It then finds the matching Field to
 * localize its name, or turns a stored id into the linked object's description. Whenever a step
 * cannot be resolved, it falls back to the raw stored string. registerAudit attaches an
 * AuditMappingBuilder to a type under the AUDIT key, getAudit reads it back to map key fields to
 * audit fields, and format renders key values as column=value pairs.
 */
package com.brabetor.metamodel.functions.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.Nullable;

public class AuditUtils {
	
	/**
	 * Key under which registerAudit stores a type's mapping builder and getAudit reads it back.
	 */
	public static final KeyInfo<AuditMappingBuilder> AUDIT = TypeKeyInfoGenerator.createKey();
    
    private static final Log log = LogFactory.getLog(AuditUtils.class);
	
	/**
	 * A stored value equal to the audited type's name or its table name marks a whole-object
	 * creation or deletion row rather than a field change; the comparison is exact and
	 * case-sensitive, and value must not be null.
	 */
	public static boolean isAuditTag(String value, ObjectType auditedObjectType) {
		return value.equals(auditedObjectType.getName()) || value.equals(auditedObjectType.getTableName());
	}

	/**
	 * Displays the audited column of an audit row as the localized name of the matching field; if
	 * the entity type cannot be resolved or has no field for that column, the raw column name is
	 * shown.
	 */
	public static class FieldNameStringifier implements MoStringifier {

		private final StringField fieldName;
		private final LinkField entityTypeField;

        public FieldNameStringifier(StringField fieldName, LinkField entityTypeField) {
			this.entityTypeField = entityTypeField;
			this.fieldName = fieldName;
        }

        public String toString(ManagedObject instrumentDataMo, ReadOnlyMoSet moSet) {
            if (instrumentDataMo == null) {
                return "";
            }
            final String auditFieldName = instrumentDataMo.get(fieldName);
            if (StringUtils.isEmptyString(auditFieldName)) {
                return "";
            }
            // The two-argument getAuditedType passes no extra fields, so it resolves only through
            // the entity type id and never yields the portfolio life-period type.
            ObjectType entityType = getAuditedType(instrumentDataMo, entityTypeField);
	        if (entityType == null) {
		        return auditFieldName;
	        }
	        final Field auditedField = entityType.findFieldForColumn(auditFieldName);
            if(auditedField == null) {
            	return auditFieldName;
            }
			return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(auditedField);
        }
    }
	
	/**
	 * Toutes les auditsMo ont le meme format ici : entityType et entityId sont toujours utilisés
	 */
	public static class FieldValueStringifier implements MoStringifier {

		private final StringField valueField;
		private final StringField fieldName;
		private final LinkField entityTypeField;
		/**
		 * Optional; when null (three-argument constructor) the portfolio life-period fallback in
		 * toString is never taken.
		 */
		private final LinkField parentEntityTypeField;

		public FieldValueStringifier(StringField valueField, StringField fieldName, LinkField entityTypeField) {
			this(valueField, fieldName, entityTypeField, null);
		}

		public FieldValueStringifier(StringField valueField, StringField fieldName, LinkField entityTypeField, LinkField parentEntityTypeField) {
			this.valueField = valueField;
			this.fieldName = fieldName;
			this.entityTypeField = entityTypeField;
			this.parentEntityTypeField = parentEntityTypeField;
		}

		/**
		 * Creation and deletion markers become a translated type plus "created" or "deleted", and
		 * link values become the target object's description. Shared-category ids become the
		 * typology value's description, and calculation-option values are looked up through the
		 * option's target type. Every step that fails to resolve returns the raw value.
		 */
		public String toString(ManagedObject auditedMo, ReadOnlyMoSet moSet) {
			if (auditedMo == null) {
				return "";
			}
			final String value = auditedMo.get(valueField);
			if (StringUtils.isEmptyString(value)) {
				return "";
			}
			ObjectType entityType = getAuditedType(auditedMo, entityTypeField);
			// might be portfolio lifeperiods
			if (entityType == null) { // audits pour les périodes de vie
				// Only rows whose parent entity type resolves to the portfolio type and whose
				// entity type id is -1 are treated as life-period audits; anything else keeps the
				// raw value.
				if (!isPortfolioLifePeriodAuditType(auditedMo, entityTypeField, parentEntityTypeField)) {
					return value;
				}
				entityType = PortfolioLifePeriodType.INSTANCE;
				
			}
			AuditInfo auditInfo = entityType.getAdditionalData(AuditInfo.ID);
			if (isAuditTag(value, entityType)) {
				// The label depends on which of the audit info's value fields this stringifier was
				// built for: its old-value field yields "created", its new-value field "deleted",
				// and any other field keeps the raw value.
				if (auditInfo.getOldValue().equals(valueField)) {
					return ModelDescResource.getResource(moSet.getCurrentLocale()).translate(entityType) + " " + KeyWordsProvider.getString("created", moSet.getCurrentLocale());  // Création de l'objet
				} else if (auditInfo.getNewValue().equals(valueField)) {
					return ModelDescResource.getResource(moSet.getCurrentLocale()).translate(entityType) + " " + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());  // Suppression de l'objet
				} else {
					return value;
				}
			}
            final String auditFieldName = auditedMo.get(fieldName);
            if (StringUtils.isEmptyString(auditFieldName)) {
            	return value;
            }

			Field auditedField = entityType.findFieldForColumn(auditFieldName);
			if (auditedField == null) {
				return value;
			}
			if (auditedField instanceof LinkField) {
				return stringify(value, moSet, ((LinkField) auditedField).getTargetType());
			}
			if (isSharedTypo(auditedField)) {
				Integer linkId = convert(value);
				// Shared typology values are keyed by both the shared typo type id derived from
				// the field and the value id, so the stored id alone cannot find the row; if no
				// row matches, the raw value is shown.
				final ManagedObject mo = moSet.findMo(KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, PortfolioType.getShareTypoTypeId(auditedField)).set(TTypogenValueType.ID, linkId).getKey());
				if(mo == null) {
					return value;
				}
				final MoStringifier stringifier = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getStringifier(TTypogenValueType.INSTANCE);
				return stringifier.toString(mo, moSet);
			}

			// Cas particulier des codes options de calcul
			if(CalcOptionValueType.INSTANCE.equals(auditedField.getObjectType()) && auditInfo.getParentEntity() != null) {
				// For calculation option values the row's entity id is the option value id, and
				// its option code names a CalcOptionType column. When that column is a link, the
				// stored value is read as an id in the link's target type; for example, a value
				// "7" shows that type's object with id 7. A non-numeric value, a missing object or
				// a non-link column leaves the raw value.
				Integer calcOptionValueId = auditedMo.get(AuditLinkedType.ENTITY_ID);
				ManagedObject calcOptionValueMo = moSet.findMo(KeyBuilder.createSingle(CalcOptionValueType.INSTANCE, calcOptionValueId));
				if (calcOptionValueMo != null) {
					String optionCode = calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE);
					Field optionField = CalcOptionType.INSTANCE.getFieldForColumn(optionCode);
					if (optionField instanceof LinkField) {
						ObjectType targetType = ((LinkField) optionField).getTargetType();
						Integer intValue = IntegerUtils.getInteger(value);
						if (intValue == null) {
							return value;
						}
						// Only the first matching object is displayed.
						MoList valueMos = moSet.getAll(targetType, new MoFieldFilter(targetType.getIdField(), intValue));
						ManagedObject typoMo = valueMos.getFirstOrNull();
						if (typoMo != null) {
							return TypeStringifiers.getStringifier(targetType).toString(typoMo, moSet);
						}
					}
				} else {
					return value;
				}
			}
			return value;
		}

		/**
		 * Callers pass the row's own entity type field as the linked field, so the test is that
		 * the parent type resolves to the portfolio type and the entity type id equals -1.
		 */
		private boolean isPortfolioLifePeriodAuditType(ManagedObject auditedMo, LinkField linkedEntityTypeField, LinkField parentEntityTypeField) {
			if (parentEntityTypeField != null) {
				return PortfolioType.INSTANCE.equals(getAuditedType(auditedMo, parentEntityTypeField))
						&& IntegerUtils.equals(auditedMo.get(linkedEntityTypeField), -1);
			}
			return false;
		}

		private boolean isSharedTypo(Field auditedField) {
			return PortfolioType.isSharedCategoryField(auditedField);
		}

		private String stringify(String value, ReadOnlyMoSet moSet, ObjectType targetType) {
			// Only types with a single key field can be found from one stored id; composite-key
			// targets, non-numeric values and lookups returning zero or several objects all fall
			// back to the raw value.
			if (targetType.getKeyFields().size() == 1) {
				Integer linkId = convert(value);
				if (linkId != null) {
					final Field keyFieldForLinkType = targetType.getSingleKey();
					final MoList links = moSet.find(targetType, keyFieldForLinkType, linkId);
					if (links.size() == 1) {
						final ManagedObject link = links.getFirstOrNull();
						return getLinkStringifier(moSet, targetType).toString(link, moSet);
					}
				}
			}
			return value;
		}

		/**
		 * Subclasses may override this to change how a resolved link object is displayed; by
		 * default the locale's description handler supplies the target type's stringifier.
		 */
		protected MoStringifier getLinkStringifier(ReadOnlyMoSet moSet, ObjectType auditedFieldTypeLinkObjectType) {
			return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getStringifier(auditedFieldTypeLinkObjectType);
		}
	}

	/**
	 * Stringifier pour les entités où le champ FIELD_NAME est rempli si c'est une modification de valeur
	 * et FIELD_NAME est vide pour l'historique de création d'entité ou sa suppression
	 */
	public static class CreationDeletionMoStringifier implements MoStringifier {

		/**
		 * Renders every row whose field name is set; it is built with the same type and fields, so
		 * both stringifiers read the same columns.
		 */
		private final SimpleFieldValueStringifier defaultValueStringifier;
		private final ObjectType objectType;
		private final StringField valueField;
		private final StringField fieldNameField;

		public CreationDeletionMoStringifier(ObjectType objectType, StringField valueField, StringField fieldNameField) {
			this.objectType = objectType;
			this.valueField = valueField;
			this.fieldNameField = fieldNameField;
			this.defaultValueStringifier = new SimpleFieldValueStringifier(objectType, fieldNameField, valueField);
		}

		/**
		 * There is no null check on auditMo here, so callers must pass a row.
		 */
		public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
			ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
			String value = auditMo.get(valueField);
			if (StringUtils.isEmptyString(value)) {
				return "";
			}

			String fieldName = auditMo.get(fieldNameField);
			// field name is empty only by create or delete mode
			if (StringUtils.isEmptyString(fieldName)) {
				AuditInfo auditInfo = objectType.getAdditionalData(AuditInfo.ID);
				// With an empty field name, a value equal to the type's name or table name becomes
				// the translated type plus "created" (old-value field) or "deleted" (new-value
				// field); any other value is shown as stored.
				if (isCreationOrDeletion(value)) {
					if (auditInfo.getOldValue().equals(valueField)) {
						return modelDescResource.translate(objectType) + " " + KeyWordsProvider.getString("created", moSet.getCurrentLocale());  // Création de l'objet
					} else if (auditInfo.getNewValue().equals(valueField)) {
						return modelDescResource.translate(objectType) + " " + KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());  // Suppression de l'objet
					} else {
						return value;
					}
				} else {
					return value;
				}
			}
			return defaultValueStringifier.toString(auditMo, moSet);
		}

		private boolean isCreationOrDeletion(String value) {
			return value.equals(objectType.getName()) || value.equals(objectType.getTableName());
		}
	}

	/**
	 * Shows the audited column as the localized field name of the fixed object type given at
	 * construction, falling back to the column name when the type has no such column.
	 */
	public static class SimpleFieldNameStringifier implements MoStringifier {

		private final StringField fieldName;
		private final ObjectType objectType;

		public SimpleFieldNameStringifier(ObjectType objectType, StringField fieldName) {
			this.fieldName = fieldName;
			this.objectType = objectType;
		}

		public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
			final String columnName = auditMo.get(fieldName);
			if (StringUtils.isEmptyString(columnName)) {
				return "";
			}
			Field auditedField;
			try {
				auditedField = objectType.getFieldForColumn(columnName);
			} catch (InvalidCodeException e) {
				return columnName;
			}
			final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
			// Line breaks become spaces, then double spaces collapse in a single pass: "Date\n de
			// fin" becomes "Date  de fin" and then "Date de fin", while three consecutive spaces
			// would still leave two.
			return descriptionHandler.getName(auditedField).replaceAll("\n", " ").replaceAll("  ", " ");
		}
	}


	/**
	 * Renders a stored value for a fixed audited type, turning link and integer ids into
	 * descriptions through the field's own stringifier.
	 */
	public static class SimpleFieldValueStringifier implements MoStringifier {

		private final ObjectType auditedObjectType;
		private final StringField valueField;
		private final StringField fieldName;

		public SimpleFieldValueStringifier(ObjectType auditedObjectType, StringField fieldName, StringField valueField) {
			this.fieldName = fieldName;
			this.auditedObjectType = auditedObjectType;
			this.valueField = valueField;
		}

		public String toString(ManagedObject auditedMo, ReadOnlyMoSet moSet) {
			if (auditedMo == null) {
				return "";
			}
			final String value = auditedMo.get(valueField);
			if (StringUtils.isEmptyString(value)) {
				return "";
			}
			final String auditFieldName = auditedMo.get(fieldName);
			if (StringUtils.isEmptyString(auditFieldName)) {
				return value;
			}

			Field auditedField;
			try {
				// An unknown column makes toString return the column name, not the value.
				auditedField = auditedObjectType.getFieldForColumn(auditFieldName);
			} catch (InvalidCodeException e) {
				return auditFieldName;
			}
			// SPECIFIC ATTRS INSTRUMENTS
			if (ATTRInstrumentType.INSTANCE.equals(auditedObjectType) && ATTRInstrumentType.UNDER_TYPE.getColumnName().equals(auditFieldName)) {
				// on récupère l'instrument associé au type sous instrument
				final LinkField instrumentField = UnderInstrType.getInstrumentField(IntegerUtils.getInteger(value));
				// For the instrument sub-type column the value is a sub-type id, and the label is
				// the bundle entry "<object type name>.<field name>" of the instrument link field
				// it maps to; if no field maps, the link/integer handling below applies.
				if (instrumentField != null) {
					final ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
					return resource.getBundleValue(instrumentField.getObjectType().getName() + "." + instrumentField.getName());
				}
			}
			// LINK OR INTEGER FIELD
			if (auditedField instanceof LinkField  || auditedField instanceof IntegerField) {
				return getStringifiedLinkOrInteger(moSet, value, auditedField);
			}
			return value;
		}

		@Nullable
		private String getStringifiedLinkOrInteger(ReadOnlyMoSet moSet, String value, Field auditedField) {
			// Builds a temporary object of the audited type that holds only this field set to the
			// parsed id, because the field stringifier formats a field of a whole object. A soft
			// link or a non-numeric value is returned unchanged.
			Integer linkId = convert(value);
			if(linkId == null) {
				return value;
			}
			final MoStringifier stringifier = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getStringifier(auditedField);
			final ManagedObject mo = ManagedObjectBuilder.init(auditedObjectType).set(auditedField, linkId).getMo();

			if(auditedField instanceof LinkField && ((LinkField)auditedField).isSoftLink()) {
				return value;
			}
			return stringifier.toString(mo, moSet);
		}
	}

	/**
	 * Maps each key field of an audited type to the field of its audit type that stores the same
	 * value; the typed overloads keep both sides of a pair the same field kind.
	 */
	public interface AuditMappingBuilder {
		AuditMappingBuilder addKeyMapping(IntegerField field, IntegerField auditField);
		AuditMappingBuilder addKeyMapping(DateField field, DateField auditField);
		AuditMappingBuilder addKeyMapping(LinkField field, LinkField auditField);
        AuditMappingBuilder addKeyMapping(StringField field, StringField auditField);

        ObjectType getAuditType();
		Field getAuditField(Field field);
    }

	private static class AuditMappingBuilderImpl implements AuditMappingBuilder {

		private final ObjectType auditType;
		/**
		 * Registering the same field twice keeps only the last audit field; getAuditField returns
		 * null for a field that was never mapped.
		 */
		private final Map<Field, Field> mappingFields = new HashMap<Field, Field>();

		private AuditMappingBuilderImpl(ObjectType auditType) {
			this.auditType = auditType;
		}

		public AuditMappingBuilder addKeyMapping(IntegerField field, IntegerField auditField) {
			mappingFields.put(field, auditField);
			return this;
		}

		public AuditMappingBuilder addKeyMapping(DateField field, DateField auditField) {
			mappingFields.put(field, auditField);
			return this;
		}

		public AuditMappingBuilder addKeyMapping(LinkField field, LinkField auditField) {
			mappingFields.put(field, auditField);
			return this;
		}

        public AuditMappingBuilder addKeyMapping(StringField field, StringField auditField) {
            mappingFields.put(field, auditField);
            return this;
        }

        public ObjectType getAuditType() { return auditType; }

		public Field getAuditField(Field field) { return mappingFields.get(field); }
	}
	
	/**
	 * Attaches a fresh, empty mapping to type and returns it so key mappings can be chained onto
	 * the registration.
	 */
	public static AuditMappingBuilder registerAudit(final ObjectType type, final ObjectType auditType) {
		final AuditMappingBuilderImpl auditMappingBuilder = new AuditMappingBuilderImpl(auditType);
		type.registerAdditionalData(AUDIT, auditMappingBuilder);
        return auditMappingBuilder;
	}
	
	public static AuditInfo getAuditInfo(ObjectType objectType) {
		return objectType.getAdditionalData(AuditInfo.ID);
	}
	
	public static AuditMappingBuilder getAudit(final ObjectType type) {
		return type.getAdditionalData(AUDIT);
	}
	
	/**
	 * Renders one key value as COLUMN=value. Overloads resolve at compile time, so a DateField
	 * gets the date-formatted version below only when its static type is DateField.
	 */
	public static String format(Field field, Key key) {
		return field.getColumnName() + "=" + key.getValue(field);
	}
	
	public static String format(DateField field, Key key) {
		return field.getColumnName() + "=" + DateUtils.format(key.getValue(field));
	}
	
	/**
	 * Parses a stored value as an id: "42" gives 42, while null or non-numeric text gives null
	 * instead of throwing, which callers treat as "show the raw value".
	 */
	private static Integer convert(final String value) {
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static ObjectType getAuditedType(ManagedObject auditMo, LinkField entityTypeField) {
		return getAuditedType(auditMo, entityTypeField, null, null);
	}

	/**
	 * A null entity type id gives null. The life-period check runs first because that case uses id
	 * -1. Any exception from the entity-type lookup is logged at info level and also gives null,
	 * so callers fall back to raw text.
	 */
	public static ObjectType getAuditedType(ManagedObject auditMo, LinkField entityTypeField, LinkField linkedEntityTypeField, LinkField parentEntityTypeField) {
		Integer entityTypeId = auditMo.get(entityTypeField);
		if (entityTypeId == null) {
			return null;
		}
		try {
			if (isPortfolioLifePeriodAuditType(auditMo, linkedEntityTypeField, parentEntityTypeField, entityTypeId)) {
				return PortfolioLifePeriodType.INSTANCE;
			}
			return TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
		} catch (Exception e) {
			log.info(e.getMessage());
		}
		return null;
	}

	/**
	 * True only when both extra fields are given, the entity type id and the linked entity type
	 * field both equal -1, and the parent entity type field equals 1.
	 */
	private static boolean isPortfolioLifePeriodAuditType(ManagedObject auditMo, LinkField linkedEntityTypeField, LinkField parentEntityTypeField, Integer entityTypeId) {
		return linkedEntityTypeField != null
				&& parentEntityTypeField != null
				&& IntegerUtils.equals(entityTypeId, -1)
				&& IntegerUtils.equals(entityTypeId, auditMo.get(linkedEntityTypeField))
				&& IntegerUtils.equals(1, auditMo.get(parentEntityTypeField));
	}
	
}
