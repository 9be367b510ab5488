/*
 * Immutable managed-object view of an instrument holding an id, an instrument type id, a name and
 * a code. Generic metamodel reads go through getUnchecked, which matches the requested field
 * against the InstrumentType constants and returns the stored value. applyOnFields walks every
 * field of InstrumentType.INSTANCE and feeds each value from that same lookup to the functor. The
 * key is built from the id alone.
 */
package com.brabetor.interfaces.tech.operations.cache;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.AbstractManagedObject;
import com.brabetor.metamodel.instrument.InstrumentType;

public class InstrumentMo extends AbstractManagedObject {

	private final int id;
	private final int instrTypeId;
	private final String name;
	private final String code;

	/**
	 * A null instrument type id is stored as -1.
	 */
	public InstrumentMo(final int id, final Integer instrTypeId, String name, String code) {
		super();
		this.id = id;
		// A null type id is replaced with -1, so a read of INSTR_TYPE_ID returns -1 rather than
		// null.
		this.instrTypeId = instrTypeId == null ? -1 : instrTypeId;
		this.name = name;
		this.code = code;
	}

	/**
	 * @see com.brabetor.core.mo.ManagedObject#getUnchecked(com.brabetor.core.metamodel.Field)
	 */
	protected Object getUnchecked(final Field field) {
		if (InstrumentType.ID.equals(field)) {
			return this.id;
		}
		else if (InstrumentType.INSTR_TYPE_ID.equals(field)) {
			return this.instrTypeId;
		}
		else if (InstrumentType.NAME.equals(field)) {
			return this.name;
		}
		else if (InstrumentType.INTERNAL_CODE.equals(field)) {
			return this.code;
		}
		else {
			// Any field other than the four handled constants reads as null, including fields of
			// other types passed in by mistake.
			return null;
		}
	}

	/**
	 * @see com.brabetor.core.mo.ManagedObject#getObjectType()
	 */
	@Override
	public ObjectType getObjectType() {
		return InstrumentType.INSTANCE;
	}

	/**
	 * @see com.brabetor.core.mo.ManagedObject#getKey()
	 */
	@Override
	public Key getKey() {
		// Only the id goes into the key; name, code and type id play no part in it.
		return KeyBuilder.createSingle(InstrumentType.INSTANCE, this.id);
	}

	/**
	 * @see com.brabetor.core.mo.ManagedObject#applyOnFields(com.brabetor.core.metamodel.FieldValueFunctor)
	 */
	@Override
	public void applyOnFields(final FieldValueFunctor functor) throws Exception {
		for (final Field field : this.getObjectType().getFields()) {
			functor.processField(field, this.getUnchecked(field), null);
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
