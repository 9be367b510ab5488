/*
 * Defines the internal typology for which returns a setting asks for: net (1), gross (2) or both
 * (3). The three values are registered in a static block without keeping references. visit turns a
 * raw id into exactly one callback on a SettingsReturnTypeVisitor, so callers can handle each kind
 * without writing their own switch.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TSettingsReturnTypeType {

	private final static InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TSettingsReturnType");
	public final static ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public final static int NET_RETURN = 1;
	public final static int GROSS_RETURN = 2;
	public final static int NET_AND_GROSS_RETURN = 3;

	static {
		new MoTInternalTypology(builder, NET_RETURN, "netReturn");
		new MoTInternalTypology(builder, GROSS_RETURN, "grossReturn");
		new MoTInternalTypology(builder, NET_AND_GROSS_RETURN, "netGrossReturn");
	}

	/**
	 * Any id outside 1 to 3, for example 0, goes to visitUnknown. The breaks keep a matched case
	 * from falling through into the next callback.
	 */
	public static void visit(int returnTypeId, SettingsReturnTypeVisitor visitor) {
		switch (returnTypeId) {
		case NET_RETURN:
			visitor.visitNetReturn();
			break;
		case GROSS_RETURN:
			visitor.visitGrossReturn();
			break;
		case NET_AND_GROSS_RETURN:
			visitor.visitNetAndGrossReturn();
			break;
		default:
			visitor.visitUnknown();
		}
	}
	
	/**
	 * Implementations must provide all four callbacks, since visit invokes whichever one matches
	 * and no other.
	 */
	public interface SettingsReturnTypeVisitor {

		void visitNetReturn();

		void visitGrossReturn();

		void visitNetAndGrossReturn();

		void visitUnknown();

	}

}
