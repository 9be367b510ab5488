/*
 * Answers indicator queries from a collection of indicator-type managed objects given at
 * construction, treating a null collection as empty. Each query filters that collection by the
 * indicator object type, or the field, that TIndicatorTypeType reports for each entry. It then
 * returns the matching fields, the largest LAG value, or an ID. Max-lag queries return 0 when no
 * entry matches and null when any matching lag is null.
 */
package com.brabetor.functionaltools.util;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TIndicatorTypeLoaderImpl implements TIndicatorTypeLoader {

	private final Collection<ManagedObject> indicatorTypeMos;

	public TIndicatorTypeLoaderImpl(Collection<ManagedObject> indicatorTypeMos) {
		this.indicatorTypeMos = indicatorTypeMos;
	}

	/**
	 * Free indicators get a name built from the VALUE field name with the entry's ID appended;
	 * other entries use their indicator field's name, or null when they have none.
	 */
	public static String getFieldName(ManagedObject tIndicatorTypeMo) {
		if (TIndicatorTypeType.isFreeIndicator(tIndicatorTypeMo)) {
			return InstrFreeIndicatorsType.VALUE.getName() + tIndicatorTypeMo.get(TIndicatorTypeType.ID);
		}
	
		DoubleField field = TIndicatorTypeType.getIndicatorField(tIndicatorTypeMo);
		if (field == null) {
			return null;
		}
	
		return field.getName();
	}

	@Override
	public List<DoubleField> getKeyRateFields() {
		return getFields(KeyRatesType.INSTANCE);
	}

	@Override
	public List<DoubleField> getQuoteFields() {
		return getFields(QuoteType.INSTANCE);
	}

	@Override
	public List<DoubleField> getInstrumentIndicatorFields() {
		return getFields(InstrumentIndicatorsType.INSTANCE);
	}

	@Override
	public Integer getMaxLagForQuoteIndicator() {
		// Zero rather than null when no entry has the quote object type.
		List<Integer> lags = getIndicatorLags(QuoteType.INSTANCE);
		if (lags.isEmpty()) {
			return Integer.valueOf(0);
		}
		
		return getMaxLag(lags);
	}

	@Override
	public Integer getMaxLagForInstrumentIndicator() {
		List<Integer> lags = getIndicatorLags(InstrumentIndicatorsType.INSTANCE);
		if (lags.isEmpty()) {
			return Integer.valueOf(0);
		}
		
		return getMaxLag(lags);
	}

	@Override
	public Integer getMaxLagForFreeInstrumentIndicator() {
		List<Integer> lags = getIndicatorLags(InstrFreeIndicatorsType.INSTANCE);
		if (lags.isEmpty()) {
			return Integer.valueOf(0);
		}
		
		return getMaxLag(lags);
	}

	@Override
	public Integer getIndicatorTypeId(final Field field) {
		// When several entries map to the same field the last one's ID is returned; no match, or a
		// null collection, gives null.
		MoList indicatorMos = new MoList();
		if (indicatorTypeMos != null) {
			indicatorMos = MoUtils.filter(indicatorTypeMos, new Predicate() {
				@Override
				public boolean filterMo(ManagedObject indicatorTypeMo) {
					return (field).equals(TIndicatorTypeType.getIndicatorField(indicatorTypeMo));
				}
			});
		}
		ManagedObject indicatorTypeMo = indicatorMos.getLastOrNull();
		if (indicatorTypeMo != null) {
			return indicatorTypeMo.get(TIndicatorTypeType.ID);
		}
		
		return null;
	}
	
	/**
	 * One field per matching entry, in the order of the filtered list.
	 */
	private List<DoubleField> getFields(final ObjectType indicatorObjectType) {
		List<ManagedObject> indicatorMos = Collections.emptyList();
		if (indicatorTypeMos != null) {
			indicatorMos = MoUtils.filter(indicatorTypeMos, new Predicate() {
				@Override
				public boolean filterMo(ManagedObject indicatorTypeMo) {
					return (indicatorObjectType).equals(TIndicatorTypeType.getIndicatorObjectType(indicatorTypeMo));
				}
			});
		}
		
		List<DoubleField> fields = new ArrayList<DoubleField>();
		for (ManagedObject indicatorMo : indicatorMos) {
			fields.add(TIndicatorTypeType.getIndicatorField(indicatorMo));
		}
	
		return fields;
	}

	@Override
	public Integer getMaxLagForKeyRateIndicator() {
		List<Integer> lags = getIndicatorLags(KeyRatesType.INSTANCE);
		if (lags.isEmpty()) {
			return Integer.valueOf(0);
		}
		
		return getMaxLag(lags);
	}

	/**
	 * Callers pass only non-empty lists, since Collections.max throws on an empty one; a null lag
	 * is reported as null rather than left to max, which would throw when comparing it. For
	 * example, lags 2, 5, 1 give 5, and 2, null give null.
	 */
	private Integer getMaxLag(List<Integer> lags) {
		for(Integer lag : lags) {
			if(lag == null) {
				return null;
			}
		}
		
		return Collections.max(lags);
	}
	
	/**
	 * Shared by all four max-lag queries, with the same object-type predicate that getFields uses.
	 */
	private List<Integer> getIndicatorLags(final ObjectType indicatorObjectType) {
		List<ManagedObject> filtredIndicatorTypeMos = Collections.emptyList();
		if (indicatorTypeMos != null) {
			filtredIndicatorTypeMos = MoUtils.filter(indicatorTypeMos, new Predicate() {
				@Override
				public boolean filterMo(ManagedObject indicatorTypeMo) {
					return (indicatorObjectType).equals(TIndicatorTypeType.getIndicatorObjectType(indicatorTypeMo));
				}
			});
		}
		return MoUtils.getValues(filtredIndicatorTypeMos, TIndicatorTypeType.LAG);
	}


}
