/*
 * Defines DI_SOURCE, the named sources that audit rows point to, plus one predefined placeholder
 * source with id -1 and name "-". The placeholder is a writable object that adds itself to the
 * shared builder when constructed. It is therefore created inside the static block, after the key
 * has been set.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;

public class DISourceType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DISource").setTableName("DI_SOURCE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "SOURCE_ID").setNullAllowed(false).asInteger();
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

	/**
	 * Declared final but assigned once in the static block. That assignment must come after
	 * builder, ID and NAME are initialized, because the constructor uses all three.
	 */
	public static final MoSourceStatusType MO_NO_SOURCE;

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// A null object gives "", otherwise the name converted with StringUtils.toString.
				return mo == null ? "" : StringUtils.toString(mo.get(NAME));
			}
		});

		MO_NO_SOURCE = new MoSourceStatusType(-1, "-");
	}

	/**
	 * Each construction sets the id and name and then calls builder.add, so every instance made
	 * this way is registered on the type's builder, not just MO_NO_SOURCE.
	 */
	public static class MoSourceStatusType extends WritableManagedObject {

		public MoSourceStatusType(int id, String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			builder.add(this);
		}
	}
}
