/*
 * Builds the header label of an instrument external-code column. toString reads the
 * comma-separated MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES parameter from the set and picks the
 * entry at this column's position. When an external code type with that code is in the set, that
 * type's own stringifier labels the header. Otherwise the header is the translated name of the
 * field given at construction.
 */
package com.brabetor.tablemodel.restitution;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.util.List;

public class ExternalCodeHeaderStringifier  implements SimpleStringifier{
	private final StringField externalCodeField;
	private final int extenalCodeFieldIndex;

	public ExternalCodeHeaderStringifier(StringField externalCodeField, int extenalCodeFieldIndex) {
		this.externalCodeField = externalCodeField;
		this.extenalCodeFieldIndex = extenalCodeFieldIndex;
	}

	@Override
	public String toString(ReadOnlyMoSet moSet) {
		List<String> externalCodeFavorites = StringUtils.splitAtCommasAsStrings(AttrParamUtils.getValue(ATTRParamType.MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES.getParamName(), moSet));
		// The position is 1-based, hence the minus one below. With favorites "A,B", position 2
		// reads "B", while position 3 skips the lookup and falls back to the field name.
		if(externalCodeFavorites.size() >= extenalCodeFieldIndex) {
			ManagedObject externalCodeTypeMo = moSet.find(TExternalCodeTypeType.INSTANCE, TExternalCodeTypeType.EXT_CODE, externalCodeFavorites.get(extenalCodeFieldIndex - 1)).getFirstOrNull();
			if(externalCodeTypeMo != null) {
				return TypeStringifiers.getStringifier(TExternalCodeTypeType.INSTANCE).toString(externalCodeTypeMo, moSet);
			}
		}
		return ModelDescResource.getResource(moSet.getCurrentLocale()).translate(externalCodeField);
	}
}
