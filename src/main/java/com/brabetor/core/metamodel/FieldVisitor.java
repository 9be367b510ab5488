/*
 * Visitor over concrete field classes with ten callbacks, one per field kind and none for blobs;
 * each may throw any Exception.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;

public interface FieldVisitor {

	/**
	 * EmptyFieldVisitor gives no-op versions of all ten, so an implementation can override only
	 * the ones it needs.
	 */
	public void visitDate(final DateField field) throws Exception;

	public void visitBoolean(BooleanField field) throws Exception;
	
	public void visitInteger(IntegerField field) throws Exception;

	public void visitShort(ShortField field) throws Exception;

	public void visitString(StringField field) throws Exception;

	public void visitFloat(FloatField field) throws Exception;

	public void visitDouble(DoubleField field) throws Exception;

	public void visitLink(LinkField linkField) throws Exception;

	public void visitLong(LongField field) throws Exception;

	public void visitLongLink(LongLinkField field) throws Exception;

}
