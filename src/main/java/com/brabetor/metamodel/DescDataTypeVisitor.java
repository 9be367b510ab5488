/*
 * Maps a field's data type to a short type label by double dispatch. getType creates a fresh
 * visitor and hands it to the data type, which calls back the matching visit method; that method
 * stores the label in the type field, which getType then returns.
 */
package com.brabetor.metamodel;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.datatypes.BlobType;
import com.brabetor.core.metamodel.datatypes.BooleanType;
import com.brabetor.core.metamodel.datatypes.DateType;
import com.brabetor.core.metamodel.datatypes.DoubleType;
import com.brabetor.core.metamodel.datatypes.FloatType;
import com.brabetor.core.metamodel.datatypes.IntegerType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.datatypes.LongLinkType;
import com.brabetor.core.metamodel.datatypes.LongType;
import com.brabetor.core.metamodel.datatypes.ShortType;
import com.brabetor.core.metamodel.datatypes.StringType;

class DescDataTypeVisitor implements DataTypeVisitor {

	/**
	 * Holds null until a visit method runs, so getType returns null if no callback happens.
	 */
	private String type;

	static String getType(Field field) {
		// A new visitor per call means no label is shared between calls, so getType needs no
		// synchronization.
		DescDataTypeVisitor typeVisitor = new DescDataTypeVisitor();
		field.getDataType().safeVisit(typeVisitor);
		return typeVisitor.type;
	}

	public void visitBlob(BlobType blobType) throws Exception {
		type = "Blob";

	}

	public void visitBoolean(BooleanType booleanType) throws Exception {
		type = "Boolean";
	}

	public void visitDate(DateType dataType) throws Exception {
		type = "Date";
	}

	public void visitDouble(DoubleType doubleType) throws Exception {
		type = "Double";
	}

	public void visitFloat(FloatType floatType) throws Exception {
		type = "Float";
	}

	public void visitInteger(IntegerType integerType) throws Exception {
		type = "Integer";
	}

	public void visitLong(LongType longType) throws Exception {
		type = "Long";
	}

	/**
	 * Long links report the same label as plain longs.
	 */
	public void visitLongLink(LongLinkType longType) throws Exception {
		type = "Long";
	}

	/**
	 * Links report Integer, the same label as integer fields, while long links report Long.
	 */
	public void visitLink(LinkType linkType) throws Exception {
		type = "Integer";
	}

	public void visitShort(ShortType shortType) throws Exception {
		type = "Short";
	}

	public void visitString(StringType stringType) throws Exception {
		type = "String";
	}

}
