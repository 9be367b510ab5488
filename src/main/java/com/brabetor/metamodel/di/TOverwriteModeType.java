/*
 * Defines the system typology TOverwriteMode, which has no database table and holds six fixed rows
 * created in code. NAME serves as both the naming field and the code field. A registered
 * stringifier turns the stored name into text for the caller's locale. The static block sets all
 * this up before creating the rows, and keeps the first row in MO_OVERWRITE.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

public class TOverwriteModeType {

	static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TOverwriteMode").setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "OVERWRITE_MODE_ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "OVERWRITE_MODE_NAME").setNullAllowed(false).asString(255);

	/**
	 * The ids are not contiguous: no mode uses id 3.
	 */
	public static final int OVERWRITE_MODE_ID = 0;
	public static final int NEVER_OVERWRITE_MODE_ID = 1;
	public static final int DO_NOT_OVERWRITE_MANUAL_CHANGES_MODE_ID = 2;
	public static final int DO_NOT_OVERWRITE_WITH_NULL_VALUES_MODE_ID = 4;
	public static final int DO_NOT_OVERWRITE_WITH_NULL_VALUES_OR_MANUAL_CHANGES_MODE_ID = 5;
	public static final int OVERWRITE_IF_OLD_VALUE_IS_NULL_ID = 6;
	
	/**
	 * Blank final, so Java requires the static block to assign it exactly once, which it does with
	 * the OVERWRITE row.
	 */
	public final static MoTOverwriteModeType MO_OVERWRITE;
	
	public static class MoTOverwriteModeType extends WritableManagedObject {

		public MoTOverwriteModeType(Integer id, String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			TOverwriteModeType.builder.add(this);
		}
	}

	
	static {
		builder.addKey(ID);

		TypeStringifiers.setNamingField(builder, NAME);

		TypeStringifiers.setCodeField(builder, NAME);

		FieldStringifiers.registerStringifier(NAME, new MoStringifier() {

			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				// Looks up NAME in the resource for the moSet's current locale, qualified by the
				// type's name. For example, the NAME "NEVER_OVERWRITE" is shown as its translation
				// instead of the raw value.
				ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());

				return resource.translate(TOverwriteModeType.INSTANCE.getName(), mo.get(NAME));
			}
		});
		
		MO_OVERWRITE = new MoTOverwriteModeType(OVERWRITE_MODE_ID, "OVERWRITE");
		new MoTOverwriteModeType(NEVER_OVERWRITE_MODE_ID, "NEVER_OVERWRITE");
		new MoTOverwriteModeType(DO_NOT_OVERWRITE_MANUAL_CHANGES_MODE_ID, "DO_NOT_OVERWRITE_MANUAL_CHANGES");
		new MoTOverwriteModeType(DO_NOT_OVERWRITE_WITH_NULL_VALUES_MODE_ID, "DO_NOT_OVERWRITE_WITH_NULL_VALUES");
		new MoTOverwriteModeType(DO_NOT_OVERWRITE_WITH_NULL_VALUES_OR_MANUAL_CHANGES_MODE_ID, "DO_NOT_OVERWRITE_WITH_NULL_VALUES_OR_MANUAL_CHANGES");
		new MoTOverwriteModeType(OVERWRITE_IF_OLD_VALUE_IS_NULL_ID, "OVERWRITE_IF_OLD_VALUE_IS_NULL");
	}
}
