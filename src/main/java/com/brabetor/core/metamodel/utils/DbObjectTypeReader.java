/*
 * Builds object types from two row streams: one row per object type (id, name, table) and one row
 * per field. Callers first bind the streams and column accessors with declareForObjectType and
 * declareForField, then call readAll. readAll loads every object-type row into builders keyed by
 * id, and only then reads the field rows, attaching each field to the builder whose id the row
 * names. For each field, the reader takes nullability, default value, kind, key flag and optional
 * additional data from the current field row. An ObjectTypesContainer supplies the new builders
 * and resolves link targets by table name.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DbObjectTypeReader {

	// object type
	private MoStream objectTypeStream;
	private Accessor<String> nameForObjectTypeAccessor;
	private Accessor<String> tableNameForObjectTypeAccessor;
	private Accessor<Integer> idForObjectTypeAccessor;
	// field
	private MoStream fieldStream;
	private Accessor<String> fieldNameAccessor;
	private Accessor<String> columnNameAccessor;
	private Accessor<Integer> fieldObjectTypeIdAccessor;
	private Accessor<Integer> fieldTypeIdAccessor;
	private Accessor<String> fieldLinkToTableNameAccessor;
	private Accessor<Boolean> isFieldKeyAccessor;
	private Accessor<Boolean> isNullableAccessor;
	/**
	 * Raw accessor whose value is stored under keyInfo as additional field data; when it is null,
	 * nothing is stored.
	 */
	private Accessor additionnalFieldInfoAccessor;
	private Accessor<String> defaultValueAccessor;

	/**
	 * Key for the additional field data; when it is null, setAdditionnalData does nothing.
	 */
	private final KeyInfo keyInfo;

	public DbObjectTypeReader(KeyInfo keyInfo) {
		this.keyInfo = keyInfo;
	}

	static DbObjectTypeReader init(KeyInfo keyInfo) {
		return new DbObjectTypeReader(keyInfo);
	}

	/**
	 * Both declare methods return this so they can be chained; both must be called before readAll,
	 * whose loops dereference these fields.
	 */
	public DbObjectTypeReader declareForObjectType(MoStream objectTypeStream, Accessor<String> nameForObjectType,
			Accessor<String> tableNameForObjectType, Accessor<Integer> idForObjectType) {
		this.nameForObjectTypeAccessor = nameForObjectType;
		this.objectTypeStream = objectTypeStream;
		this.tableNameForObjectTypeAccessor = tableNameForObjectType;
		this.idForObjectTypeAccessor = idForObjectType;
		return this;
	}

	public DbObjectTypeReader declareForField(MoStream fieldStream,
			Accessor<String> fieldName, Accessor<String> columnName, Accessor<Integer> fieldObjectTypeId,
			Accessor<Integer> fieldTypeId, Accessor<String> fieldLinkToTableName, Accessor<Boolean> fieldKey,
			Accessor<Boolean> isNullableAccessor, Accessor additionnalFieldInfoAccessor, Accessor<String> defaultValueAccessor) {
		this.fieldStream = fieldStream;
		this.fieldNameAccessor = fieldName;
		this.columnNameAccessor = columnName;
		this.fieldObjectTypeIdAccessor = fieldObjectTypeId;
		this.fieldTypeIdAccessor = fieldTypeId;
		this.fieldLinkToTableNameAccessor = fieldLinkToTableName;
		this.isFieldKeyAccessor = fieldKey;
		this.isNullableAccessor = isNullableAccessor;
		this.additionnalFieldInfoAccessor = additionnalFieldInfoAccessor;
		this.defaultValueAccessor = defaultValueAccessor;
		return this;
	}

	/**
	 * All object-type rows are consumed first so every builder exists before any field row refers
	 * to its owner id. isGipsResultsTemplate affects only date fields, which then become month
	 * dates.
	 */
	public void readAll(boolean isGipsResultsTemplate, ObjectTypesContainer repositoryBuilder) {
		Map<Integer, ObjectTypeBuilder> reportObjectTypeMap = new HashMap<Integer, ObjectTypeBuilder>();
		while (objectTypeStream.next()) {
			Integer templateId = idForObjectTypeAccessor.get();
			// If two rows share an id, the map keeps the later builder, and the earlier builder is
			// no longer reachable from it.
			reportObjectTypeMap.put(templateId, repositoryBuilder
					.createObjectTypeBuilder(nameForObjectTypeAccessor.get())
					.setTableName(tableNameForObjectTypeAccessor.get()));
		}
		while (fieldStream.next()) {
			Integer templateId = fieldObjectTypeIdAccessor.get();

			ObjectTypeBuilder objectTypeBuilder = reportObjectTypeMap.get(templateId);
			// The accessors read the current row of fieldStream, so each field is built completely
			// before next() moves on.
			createFieldsOnObjectType(objectTypeBuilder, repositoryBuilder, isGipsResultsTemplate);
		}
	}

	private void createFieldsOnObjectType(ObjectTypeBuilder objectTypeBuilder,
			ObjectTypesContainer repositoryBuilder, boolean isGipsResultsTemplate) {
		// Nullability and default value go onto the factory before setKeyAndCreateField makes the
		// field; additional data needs the created field, so it comes last.
		FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, fieldNameAccessor.get(),
				columnNameAccessor.get());
		setNullAllowed(fieldFactory);
		setDefaultValue(fieldFactory);
		Field field = setKeyAndCreateField(objectTypeBuilder, repositoryBuilder, fieldFactory, isGipsResultsTemplate);
		setAdditionnalData(field);
	}

	private void setNullAllowed(FieldFactory fieldFactory) {
		// A null nullable flag leaves the factory's setting untouched.
		if (isNullableAccessor.get() != null) {
			fieldFactory.setNullAllowed(isNullableAccessor.get());
		}
	}

	private Field setKeyAndCreateField(ObjectTypeBuilder objectTypeBuilder, ObjectTypesContainer repositoryBuilder,
			FieldFactory fieldFactory, boolean isGipsResultsTemplate) {
		FieldTypeVisitor fieldTypeVisitor = new FieldTypeVisitor(repositoryBuilder, fieldFactory, isGipsResultsTemplate);
		// Dispatches on the row's field type id to one FieldTypeVisitor method, which creates the
		// field of the matching kind.
		TFieldTypeType.visit(fieldTypeIdAccessor.get(), fieldTypeVisitor);
		Field field = fieldTypeVisitor.getField();

		// A null key flag counts as not a key.
		if (isFieldKeyAccessor.get() != null && isFieldKeyAccessor.get()) {
			objectTypeBuilder.addKey(field);
		}

		return field;
	}

	private void setAdditionnalData(Field field) {
		if (keyInfo != null && additionnalFieldInfoAccessor != null) {
			field.registerAdditionalData(keyInfo, additionnalFieldInfoAccessor.get());
		}
	}

	private void setDefaultValue(FieldFactory fieldFactory) {
		// A null or empty default string leaves the default untouched; a string that fails to
		// convert for the field type sets the default to null instead of failing the read.
		if (defaultValueAccessor.get() != null) {
			String defaultValueAsStr = defaultValueAccessor.get();
			if (!StringUtils.isEmptyString(defaultValueAsStr)) {
				try {
					StringToValueVisitor stringToValueVisitor = new StringToValueVisitor(defaultValueAsStr);
					// The string is parsed according to the same field type id that
					// setKeyAndCreateField later uses to create the field.
					TFieldTypeType.visit(fieldTypeIdAccessor.get(), stringToValueVisitor);
					fieldFactory.setDefaultValue(stringToValueVisitor.output);
				} catch (Exception e) {
					fieldFactory.setDefaultValue(null);
				}
			}
		}
	}

	/**
	 * Turns a field type id into a concrete field through the factory; as an inner class it can
	 * read the current row's link target table name.
	 */
	private class FieldTypeVisitor implements TFieldTypeType.Visitor {
		private final ObjectTypesContainer repositoryBuilder;
		private final FieldFactory fieldFactory;
		private final boolean isGipsResult;
		private Field field;

		private FieldTypeVisitor(ObjectTypesContainer repositoryBuilder, FieldFactory fieldFactory,
				boolean isGipsResult) {
			this.repositoryBuilder = repositoryBuilder;
			this.fieldFactory = fieldFactory;
			this.isGipsResult = isGipsResult;
		}

		@Override
		public void visitLink() {
			String tableName = fieldLinkToTableNameAccessor.get();
			// The link target is looked up by table name in the container, so it must be
			// resolvable there when this row is read; visitLongLink does the same.
			field = fieldFactory.asLink(repositoryBuilder.getObjectType(tableName));
		}

		@Override
		public void visitInteger() {
			field = fieldFactory.asInteger();

		}

		@Override
		public void visitDouble() {
			field = fieldFactory.asDouble();
		}

		@Override
		public void visitFloat() {
			field = fieldFactory.asFloat();
		}

		@Override
		public void visitShort() {
			field = fieldFactory.asShort();
		}

		@Override
		public void visitBoolean() {
			field = fieldFactory.asBoolean();
		}

		@Override
		public void visitDate() {
			// Dates become month dates when reading a results template and plain dates otherwise.
			field = isGipsResult ? fieldFactory.asMonthDate() : fieldFactory.asDate();
		}

		@Override
		public void visitTimestamp() {
			field = fieldFactory.asDateTime();
		}

		@Override
		public void visitString() {
			// Strings are always created with length 512, whatever the column.
			field = fieldFactory.asString(512);
		}

		@Override
		public void visitLong() {
			field = fieldFactory.asLong();
		}

		@Override
		public void visitLongLink() {
			String tableName = fieldLinkToTableNameAccessor.get();
			field = fieldFactory.asLongLink(repositoryBuilder.getObjectType(tableName));
		}

		public Field getField() {
			return field;
		}
	}

	/**
	 * getObjectType is called with a link's table name to find the target type.
	 */
	public interface ObjectTypesContainer {
		ObjectTypeBuilder createObjectTypeBuilder(String objectTypeName);

		ObjectType getObjectType(String objectTypeName);
	}

}
