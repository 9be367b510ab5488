/*
 * Defines the system typology T_EXTERNAL_TRANSCO_TYPE with four fixed rows, plus a visitor that
 * dispatches on a type id. The static block declares the key, names EXT_NAME and EXT_CODE as
 * display and code fields, and registers EXT_CODE as the functional key. It defers linking the
 * language table to a postInit callback. It then creates the rows through the nested class, which
 * hands each one to the builder.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TExternalTranscoTypeType {
   
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TExternalTranscoType").setTableName("T_EXTERNAL_TRANSCO_TYPE").setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "EXTERNAL_TRANSCO_TYPE_ID").setNullAllowed(false).asInteger();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	
	/**
	 * Type ids used both for the fixed rows below and by visit; TExternalTranscoTypeLgType keys
	 * its names on them.
	 */
	public static final Integer UNDEFINED_TYPE_ID = -1;
	public static final Integer EXTERNAL_TRANSCO_TYPE_ID = 1;
	public static final Integer LOOKUP_TABLE_TYPE_ID = 2;
	public static final Integer COMPOSITE_TRANSCO_TYPE_ID = 3;
	
	public interface TypeVisitor {
		void visitStaticTransco();
		void visitDynamicTransco();
		void visitCompositeTransco();
		void visitUnknownTransco();
	}
	
	/**
	 * Compares each constant against type with the constant as receiver, so a null type, -1 or any
	 * other value reaches visitUnknownTransco. Id 1 maps to static, 2 to dynamic and 3 to
	 * composite.
	 */
	public static void visit(TypeVisitor visitor, Integer type) {
		if (EXTERNAL_TRANSCO_TYPE_ID.equals(type)) {
			visitor.visitStaticTransco();
		} else if (LOOKUP_TABLE_TYPE_ID.equals(type)) {
			visitor.visitDynamicTransco();
		} else if (COMPOSITE_TRANSCO_TYPE_ID.equals(type)) {
			visitor.visitCompositeTransco();
		} else {
			visitor.visitUnknownTransco();
		}
	}

	public static class MoTTranscoTypeType extends WritableManagedObject{

		public MoTTranscoTypeType(Integer id, String name, String code) {
			super(INSTANCE);
			set(ID, id);
			set(EXT_NAME, name);
			set(EXT_CODE, code);
			TExternalTranscoTypeType.builder.add(this);
		}
	}

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

		// createLg runs only when complete() is called, so TExternalTranscoTypeLgType.INSTANCE is
		// not read while this class is still initializing.
		builder.postInit(new ObjectType.CompleteInit() {

			@Override
			public void complete() {
				builder.createLg(TExternalTranscoTypeLgType.INSTANCE).translateName(TExternalTranscoTypeLgType.NAME);
			}
		});

		new MoTTranscoTypeType(UNDEFINED_TYPE_ID, "-", "-");
		new MoTTranscoTypeType(EXTERNAL_TRANSCO_TYPE_ID, "External Transco", "EXTERNAL_TRANSCO");
		new MoTTranscoTypeType(LOOKUP_TABLE_TYPE_ID, "Lookup Table", "LOOKUP_TABLE");
		new MoTTranscoTypeType(COMPOSITE_TRANSCO_TYPE_ID, "Composite Transco", "COMPOSITE");
	}
}
