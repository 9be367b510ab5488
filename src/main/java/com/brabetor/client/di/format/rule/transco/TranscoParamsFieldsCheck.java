/*
 * Checks, for one source format, that every transcoding parameter reads its input from a field the
 * format actually supplies. process collects the field names of the format's source parameters,
 * then uses getAllAvailableTranspoFields and getTransposedValues to gather the transposition
 * values reachable from mappings on those names, and keeps only those belonging to the same
 * format. It then walks each parameter that names a transco: an unknown transco gets one warning,
 * otherwise each transco parameter targeting that field is checked against both field sets. All
 * findings are warnings added to the MoReport, and no state survives between calls.
 */
package com.brabetor.client.di.format.rule.transco;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.metamodel.di.DIExternalTranscoType;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Vérification que les champs des mycroparamètres de transco proviennent bien soit d'un champ du flux soit d'un champ issu de la transposition
 */
public class TranscoParamsFieldsCheck implements MoCheck {
	@Override
	public ObjectType getTargetType() {
		// The check runs once per source format object, which is why process receives the format
		// MO and looks everything else up from it.
		return SourceFormatType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		// No extra types are declared as needed beyond the target type.
		return new ObjectType[0];
	}

	@Override
	public void process(ManagedObject formatMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		String formatName = formatMo.get(SourceFormatType.FORMAT_NAME);
		MoList sourceParamMos = moSet.find(SourceParametersType.INSTANCE, SourceParametersType.FORMAT_NAME, formatName);
		List<String> sourceParamFields = MoUtils.getValues(sourceParamMos, SourceParametersType.FIELD);
		// Mappings are matched on field name alone, so this set can hold values from other
		// formats; the next line narrows it.
		Set<ManagedObject> transpoValueMos = getAllAvailableTranspoFields(sourceParamFields, moSet);
		// Example: if field CODE is mapped by transposition in formats A and B, checking A keeps
		// only the values whose FORMAT_NAME is A.
		transpoValueMos.removeIf(mo -> !Objects.equals(formatName, mo.get(SourceTranspositionValueType.FORMAT_NAME)));
		// Only the distinct FIELD names matter from here on, since the check compares names, not
		// objects.
		Set<String> allAvailableTranspoFields = MoUtils.getDistinctValues(transpoValueMos, SourceTranspositionValueType.FIELD);
		for (ManagedObject sourceParamMo : sourceParamMos) {
			String transcoName = sourceParamMo.get(SourceParametersType.TRANSCO);
			// Parameters with no transco name are skipped entirely, so they never produce a
			// message.
			if(!StringUtils.isEmptyString(transcoName)) {
				if(!moSet.hasObjects(DIExternalTranscoType.INSTANCE, DIExternalTranscoType.NAME, transcoName)) {
					// When the transco is not declared, only this warning is raised and its
					// parameters are not inspected.
					report.addMessage(sourceParamMo.getKey(), SourceParametersType.TRANSCO, Message.warning("msg.di.transco.notFound").set("NAME", transcoName));
				} else {
					// Only transco parameters whose target field and format both equal this
					// parameter's field and format are checked.
					List<ManagedObject> transcoParamMos = getTranscoParamMos(sourceParamMo, moSet);
					for (ManagedObject transcoParamMo : transcoParamMos) {
						String inputField = transcoParamMo.get(SourceTranscoParamType.INPUT_FIELD);
						// An input field passes if it is a direct source field or a transposed
						// one. With source fields [CODE] and transposed fields [ISSUER], input
						// ISSUER passes and PRICE is reported.
						if(!sourceParamFields.contains(inputField) && !allAvailableTranspoFields.contains(inputField)) {
							report.addMessage(transcoParamMo.getKey(), SourceTranscoParamType.INPUT_FIELD, Message.warning("msg.di.transco.fieldNotMapped").set("FIELD", inputField).set("TRANSCO", transcoName).set("FORMAT", formatName));
						}
					}
				}
			}
		}
	}

	/**
	 * Mappings are looked up by field name only. For each transposition mapping, all the
	 * transposition values found at that mapping's format and position are kept.
	 */
	public static Set<ManagedObject> getAllAvailableTranspoFields(Collection<String> sourceParamFields, ReadOnlyMoSet moSet) {
		Set<ManagedObject> allAvailableTransoFields = new HashSet<>();
		for (String fieldName : sourceParamFields) {
			MoList transcoParamMos = moSet.find(SourceMappingType.INSTANCE, SourceMappingType.FIELD, fieldName);
			for (ManagedObject transcoParamMo : transcoParamMos) {
				// Mappings that are not transpositions contribute no fields.
				if (SourceMappingType.isTranspositionMapping(transcoParamMo)) {
					MoList values = getTransposedValues(moSet, transcoParamMo);
					if(values.isNotEmpty()) {
						for (ManagedObject value : values) {
							allAvailableTransoFields.add(value);
						}
					}
				}
			}
		}
		return allAvailableTransoFields;
	}

	public static MoList getTransposedValues(ReadOnlyMoSet moSet, ManagedObject sourceMappingMo) {
		if (sourceMappingMo == null) {
			// A null mapping yields an empty list rather than a failure, so callers can pass a
			// lookup result directly.
			return MoList.empty();
		}
		String formatName = sourceMappingMo.get(SourceMappingType.FORMAT_NAME);
		Integer position = sourceMappingMo.get(SourceMappingType.POSITION);

		return getTransposedValues(moSet, formatName, position);
	}

	private static MoList getTransposedValues(ReadOnlyMoSet moSet, String formatName, Integer position) {
		// A value belongs to a mapping only when both its format name and its position equal the
		// mapping's.
		return moSet.getAll(SourceTranspositionValueType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(SourceTranspositionValueType.FORMAT_NAME, formatName),
						new MoFieldFilter(SourceTranspositionValueType.POSITION, position)));
	}

	@Override
	public void reset() {
		//Le contrôle ne possède pas d'attribut de classe donc pas besoin de reset
	}

	private List<ManagedObject> getTranscoParamMos(ManagedObject sourceParamMo, ReadOnlyMoSet moSet) {
		String targetField = sourceParamMo.get(SourceParametersType.FIELD);
		String formatName = sourceParamMo.get(SourceParametersType.FORMAT_NAME);

		return moSet.getAll(SourceTranscoParamType.INSTANCE, (MoFilter) mo -> {
			String currentTargetField = mo.get(SourceTranscoParamType.TARGET_FIELD);
			String currentFormatName = mo.get((SourceTranscoParamType.FORMAT_NAME));
			// Both the target field and the format must match; a match on the field alone in
			// another format is not enough.
			return currentTargetField.equals(targetField) && currentFormatName.equals(formatName);
		});
	}

}
