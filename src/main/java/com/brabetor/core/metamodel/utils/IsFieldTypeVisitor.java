/*
 * Records which field kinds it has been visited with: each visit method sets its kind's flag, and
 * each getter reads one back. Flags are only ever set, never cleared. After several fields have
 * been visited, every kind seen stays true.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.FieldVisitor;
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

public class IsFieldTypeVisitor implements FieldVisitor {

	/**
	 * All flags start false, so a fresh visitor reports no kind.
	 */
	private boolean isDate = false;
	private boolean isBoolean = false;
	private boolean isInteger = false;
	private boolean isShort = false;
	private boolean isString = false;
	private boolean isFloat = false;
	private boolean isDouble = false;
	private boolean isLink = false;
	private boolean isLong = false;
	private boolean isLongLink = false;

	public boolean isDouble() {
		return isDouble;
	}

	public boolean isBoolean() {
		return isBoolean;
	}

	public boolean isDate() {
		return isDate;
	}

	public boolean isFloat() {
		return isFloat;
	}

	public boolean isInteger() {
		return isInteger;
	}

	public boolean isLink() {
		return isLink;
	}

	public boolean isLong() {
		return isLong;
	}

	public boolean isLongLink() {
		return isLongLink;
	}

	public boolean isShort() {
		return isShort;
	}

	public boolean isString() {
		return isString;
	}

	/**
	 * The field argument is ignored; only which visit method is called matters.
	 */
	@Override
	public void visitDate(DateField field) throws Exception {
		isDate = true;
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		isBoolean = true;
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		isInteger = true;
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		isShort = true;
	}

	@Override
	public void visitString(StringField field) throws Exception {
		isString = true;
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		isFloat = true;
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		isDouble = true;
	}

	/**
	 * Link and long-link kinds have separate flags, so visitLongLink sets only isLongLink and
	 * leaves isLink false.
	 */
	@Override
	public void visitLink(LinkField field) throws Exception {
		isLink = true;
	}

	/**
	 * Likewise, isLong is set only by visitLong, not by a long link.
	 */
	@Override
	public void visitLong(LongField field) throws Exception {
		isLong = true;
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		isLongLink = true;
	}

}
