/*
 * Builds one calc option MO for a setting id by starting from the default setting and overlaying
 * each option value stored in a MoSet for that id. Each value row holds a column code and a string
 * value. The code picks a field of the option type, and the string is converted to that field's
 * type before it is set.
 */
package com.brabetor.client.utils.calcoptions;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.StringToFieldValueConverterVisitor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CalcOptionUtils {

	private static final Log log = LogFactory.getLog(CalcOptionUtils.class);

	/**
	 * Creates a CalcOption MO for the given setting id, filled with the option values found in the specified {@link MoSet}.
	 */
	public static ManagedObject createCalcOptionMo(Integer id, MoSet moSet) {
		// Options with no value row keep the default setting's values; only the id is overwritten
		// at the start.
		ManagedObjectBuilder calcOptionMoBuilder = CalcOptionType.DEFAULT_SETTING_MO.cloneBuilder().set(CalcOptionType.ID, id);

		List<ManagedObject> calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE, new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, id));
		for (ManagedObject calcOptionValueMo : calcOptionValueMos) {
			String code = calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE);
			String value = calcOptionValueMo.get(CalcOptionValueType.VALUE);

			try {
				Field field = CalcOptionType.INSTANCE.getFieldForColumn(code);
				StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
				field.safeVisitField(visitor);

				calcOptionMoBuilder.set(field, visitor.getConvertedValue());
			}
			catch (InvalidCodeException e) {
				// A code or value that raises InvalidCodeException is logged and skipped, so that
				// option keeps its default instead of failing the whole MO.
				log.warn("Erroneous value for setting " + id + " - option '" + code + "' = " + value);
			}
		}
		return calcOptionMoBuilder.getMo();
	}
}
