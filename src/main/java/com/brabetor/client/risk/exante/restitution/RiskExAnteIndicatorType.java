/*
 * Declares the metamodel type for RISK_EX_ANTE_INDICATOR rows: an integer ID key, a NAME and a
 * CATEGORY_ID link to the indicator category type. It also registers how these rows are turned
 * into display text. The stringifier maps an indicator name either to a translated weight label or
 * to the localized header of the table-model column that the name refers to.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.tablemodel.restitution.risk.exante.TRiskExAnteIndicatorCategoryType;

class RiskExAnteIndicatorType {

	/**
	 * Static initializers run in text order, so the builder must be declared before INSTANCE, the
	 * fields and the static block that use it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskExAnteIndicator").setTableName("RISK_EX_ANTE_INDICATOR");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
	public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "category", "CATEGORY_ID").asLink(
			TRiskExAnteIndicatorCategoryType.INSTANCE);

	static {
		// The key and the stringifier are registered once, when the class is first initialized.
		builder.addKey(ID);

		TypeStringifiers.registerStringifier(INSTANCE, new IndicatorMoStringifier());
	}

	private static class IndicatorMoStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// A null row renders as an empty string instead of failing.
			if (mo == null) {
				return "";
			}

			String indicatorFieldName = mo.get(NAME);
			// Weight indicator names are handled before the column lookup and take their label
			// from IndicatorTypeHelper.
			if (IndicatorTypeHelper.isPortfOrBenchWeightIndicator(indicatorFieldName)) {
				return IndicatorTypeHelper.getTranslatedNameForWeight(indicatorFieldName);
			}
			
			Field modelTableField = IndicatorTypeHelper.getTableModelFieldFromIndicatorName(indicatorFieldName);
			TableModels.Accessor accessor = TableModels.getAccessor(modelTableField);

			// The header is rendered in the locale of the MoSet passed in and flattened to one
			// line.
			return TableModelsColumnsHelper.getNameOnOneLine(accessor, BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()), moSet);
		}
	}
}
