/*
 * Renders holding-table columns from the instrument each holding points to, and computes each
 * holding's share of the portfolio value. For a column, getStringifier picks the instrument
 * field's stringifier up front. At print time it reads the holding's instrument id, finds the
 * instrument in a lazily built id-to-instrument map, and formats it. Only the weight column gets
 * an Operation, which divides the holding's value by the summed value of all holdings. The map and
 * the sum persist across calls and are reset only by clearCache, so it has to be called when the
 * underlying object set changes, or stale values are returned.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InstrHoldingStringifierProvider implements TableModels.FieldStringifierProvider {

	private final LinkField holdingInstrIdField;
	private final DoubleField holdingValueInPortfCurField;
	
	private final MoDescriptionHandler descriptionHandler;
	private final Container container;
	private final Map<Integer, ManagedObject> instrMoById;
	/**
	 * Null means not yet computed; it is filled on the first weight evaluation.
	 */
	private Double sumOfValuation = null;
	
	InstrHoldingStringifierProvider(LinkField holdingInstrumentIdField, DoubleField valueInPortfCurField,
			MoDescriptionHandler descriptionHandler, Container container) {
		instrMoById = new HashMap<Integer, ManagedObject>();
		this.descriptionHandler = descriptionHandler;
		this.container = container;
		holdingValueInPortfCurField = valueInPortfCurField;
		holdingInstrIdField = holdingInstrumentIdField;
	}
	
	@Override
	public Operation getOperation(Field modelField) {
		// Every column other than the weight column gets Ops.NULL, so no computed value is offered
		// for it.
		if (!container.getWeightInPortfCurField().getName().equals(modelField.getName()))
			return Ops.NULL;
		
		return new Operation() {

			@Override
			public void visit(OperationVisitor visitor) {
				
			}

			@Override
			public Double eval(ManagedObject mo, ReadOnlyMoSet moSet) {
				// Example: holdings valued 30 and 70 give a total of 100, so the first evaluates
				// to 30 / 100 = 0.3; the division's handling of null or zero is left to
				// DoubleUtils.
				Double totalPtfValuation = getTotalPtfValuation(moSet);
				return DoubleUtils.divide(
						mo.get(holdingValueInPortfCurField), totalPtfValuation);
			}
		};
	}

	@Override
	public MoStringifier getStringifier(Field modelField, Locale locale,
			OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision externalPrecision) {
		// Resolved once here, outside the returned stringifier, so a column with no mapping fails
		// with InvalidCodeException when the stringifier is requested rather than when a row is
		// printed.
		final MoStringifier instrFieldStringifier = getInstrFieldStringifier(modelField);
		return new MoStringifier() {
			
			@Override
			public String toString(ManagedObject holdingMo, ReadOnlyMoSet moSet) {
				Integer instrId = holdingMo.get(holdingInstrIdField);
				// A holding without an instrument prints as an empty string and never reaches the
				// instrument lookup.
				if (instrId == null) {
					return ""; //NOI18N
				}
				// May be null when the id has no instrument in the set; the instrument-ID
				// stringifier below turns that into an empty string.
				ManagedObject instrMo = getInstrMoFromCache(instrId, moSet);
				return instrFieldStringifier.toString(instrMo, moSet);
			}
		};
	}

	@Override
	public void clearCache() {
		instrMoById.clear();
		sumOfValuation = null;
	}

	private Double getTotalPtfValuation(ReadOnlyMoSet moSet) {
		if (sumOfValuation == null) {
			// Only holdings of the id field's object type that have a non-null instrument id count
			// toward the total.
			List<ManagedObject> holdingMos = moSet.getAll(holdingInstrIdField.getObjectType(), new IsNotNullFilter(holdingInstrIdField));
			sumOfValuation = MoUtils.sumValues(holdingMos, holdingValueInPortfCurField);
		}
		return sumOfValuation;
	}
	
	private MoStringifier getInstrFieldStringifier(Field modelField) {
		// The instrument id column prints the instrument's own ID directly instead of going
		// through the name mapping.
		if (container.getInstrumentIdField().getName().equals(modelField.getName())) {
			return new MoStringifier() {
				
				@Override
				public String toString(ManagedObject instrMo, ReadOnlyMoSet moSet) {
					if (instrMo == null)
						return "";
					return instrMo.get(ATTRInstrumentType.ID).toString();
				}
			};
		}
		
		Field tableField = container.getDistantField(modelField);
		if (tableField == null)
			throw new InvalidCodeException("Missing mapping for " + modelField.getObjectType().getName() + "." + modelField.getName()); //NOI18N
		
		return descriptionHandler.getStringifier(tableField);
	}
	
	private ManagedObject getInstrMoFromCache(Integer instrId, ReadOnlyMoSet moSet) {
		// The map is filled from every instrument in the set on the first lookup after
		// construction or clearCache. If the set has no instruments, the map stays empty and the
		// set is scanned again on each call; duplicate IDs keep the last instrument read.
		if (instrMoById.isEmpty()) {
			List<ManagedObject> instrMos = moSet.getAll(ATTRInstrumentType.INSTANCE);
			for (ManagedObject instrMo : instrMos)
				instrMoById.put(instrMo.get(ATTRInstrumentType.ID), instrMo);
		}
		
		if (instrMoById.containsKey(instrId))
			return instrMoById.get(instrId);
		else
			return null;
	}
}
