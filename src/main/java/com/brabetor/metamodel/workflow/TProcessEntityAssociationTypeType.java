/*
 * Defines an in-memory typology of process–entity association kinds with two constant rows, static
 * (1) and dynamic (2). It also offers a visitor that dispatches on a type id. UNDEFINED (-1) has
 * no row but is still accepted by visit.
 */
package com.brabetor.metamodel.workflow;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setCodeField;
import static com.brabetor.core.mo.utils.stringifier.TypeStringifiers.setNamingField;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TProcessEntityAssociationTypeType {

	/**
	 * The type is not backed by a table. Its only rows are the constants built below, and it is
	 * flagged as a system typology.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TProcessEntityAssociationType").setNotInDatabase()
			.setAsSystem().setAsTypology();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField EXT_CODE = init(builder, "extCode", "EXT_CODE").asString(20);

	public static final int UNDEFINED = -1;
	public static final int STATIC = 1;
	public static final int DYNAMIC = 2;

	static {
		// This block runs before MO_STATIC and MO_DYNAMIC are created, because initializers run in
		// textual order. The key and code/naming fields are therefore set before any row exists.
		builder.addKey(ID);
		setCodeField(builder, EXT_CODE);
		// EXT_CODE acts as both the code and the naming field, rendered through the
		// internal-typology stringifier.
		setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	public static final MoTInternalTypology MO_STATIC = new MoTInternalTypology(builder, STATIC, "static");

	public static final MoTInternalTypology MO_DYNAMIC = new MoTInternalTypology(builder, DYNAMIC, "dynamic");

	public static interface Visitor {
		void visitStaticAssociation() throws MessageException;

		void visitDynamicAssociation() throws MessageException;

		void visitUndefined() throws MessageException;
	}

	/**
	 * Calls exactly one visitor method for -1, 1 or 2. Any other id, such as 0 or 3, throws
	 * InvalidCodeException before the visitor is touched. Exceptions thrown by visitor methods
	 * propagate unchanged.
	 */
	public static void visit(final int typeId, final Visitor visitor) throws MessageException {
		switch (typeId) {
		case STATIC:
			visitor.visitStaticAssociation();
			break;
		case DYNAMIC:
			visitor.visitDynamicAssociation();
			break;
		case UNDEFINED:
			visitor.visitUndefined();
			break;
		default:
			throw new InvalidCodeException("Unknown association type id '" + typeId + "'");
		}
	}
}
