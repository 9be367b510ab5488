/*
 * Builds, once per manager, a temporary object type with one string field per external code type
 * found in the given read-only MO set, and serves those fields plus a name provider that labels
 * them. The constructor does all the work: it queries the code types, creates one field each, and
 * attaches to every field both the source MO and its display text. getFields then hands out the
 * non-key fields. The nested provider reads the display text back from each field. Both depend on
 * the shared static keys that the constructor fills.
 */
package com.brabetor.client.components.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.util.List;

public class InstrExternalCodesTypeManager {

	/**
	 * Public so other code can go from a generated field back to the external code type MO it was
	 * built from.
	 */
	public static final KeyInfo<ManagedObject> EXTERNAL_CODE_MO = TypeKeyInfoGenerator.createKey();
	/**
	 * Holds each field's display text. Only the nested provider reads it.
	 */
	private static final KeyInfo<String> EXTERNAL_CODE_NAME = TypeKeyInfoGenerator.createKey();

	private final ObjectType instrExternalCodesType;

	public InstrExternalCodesTypeManager(ReadOnlyMoSet moSet) {
		// The type is fixed at construction, so later changes to moSet are not reflected in
		// getFields.
		instrExternalCodesType = createInstrExternalCodesType(moSet);
	}

	public FieldNameProvider getFieldNameProvider(MoDescriptionHandler descriptionHandler) {
		return new InstrExternalCodesFieldNameProvider(descriptionHandler);
	}

	public List<Field> getFields() {
		return instrExternalCodesType.getFieldsWithoutKeyFields();
	}

	private ObjectType createInstrExternalCodesType(ReadOnlyMoSet moSet) {
		// Keeps only code types that pass a strictly-greater-than filter on ID against
		// TExternalCodeTypeType.DEFAULT. An empty result gives a type with no fields.
		MoList externalMos = moSet.getAll(TExternalCodeTypeType.INSTANCE, new StrictlyGreaterThanFilter(TExternalCodeTypeType.ID, TExternalCodeTypeType.DEFAULT));
		MoStringifier stringifier = TypeStringifiers.getStringifier(TExternalCodeTypeType.INSTANCE);
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("externalCodeTmpType");
		for (ManagedObject externalMo : externalMos) {
			String fieldName = XmlExpertFilterParser.XmlFieldPrefix.EXT_CODE.getFieldName(externalMo);
			// The prefixed field name serves as both the name and the label of the string field.
			Field field = FieldFactory.init(builder, fieldName, fieldName).asString();
			field.registerAdditionalData(EXTERNAL_CODE_MO, externalMo);
			// The text is computed against moSet now, so the label is a snapshot taken at
			// construction.
			field.registerAdditionalData(EXTERNAL_CODE_NAME, stringifier.toString(externalMo, moSet));
		}
		return builder.getObjectType();
	}

	private static class InstrExternalCodesFieldNameProvider implements FieldNameProvider {

		private final MoDescriptionHandler descriptionHandler;

		private InstrExternalCodesFieldNameProvider(MoDescriptionHandler descriptionHandler) {
			this.descriptionHandler = descriptionHandler;
		}

		@Override
		public String getLocalizedName(Field field, boolean isForCategoryMenu) {
			// Ignores isForCategoryMenu and returns the text stored at construction. A field not
			// built here has no entry under this key.
			return EXTERNAL_CODE_NAME.getAdditionalData(field);
		}

		public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
			return descriptionHandler.getStringifier(objectType);
		}

		public MoFilter getSpecificFilter(ObjectType objectType, LinkField field) {
			return null;
		}
	}

}
