/*
 * Holds the mapping from table-model field names to the instrument fields they display, plus the
 * table's instrument id and weight fields. Factories fill it through the package-private register
 * and setter methods, and readers then look fields up by name. The id and weight getters return
 * null until the matching setter has run.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Container {

	/**
	 * Keyed by name rather than by Field, so a lookup matches any Field object carrying the same
	 * name.
	 */
	private final Map<String, Field> distantFieldByTableModelFieldName =
			new HashMap<String, Field>();
	private LinkField instrumentIdField;
	private DoubleField weightInPortfCurField;
	
	public Field getDistantField(Field tableModelField) {
		return distantFieldByTableModelFieldName.get(tableModelField.getName());
	}

	/**
	 * Builds a new list on each call, so callers can change it without touching the map; the order
	 * follows HashMap iteration, not registration order.
	 */
	public List<Field> getAttrInstrumentFields() {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : distantFieldByTableModelFieldName.values()) {
			fields.add(field);
		}
		return fields;
	}

	public LinkField getInstrumentIdField() {
		return instrumentIdField;
	}
	
	public DoubleField getWeightInPortfCurField() {
		return weightInPortfCurField;
	}
	
	/**
	 * The overloads accept only pairs of the same field kind, so a string column cannot be mapped
	 * to a date field. Each stores under the table field's name, and a repeated name overwrites
	 * the earlier entry.
	 */
	void register(StringField tableField, StringField distantField) {
		distantFieldByTableModelFieldName.put(tableField.getName(), distantField);
	}
	
	void register(LinkField tableField, LinkField distantField) {
		distantFieldByTableModelFieldName.put(tableField.getName(), distantField);
	}
	
	void register(IntegerField tableField, IntegerField distantField) {
		distantFieldByTableModelFieldName.put(tableField.getName(), distantField);
	}
	
	void register(DoubleField tableField, DoubleField distantField) {
		distantFieldByTableModelFieldName.put(tableField.getName(), distantField);
	}
	
	void register(DateField tableField, DateField distantField) {
		distantFieldByTableModelFieldName.put(tableField.getName(), distantField);
	}

	void setInstrumentIdField(LinkField instrumentIdField) {
		this.instrumentIdField = instrumentIdField;
	}
	
	void setWeightInPortfCurrencyField(DoubleField weightInPortfCurField) {
		this.weightInPortfCurField = weightInPortfCurField;
	}
}
