/*
 * Contract for a matrix edited as line managed objects: a line type keyed by a 1-based entity
 * counter, per-column value and has-delta fields, rebuild, rollback and changed-cell tracking.
 */
package com.brabetor.client.risk.exante.matrix.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;

import java.util.List;

public interface MatrixLinesManagerBasedOnMoSet {

	/**
	 * Value fields are named this prefix followed by the column counter, such as "value3".
	 */
	public static final String VALUE_FIELD_NAME_PREFIX = "value";
	
	List<ManagedObject> createAndResetAllLineMos();

	ObjectType getLineObjectType();

	IntegerField getEntityCounterField();

	void clearChanges();

	void rollBack();

	MoStringifier getMatrixEntityStringifier();

	String getEntityName(ManagedObject lineMo);

	DoubleField getValueField(int instrumentCounter);

	BooleanField getHasDeltaField(int instrumentCounter);

	boolean hasChanged(Integer instrRowCounter, Integer currentColumnNumber);

}
