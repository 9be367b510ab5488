/*
 * Defines the stored system typology of benchmark reference slots, table T_CONFIG_REFERENCE_TYPE,
 * seeded with five rows BMK_1 to BMK_5 whose names are translated through
 * TConfigReferenceTypeLgType. Each MoConfigReferenceTypeType constructor registers its object with
 * the builder, so the field declaration and static block below are what create the initial rows.
 * isAnInitialReference checks an id against the type's initial objects.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TConfigReferenceTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TConfigReferenceType").setTableName("T_CONFIG_REFERENCE_TYPE").setAsTypology()
			.setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		// EXT_CODE is the functional key, so a code such as "BMK_1" identifies a row apart from
		// its numeric ID.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);
		// The Lg class is read only when this callback runs, not during this class's static
		// initialization.
		builder.postInit(() -> builder.createLg(TConfigReferenceTypeLgType.INSTANCE).translateName(TConfigReferenceTypeLgType.NAME));
	}

	/**
	 * Special ids that no constructor call in this class uses, so no row is created here for -10
	 * or -1.
	 */
	public static final int ALL_BMK = -10;
	public static final int BMK_FOR_ADHOC = -1;

	public static final int BMK_1 = 1;
	public static final int BMK_2 = 2;
	public static final int BMK_3 = 3;
	public static final int BMK_4 = 4;
	public static final int BMK_5 = 5;

	public static class MoConfigReferenceTypeType extends WritableManagedObject {
		public MoConfigReferenceTypeType(Integer id, String extCode, String extName) {
			super(INSTANCE);
			set(TConfigReferenceTypeType.ID, id);
			set(TConfigReferenceTypeType.EXT_CODE, extCode);
			set(TConfigReferenceTypeType.EXT_NAME, extName);
			// Registering in the constructor means every instance built anywhere is added to the
			// builder, not only the ones declared in this class.
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	/**
	 * Kept as a constant because DEFAULT_CONFIG_REFERENCE points to it; the other four rows are
	 * created in the static block without handles.
	 */
	public static final MoConfigReferenceTypeType MO_BMK_1 = new MoConfigReferenceTypeType(BMK_1, "BMK_1", "Benchmark 1");// translated ext name

	static {
		new MoConfigReferenceTypeType(BMK_2, "BMK_2", "Benchmark 2");// translated ext name
		new MoConfigReferenceTypeType(BMK_3, "BMK_3", "Benchmark 3");// translated ext name
		new MoConfigReferenceTypeType(BMK_4, "BMK_4", "Benchmark 4");// translated ext name
		new MoConfigReferenceTypeType(BMK_5, "BMK_5", "Benchmark 5");// translated ext name
	}

	/**
	 * Same object as MO_BMK_1; it must stay declared after that field, since Java rejects a
	 * forward reference by simple name in a static initializer.
	 */
	public static final MoConfigReferenceTypeType DEFAULT_CONFIG_REFERENCE = MO_BMK_1;

	public static boolean isAnInitialReference(Integer slotId) {
		// Looks for an initial object whose ID equals slotId and reports whether one was found.
		MoList referenceSlotMos = INSTANCE.getInitialMos();
		ManagedObject referenceMo = MoUtils.findMo(referenceSlotMos, new MoFieldFilter(ID, slotId));
		return (referenceMo != null);
	}

}
