/*
 * Defines the JAVA_DATA_TYPE object type and fills it with seven fixed rows that map integer ids
 * to Java class names. getJavaDataTypeId turns a class name into one of those ids, and visit turns
 * an id back into a callback on a Visitor, so callers can branch on a stored type id without
 * writing their own switch. Both reject anything outside the seven known types with an
 * InvalidDataException.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class JavaDataTypeType
{
	private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("JavaDataType")).setTableName("JAVA_DATA_TYPE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final StringField DESIGNATION = FieldFactory.init(builder, "designation", "DESIGNATION").setNullAllowed(false).asString(50);

	public static final IntegerField ID = FieldFactory.init(builder, "id", "JAVA_DATA_TYPE_ID").setNullAllowed(false).asInteger();

	static
	{
		builder.addKey(ID);
		builder.createIndexFromPk();

		// The *_TYPE constants are declared further down, but they are compile-time constants, so
		// their values are already usable here. Each row's designation is the same string that
		// getJavaDataTypeId matches.
		new MoJavaDataTypeType(JavaDataTypeType.INTEGER_TYPE, "java.lang.Integer");
		new MoJavaDataTypeType(JavaDataTypeType.LONG_TYPE, "java.lang.Long");
		new MoJavaDataTypeType(JavaDataTypeType.STRING_TYPE, "java.lang.String");
		new MoJavaDataTypeType(JavaDataTypeType.BOOLEAN_TYPE, "java.lang.Boolean");
		new MoJavaDataTypeType(JavaDataTypeType.DOUBLE_TYPE, "java.lang.Double");
		new MoJavaDataTypeType(JavaDataTypeType.FLOAT_TYPE, "java.lang.Float");
		new MoJavaDataTypeType(JavaDataTypeType.DATE_TYPE, "java.util.Date");

	}

	/**
	 * Each instance registers itself with the shared builder when constructed, so creating one
	 * adds a row to this type's data. The static block above creates the seven rows.
	 */
	public static class MoJavaDataTypeType extends WritableManagedObject
	{

		public MoJavaDataTypeType(Integer id, String designation)
		{
			super(INSTANCE);
			set(ID, id);
			set(DESIGNATION, designation);
			builder.add(this);

		}
	}

	public static final int INTEGER_TYPE = 1;

	public static final int LONG_TYPE = 2;

	public static final int STRING_TYPE = 3;

	public static final int BOOLEAN_TYPE = 4;

	public static final int DOUBLE_TYPE = 5;

	public static final int FLOAT_TYPE = 6;

	public static final int DATE_TYPE = 7;

	/**
	 * Matches fully qualified class names only: "java.lang.Long" gives 2, while "Long", "long" or
	 * "java.sql.Date" throw. A null argument fails with NullPointerException on the first equals
	 * call.
	 */
	public static int getJavaDataTypeId(String type)
	{

		if (type.equals(Integer.class.getName()))
		{
			return INTEGER_TYPE;
		}

		if (type.equals(Long.class.getName()))
		{
			return LONG_TYPE;
		}

		if (type.equals(String.class.getName()))
		{
			return STRING_TYPE;
		}

		if (type.equals(Boolean.class.getName()))
		{
			return BOOLEAN_TYPE;
		}

		if (type.equals(Double.class.getName()))
		{
			return DOUBLE_TYPE;
		}

		if (type.equals(Float.class.getName()))
		{
			return FLOAT_TYPE;
		}
		if (type.equals(java.util.Date.class.getName()))
		{
			return DATE_TYPE;
		}

		throw new InvalidDataException(Message.error("msg.metamodel.unknownFieldType").set("ID", type));
	}

	public interface Visitor
	{

		void visitInteger();

		void visitLong();

		void visitString();

		void visitBoolean();

		void visitDouble();

		void visitFloat();

		void visitShort();

		void visitDate();
	}

	/**
	 * Calls exactly one visitor method and then returns; ids outside 1 to 7 fall through the
	 * switch and throw.
	 */
	public static void visit(int id, Visitor visitor)
	{

		switch (id)
		{

		case INTEGER_TYPE:
			visitor.visitInteger();
			return;
		case LONG_TYPE:
			visitor.visitLong();
			return;
		case STRING_TYPE:
			visitor.visitString();
			return;
		case BOOLEAN_TYPE:
			visitor.visitBoolean();
			return;
		case DOUBLE_TYPE:
			visitor.visitDouble();
			return;
		case FLOAT_TYPE:
			visitor.visitFloat();
			return;
		case DATE_TYPE:
			visitor.visitDate();
			return;
		}

		throw new InvalidDataException(Message.error("msg.metamodel.unknownFieldType").set("ID", id));

	}

	/**
	 * Unboxes the id, so a null Integer throws NullPointerException before any visitor method
	 * runs.
	 */
	public static void visit(Integer id, Visitor visitor)
	{
		visit(id.intValue(), visitor);
	}

}
