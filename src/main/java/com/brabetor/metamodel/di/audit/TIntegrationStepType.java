/*
 * Declares the TIntegrationStep typology on T_INTEGRATION_STEP in the same shape as the status
 * typology: an integer key, a code used as the functional key and as the code field, and a
 * stringifier that translates the code for the current locale. A second static block then creates
 * four step rows with ids 0 to 3, each adding itself to the builder.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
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
import com.brabetor.metamodel.resources.ModelContentResource;

public class TIntegrationStepType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TIntegrationStep") //
			.setTableName("T_INTEGRATION_STEP") //
			.setAsTypology() //
			.setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID") //
			.setNullAllowed(false) //
			.asInteger();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE") //
			.asString(20);

	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME") //
			.asString(40);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

		// The moSet's locale is read before the null check, so even a null object needs a non-null
		// moSet; a null object then yields an empty string.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {

			@Override
			public String toString(ManagedObject managedObject, ReadOnlyMoSet moSet) {
				ModelContentResource r = ModelContentResource.getResource(moSet.getCurrentLocale());
				if (managedObject == null) {
					return "";
				}
				return r.translate(INSTANCE.getName(), managedObject.get(EXT_CODE));
			}

		});
	}

	/**
	 * Boxed Integer fields assigned in textual order; they sit above the second static block,
	 * which reads them, and each step id matches its order from 0 to 3.
	 */
	public static final Integer EXTRACTION = 0;
	public static final Integer TRANSFORMATION = 1;
	public static final Integer TRANSCODIFICATION = 2;
	public static final Integer LOAD = 3;

	static {
		// The rows are not kept in fields; they are reachable only through the builder.add call in
		// the constructor.
		new MoTIntegrationStepType(EXTRACTION, "EXTRACTION", "EXTRACTION");
		new MoTIntegrationStepType(TRANSFORMATION, "TRANSFORMATION", "TRANSFORMATION");
		new MoTIntegrationStepType(TRANSCODIFICATION, "TRANSCODIFICATION", "TRANSCODIFICATION");
		new MoTIntegrationStepType(LOAD, "LOAD", "LOAD");
	}

	public static class MoTIntegrationStepType extends WritableManagedObject {

		/**
		 * The parameter named statusId carries the step id that is written to ID.
		 */
		public MoTIntegrationStepType(Integer statusId, String extCode, String extName) {
			super(INSTANCE);
			set(ID, statusId);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);

			builder.add(this);
		}
	}

}
