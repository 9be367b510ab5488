/*
 * Prepares an insert by visiting fields. For each visited field it creates a fresh updatable
 * accessor, registers that accessor with the CreateBuilder as the source of the field's inserted
 * value, and remembers it by field. Callers then fill row values through setValue and run the
 * insert with the creator or batch creator taken from the same builder. Link fields get Integer
 * accessors and long links get Long accessors.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;

import java.util.HashMap;
import java.util.Map;

public class InitialiseAccessorVisitor implements FieldVisitor {

	private final CreateBuilder createBuilder;
	/**
	 * One entry per field; visiting the same field twice replaces its entry with the newer
	 * accessor.
	 */
	private final Map<Field, UpdatableGenericAccessor> holderAccessorByField = new HashMap<Field, UpdatableGenericAccessor>();

	public InitialiseAccessorVisitor(CreateBuilder createBuilder) {
		this.createBuilder = createBuilder;
	}

	public BatchCreator getBatchCreator() {
		return createBuilder.getBatchCreator();
	}

	public Creator getCreator() {
		return createBuilder.getNotAutoClosedCreator();
	}

	public Map<Field, UpdatableGenericAccessor> getHolderAccessorByField() {
		return holderAccessorByField;
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Boolean>());
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		// The diamond infers the accessor's type from DateField's value type.
		init(field, new UpdatableGenericAccessor<>());
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Double>());
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Float>());
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Integer>());
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Integer>());
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Long>());
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Long>());
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		init(field, new UpdatableGenericAccessor<Short>());
	}

	@Override
	public void visitString(StringField field) throws Exception {
		init(field, new UpdatableGenericAccessor<String>());
	}

	/**
	 * The builder and the map receive the same accessor object, so setValue changes the very
	 * accessor the builder was given.
	 */
	private <T> void init(Field<T> field, UpdatableGenericAccessor<T> accessor) {
		createBuilder.insertWithAccessor(field, accessor);
		holderAccessorByField.put(field, accessor);
	}

	/**
	 * A field that was never visited is silently ignored; the value is not type-checked, because
	 * the map holds raw accessors.
	 */
	public void setValue(Field field, Object value) {
		UpdatableGenericAccessor updatableGenericAccessor = holderAccessorByField.get(field);
		if (updatableGenericAccessor != null) {
			updatableGenericAccessor.setValue(value);
		}
	}

}
