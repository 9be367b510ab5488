/*
 * Formats one double field of a row with the display precision of the currently selected
 * result-value criteria. Each call resolves that criteria's field by name. It looks first on the
 * portfolio field's object type, and otherwise on the table model object type named in the
 * criteria. On first use it registers default display properties for that field in the shared
 * precision manager. It then formats the row's value with them, and returns an empty string when
 * there is no row or no selected criteria.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;

public class PtfBmkValueMoStringifier implements MoStringifier {

	private final AttrResult attrResult;
	private final PrecisionFromPropertiesManager precisionManager;
	private final ResultValueCriteriaProvider resultValueCriteriaProvider;
	private final DoubleField fieldToStringify;

	public PtfBmkValueMoStringifier(ResultValueCriteriaProvider resultValueCriteriaProvider, DoubleField fieldToStringify, AttrResult attrResult,
			PrecisionFromPropertiesManager precisionManager) {
		this.resultValueCriteriaProvider = resultValueCriteriaProvider;
		this.fieldToStringify = fieldToStringify;
		this.attrResult = attrResult;
		this.precisionManager = precisionManager;
	}

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		if (mo == null) {
			return "";
		}
		ManagedObject resultValueCriteriaMo = resultValueCriteriaProvider.getSelectedCriteria();
		if (resultValueCriteriaMo == null) {
			return "";
		}
		ObjectType objectType = this.attrResult.getPortfolioField().getObjectType();
		DoubleField field;
		String fieldName = resultValueCriteriaMo.get(ResultValueCriteriaType.FIELD_NAME);
		// A field name unknown to the portfolio result type is looked up on the table model object
		// type stored in the criteria row.
		if (objectType.hasField(fieldName)) {
			field = (DoubleField) objectType.getField(fieldName);
		} else {
			ObjectType tableObjectType = BrabetorTableModelTypeRepository.get().getObjectType(
					resultValueCriteriaMo.get(ResultValueCriteriaType.TABLE_MODEL_OBJECT_TYPE_NAME));
			field = (DoubleField) tableObjectType.getField(fieldName);
		}
		// Properties already registered for this field are kept; otherwise defaults are added that
		// use the field's own precision with floor rounding.
		if (!this.precisionManager.contains(field)) {
			OpStringifierProperties opStringifierProperties = new OpStringifierProperties(field.getPrecision(), Character.MIN_VALUE, new OpStringifierProperties.Floor(),
					new OpStringifierProperties.ExternalPrecision());
			this.precisionManager.addVisibleStringifierProperties(field, opStringifierProperties);
		}
		Stringifier valueStringifier = createFormatStringifier(field);
		// The precision comes from the criteria field while the value comes from fieldToStringify,
		// so this value is displayed at the selected criteria's precision.
		return valueStringifier.toString(mo.get(this.fieldToStringify));
	}

	private Stringifier createFormatStringifier(DoubleField field) {
		return DoubleFormatStringifierUtils.createFormatStringifier(field, this.precisionManager.getVisibleStringifierProperties(field));
	}

}
