/*
 * A writable managed object for one typology row. Its constructor fills the id, external code and
 * name through the builder's fields, then registers the object with that builder. with sets
 * further columns fluently, as the seeded rows elsewhere do.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.WritableManagedObject;

public class MoTTypoType extends WritableManagedObject {

	public MoTTypoType(int id, String extCode, String extName, TypologyTypeBuilder builder) {
		super(builder.getObjectType());

		set(builder.getIdField(), (Integer) id);
		set(builder.getExtCodeField(), extCode);
		set(builder.getExtNameField(), extName);

		// Constructing an instance therefore has a side effect: the row is added to the builder.
		builder.add(this);
	}


	public MoTTypoType with(Field field, Object value) {
		set(field, value);
		return this;
	}

	@Override
	public String getCode() {
		return get(getObjectType().getCodeField());
	}

	public String getExtCode() {
		return get(getObjectType().getCodeField());
	}

	public Integer getId() {
		return (Integer) get(getObjectType().getIdField());
	}
}
