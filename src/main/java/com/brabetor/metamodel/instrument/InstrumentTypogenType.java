/*
 * Defines the metamodel for generic typed characteristics of instruments: each row links an
 * instrument, a typogen type and a source, carries an effective date, and holds its value in one
 * of five nullable columns (link id, integer, string, date, double). The static block sets the key
 * and index, then registers metadata so generic code can work with the type: a provider tied to
 * the instrument's modification date via INSTR_ID, audit info, the value-column mapping, a
 * stringifier, event-trigger flags, the entity type field and a TypogenLinkValueKey describing how
 * LINK_VALUE points at typogen values.
 */
package com.brabetor.metamodel.instrument;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.EntityTypeIdField;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.TypogenLinkValueKey;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.multiviews.EventObjectTypeSourceDescription;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.audit.InstrumentTypogenAuditInfo;
import com.brabetor.metamodel.instrument.utils.DistantModifDateProvider;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType.TypogenCharacteristic;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

public class InstrumentTypogenType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentTypogen").setTableName("INSTRUMENT_TYPOGEN");

	public final static ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField		INSTR_ID			= init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
	/**
	 * Declared with asSoftLink, unlike the instrument and source links, which use asLink.
	 */
	public static final LinkField		TYPOGEN_TYPE_ID		= init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").asSoftLink(TTypogenTypeType.INSTANCE);
	public static final LinkField		SOURCE_ID			= init(builder, "sourceId", "SOURCE_ID").asLink(TDataProviderType.INSTANCE);
	/**
	 * Not part of the key, so a second row for the same instrument, type and source is a key clash
	 * whatever its date.
	 */
	public static final DateField		EFFECTIVE_DATE		= init(builder, "effectiveDate", "EFFECTIVE_DATE").asDate();

	/**
	 * Holds a link id as a plain integer; its target type is described by the TypogenLinkValueKey
	 * registered below, which returns this field as the value id.
	 */
	public static final IntegerField	LINK_VALUE			= init(builder, "linkValue", "LINK_VALUE").setNullAllowed(true).asInteger();
	public static final IntegerField	INTEGER_VALUE		= init(builder, "integerValue", "INTEGER_VALUE").setNullAllowed(true).asInteger();
	/**
	 * String values are limited to 255 characters.
	 */
	public static final StringField		STRING_VALUE		= init(builder, "stringValue", "STRING_VALUE").setNullAllowed(true).asString(255);
	public static final DateField		DATE_VALUE			= init(builder, "dateValue", "DATE_VALUE").setNullAllowed(true).asDate();
	public static final DoubleField		DOUBLE_VALUE		= init(builder, "doubleValue", "DOUBLE_VALUE").setNullAllowed(true).asDouble();

	public static final int			DOUBLE_PRECISION = 6;

	static {
		builder.addKey(INSTR_ID);
		builder.addKey(TYPOGEN_TYPE_ID);
		builder.addKey(SOURCE_ID);

		builder.createIndexFromPk();

		INSTANCE.registerAdditionalData(DistantModifDateProvider.DISTANT_MODIF_DATE, new DistantModifDateProvider(
				InstrumentType.MODIF_DATE,
				INSTR_ID));
		INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrumentTypogenAuditInfo());
		// Registers the FieldValue mapping defined at the end of the class, so generic code can
		// pick the column that matches a characteristic's value kind.
		INSTANCE.registerAdditionalData(FieldValue.ID, new FieldValue());

		// Builds a label from resolved names when it can, else from raw ids; a null object gives
		// an empty string.
		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
			if (mo == null) {
				return "";
			}
			Integer instrId = mo.get(INSTR_ID);
			Integer typogenTypeId = mo.get(TYPOGEN_TYPE_ID);
			Integer sourceId = mo.get(SOURCE_ID);

			// Targets are looked up in the given moSet and named through the stringifiers
			// registered for their own types; a missing target leaves its name empty.
			ManagedObject instrMo = MoLinkUtils.findTargetMo(mo, INSTR_ID, moSet);
			String instrName = "";
			if (instrMo != null) {
				instrName = TypeStringifiers.getStringifier(InstrumentType.INSTANCE).toString(instrMo, moSet);
			}
			ManagedObject typogenTypeMo = MoLinkUtils.findTargetMo(mo, TYPOGEN_TYPE_ID, moSet);
			String typogenTypeName = "";
			if (typogenTypeMo != null) {
				typogenTypeName = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenTypeMo, moSet);
			}

			// Falls back to ids only when both names are empty, e.g. instrId 12, type 3, source 5
			// gives " [12] - [3] - [5]" with a leading space. If either name is found the source
			// is dropped, e.g. instrument "ABC" with no type gives "ABC - ".
			if (StringUtils.isEmptyString(instrName) && StringUtils.isEmptyString(typogenTypeName)) {
				return " [" + instrId + "] - [" + typogenTypeId + "] - [" + sourceId + "]";
			} else {
				return instrName + " - " + typogenTypeName;
			}
		});

		// All five value columns are tagged with the same MO_TYPOGEN field type.
		LINK_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_TYPOGEN);
		INTEGER_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_TYPOGEN);
		DOUBLE_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_TYPOGEN);
		STRING_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_TYPOGEN);
		DATE_VALUE.registerAdditionalData(TInstrumentFieldTypeType.FIELD_KEY, TInstrumentFieldTypeType.MO_TYPOGEN);

		// Marks this table as one that triggers events and names INSTR_ID as its instrument field.
		INSTANCE.registerAdditionalData(EventObjectTypeSourceDescription.INSTR_ID_FIELD, INSTR_ID);
		INSTANCE.registerAdditionalData(EventObjectTypeSourceDescription.IS_EVENT_TRIGGER_TABLE, Boolean.TRUE);

		// The typogen type link serves as this type's entity type id field.
		INSTANCE.registerAdditionalData(EntityTypeIdField.ID, (EntityTypeIdField)() -> TYPOGEN_TYPE_ID);

		INSTANCE.registerAdditionalData(TypogenLinkValueKey.ID, new TypogenLinkValueKey() {
			@Override
			public ObjectType getTypogenValueLinkObjectType() {
				return TTypogenValueType.INSTANCE;
			}

			@Override
			public boolean isExternalTypogenValueObjectType(ObjectType targetType) {
				return TypogenCharacteristic.isExternalTypogenValueObjectType(targetType);
			}

			@Override
			public LinkField getTypogenTypeIdField() {
				return TYPOGEN_TYPE_ID;
			}

			@Override
			public IntegerField getTypogenValueIdField() {
				return LINK_VALUE;
			}

			@Override
			public LinkField getTypogenCharacTypeIdField() {
				// The characteristic type id lives on the typogen type object, so this returns a
				// field of TTypogenTypeType, not one of this class.
				return TTypogenTypeType.CHARAC_TYPE_ID;
			}

			@Override
			public Integer getTypogenCharacTypeIdFromValueObjectType(ObjectType valueObjectType) {
				// Maps the value object type to its characteristic and returns that
				// characteristic's id.
				return TypogenCharacteristic.fromValueObjectType(valueObjectType).getId();
			}

		});
	}

	/**
	 * Maps each value kind to the nullable column that stores it, one getter per kind.
	 */
	public static class FieldValue implements TTypogenCharacteristicType.FieldValue {

		@Override
		public Field getLinkField() {
			return LINK_VALUE;
		}

		@Override
		public Field getIntegerField() {
			return INTEGER_VALUE;
		}

		@Override
		public Field getStringField() {
			return STRING_VALUE;
		}

		@Override
		public Field getDoubleField() {
			return DOUBLE_VALUE;
		}

		@Override
		public Field getDateField() {
			return DATE_VALUE;
		}

	}
}
