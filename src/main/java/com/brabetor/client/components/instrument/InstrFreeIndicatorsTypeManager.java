/*
 * Builds a temporary object type holding one double field per free indicator type in the given
 * read-only MO set, and provides a name provider that labels those fields. The constructor queries
 * the indicator types, creates a field for each, and tags each field with its source MO and
 * display text through two static keys. getFields exposes the non-key fields, and the nested
 * provider reads the display text back. It mirrors the external-code manager, except for the extra
 * free-indicator condition and the numeric field kind.
 */
package com.brabetor.client.components.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.List;

public class InstrFreeIndicatorsTypeManager {

	/**
	 * Public so callers can recover the indicator type MO from a generated field, for example to
	 * look up its values.
	 */
	public static final KeyInfo<ManagedObject> INDICATOR_MO = TypeKeyInfoGenerator.createKey();
	/**
	 * Display text per field, read only by the nested provider.
	 */
	private static final KeyInfo<String> INDICATOR_NAME = TypeKeyInfoGenerator.createKey();

	private final ObjectType instrFreeIndicatorsType;

	public InstrFreeIndicatorsTypeManager(ReadOnlyMoSet moSet) {
		// The type is built once here. Indicator types added to moSet later do not get fields.
		instrFreeIndicatorsType = createInstrFreeIndicatorsType(moSet);
	}

	public FieldNameProvider getFieldNameProvider(MoDescriptionHandler descriptionHandler) {
		return new InstrFreeIndicatorsFieldNameProvider(descriptionHandler);
	}

	public List<Field> getFields() {
		return instrFreeIndicatorsType.getFieldsWithoutKeyFields();
	}

	private ObjectType createInstrFreeIndicatorsType(ReadOnlyMoSet moSet) {
		// An indicator type must pass both parts of the AndFilter: its ID must be strictly greater
		// than DEFAULT_TYPE_ID, and it must match isFreeIndicatorFilter. A type matching only one
		// part gets no field.
		MoList externalIndicatorMos = moSet.getAll(TIndicatorTypeType.INSTANCE,
				new AndFilter(new StrictlyGreaterThanFilter(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID), TIndicatorTypeType.isFreeIndicatorFilter()));
		MoStringifier stringifier = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE);
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("indicatorTmpType");
		for (ManagedObject externalIndicatorMo : externalIndicatorMos) {
			String fieldName = XmlExpertFilterParser.XmlFieldPrefix.INDIC.getFieldName(externalIndicatorMo);
			// The fields are doubles, unlike the string fields built for external codes. The
			// prefixed name is used as both the name and the label.
			DoubleField field = FieldFactory.init(builder, fieldName, fieldName).asDouble();
			field.registerAdditionalData(INDICATOR_MO, externalIndicatorMo);
			// The label is computed once against moSet and stored on the field.
			field.registerAdditionalData(INDICATOR_NAME, stringifier.toString(externalIndicatorMo, moSet));
		}
		return builder.getObjectType();
	}

	private static class InstrFreeIndicatorsFieldNameProvider implements FieldNameProvider {

		private final MoDescriptionHandler descriptionHandler;

		private InstrFreeIndicatorsFieldNameProvider(MoDescriptionHandler descriptionHandler) {
			this.descriptionHandler = descriptionHandler;
		}

		@Override
		public String getLocalizedName(Field field, boolean isForCategoryMenu) {
			// Returns the text stored at construction, whatever the value of isForCategoryMenu.
			return INDICATOR_NAME.getAdditionalData(field);
		}

		public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
			return descriptionHandler.getStringifier(objectType);
		}

		public MoFilter getSpecificFilter(ObjectType objectType, LinkField field) {
			return null;
		}
	}

}
