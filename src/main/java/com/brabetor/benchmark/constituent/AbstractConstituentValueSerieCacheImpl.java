/*
 * Caches one value series per key so each constituent's valuations are queried once. preLoad reads
 * the rows between two dates through the subclass query. It skips null or NaN values and rows the
 * extra filter rejects, and indexes the rest by date as adjusted and raw values.
 * getFilteredValueSerie returns the cached series, or a view of it that hides dates before a later
 * begin date. Subclasses supply the query, the date and value fields and the adjustment. preLoad
 * must run for a key before getFilteredValueSerie is called with it.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractConstituentValueSerieCacheImpl implements ConstituentValueSerieCache {

	/**
	 * Holds one series per key for the life of this cache. Entries are never removed.
	 */
	private final Map<Key, ValueSerie> serieByEntityId = new HashMap<>();

	@Override
	public boolean preLoad(Key key, ManagedObject constituentEntityMo, Date minDate, Date maxDate, MoFilter additionalFilter) {
		// A key already loaded is kept as is: later calls with other dates or filters do not
		// reload it, and the call returns false.
		if (serieByEntityId.containsKey(key)) {
			return false;
		}
		MoList orderedValueMos = getValueMos(key, minDate, maxDate);
		Date[] orderedDates = new Date[orderedValueMos.size()];
		Map<Date, Value> realValues = new HashMap<>();
		int i = 0;
		for (ManagedObject valueMo : orderedValueMos) {
			Double value =getValue(valueMo, constituentEntityMo);
			// Skipped rows get no date entry and no value, but they stay in the MoList stored
			// below.
			if (DoubleUtils.isNaNOrNull(value) || !additionalFilter.accept(valueMo)) {
				continue;
			}
			// Value keeps the adjusted value next to the raw one. If two rows share a date, the
			// later row in query order overwrites the earlier one in the map.
			realValues.put(valueMo.get(getDateField()), new Value(adjust(value, valueMo),value));
			orderedDates[i] = valueMo.get(getDateField());
			i++;
		}
		serieByEntityId.put(key, new ValueSerieImpl(orderedValueMos, orderedDates , realValues));
		return true;
	}

	/**
	 * By default this reads the subclass value field. It is not private so that a subclass can
	 * override it and use the constituent entity.
	 */
	Double getValue(ManagedObject valueMo, ManagedObject constituentEntityMo) {
		return valueMo.get(getValueField());
	}

	@Override
	public ValueSerie getFilteredValueSerie(Key key, Date beginDate) {
		// The key must have been preloaded. Otherwise fullValueSerie is null and the next line
		// throws a NullPointerException.
		ValueSerie fullValueSerie = serieByEntityId.get(key);
		// The full series is returned unwrapped when it already starts at the requested date.
		if (DateUtils.equals(fullValueSerie.getBeginDate(), beginDate)) {
			return fullValueSerie;
		}
		// The view delegates to the full series and applies the begin-date cut on each call, so
		// nothing is copied when it is built.
		return new ValueSerie() {

			@Override
			public Date getBeginDate() {
				return beginDate;
			}

			@Override
			public Date getLastDate() {
				return fullValueSerie.getLastDate();
			}

			@Override
			public Date[] getOrderDates() {
				Date[] orderDates = fullValueSerie.getOrderDates();
				List<Date> dates = new ArrayList<>();
				for (Date date : orderDates) {
					// Keeps dates on or after beginDate, in the stored order.
					if (DateUtils.isAfterOrEquals(date, beginDate)) {
						dates.add(date);
					}
				}
				return dates.toArray(new Date[0]);
			}

			@Override
			public boolean hasValue(Date refDate) {
				// A date counts only if the full series has it and it is not before beginDate.
				return fullValueSerie.hasValue(refDate) && DateUtils.isAfterOrEquals(refDate, beginDate);
			}

			@Override
			public Value getValue(Date refDate) {
				if (DateUtils.isAfterOrEquals(refDate, beginDate)) {
					return fullValueSerie.getValue(refDate);
				}
				return null;
			}

			@Override
			public boolean isEmpty() {
				// Emptiness comes from the filtered row list, not from the date array.
				return this.getMos().isEmpty();
			}

			@Override
			public MoList getMos() {
				return fullValueSerie.getMos().filter(new GreaterThanFilter(getDateField(), beginDate));
			}
		};
	}

	protected abstract MoList getValueMos(Key key, Date minDate, Date maxDate) ;

	protected abstract DateField getDateField() ;

	protected abstract DoubleField getValueField() ;

	/**
	 * Turns a raw value into the adjusted value stored alongside it. The row is passed so the
	 * adjustment can depend on its other fields.
	 */
	protected abstract Double adjust(Double value, ManagedObject valueMo);

}
