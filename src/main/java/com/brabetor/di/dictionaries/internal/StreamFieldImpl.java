/*
 * Holds the definition of one stream field: its position and section, flags such as mandatory or
 * hidden, default settings, and the ordered list of operations applied to it. Package code fills
 * it through the setters and add, then calls createField. createField builds the formatted-data
 * field and an optional transcoded field, which the getters then return. The first operation added
 * is treated as the main one.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.MappingFieldOperation;

import java.util.ArrayList;
import java.util.List;

public class StreamFieldImpl implements Dictionary.StreamField {

	/**
	 * Order matters here: index 0 is the main operation, and getOperations and
	 * getTargetedDrimFields keep the insertion order of the rest.
	 */
	private final List<FieldOperation> operations = new ArrayList<>();

	private final String fieldName;
	private final String sectionName;
	private final int index;
	private boolean mandatory;
	private final boolean isTransposedOutput;
	private Field formatedDataField;
	private IntegerField transcodedField;
	private String defaultFieldName;
	/**
	 * Cached array copy of operations, which getOperations rebuilds when it is stale.
	 */
	private FieldOperation[] fieldOperations;
	private Object defaultValue;

	private String oneOfMany;
	private boolean defaultFieldUsedOnUpdate = false;
	private boolean preloadCacheIfPossible = false;
	private boolean hidden = false;
	private ObjectType objectType;

	StreamFieldImpl(final String fieldName, final String sectionName, final int index, boolean isTransposedOutput) {
		this.fieldName = fieldName;
		this.sectionName = sectionName;
		this.index = index;
		this.isTransposedOutput = isTransposedOutput;
	}

	@Override
	public boolean isTransposedOutput() {
		return isTransposedOutput;
	}

	void add(final FieldOperation fieldOperation) {
		operations.add(fieldOperation);
	}

	void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	void setDefaultField(String fieldName) {
		this.defaultFieldName = fieldName;
	}

	public void setDefaultValue(Object typedDefaultValue) {
		this.defaultValue = typedDefaultValue;
	}

	public void setOneOfMany(String oneOfMany) {
		this.oneOfMany = oneOfMany;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	void createField(FieldOperation mainOperation, final ObjectTypeBuilder objectTypeBuilder, final KeyInfo<String> keyInfo) {
		FieldBuilder fieldBuilder = new FieldBuilder(this, objectTypeBuilder);
		// The builder returns the formatted-data field at index 0 and the transcoded field at
		// index 1, and the transcoded field may be null.
		Field[] fields = fieldBuilder.getFields(mainOperation);

		this.formatedDataField = fields[0];
		this.transcodedField = (IntegerField) fields[1];

		// Both built fields register this stream field's name as additional data under keyInfo,
		// and the transcoded field does so only when it exists.
		formatedDataField.registerAdditionalData(keyInfo, getName());
		if (transcodedField != null) {
			transcodedField.registerAdditionalData(keyInfo, getName());
		}

	}

	void setDefaultFieldUsedOnUpdate(boolean defaultFieldUsedOnUpdate) {
		this.defaultFieldUsedOnUpdate = defaultFieldUsedOnUpdate;
	}

	void setPreloadCacheIfPossible(boolean preloadCacheIfPossible) {
		this.preloadCacheIfPossible = preloadCacheIfPossible;
	}

	void setDoNotImpactTableObjectType(ObjectType doNotImpactTableObjectType) {
		this.objectType = doNotImpactTableObjectType;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return fieldName;
	}

	public String getSectionName() {
		return sectionName;
	}

	@Override
	public Field getFormattedDataField() {
		return formatedDataField;
	}

	@Override
	public IntegerField getTranscodedField() {
		return transcodedField;
	}

	@Override
	public boolean isMandatory() {
		return mandatory;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String getDefaultField() {
		return defaultFieldName;
	}

	@Override
	public boolean isDefaultFieldUsedOnUpdate() {
		return defaultFieldUsedOnUpdate;
	}

	@Override
	public boolean isPreloadCacheIfPossible() {
		return preloadCacheIfPossible;
	}

	@Override
	public ObjectType getDoNotImpactTableObjectType() {
		return objectType;
	}

	@Override
	public String getOneOfMany() {
		return oneOfMany;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean isMappingField() {
		// This depends on getMainOperation, so at least one operation must have been added.
		return getMainOperation() instanceof MappingFieldOperation;
	}

	@Override
	public Field[] getTargetedDrimFields() {
		List<Field> tmp = new ArrayList<>();
		// Operations with no targeted field are skipped, so the result follows operation order and
		// may be shorter than getOperations.
		for (FieldOperation fop : operations) {
			Field targetedField = fop.getTargetedField();
			if (targetedField != null) {
				tmp.add(targetedField);
			}
		}
		return tmp.toArray(new Field[0]);
	}

	@Override
	public FieldOperation getMainOperation() {
		// Throws IndexOutOfBoundsException when no operation has been added yet.
		return this.operations.get(0);
	}

	@Override
	public FieldOperation[] getOperations() {
		// Operations only grow through add, so a size change means new operations were appended
		// and the cached array is stale. Otherwise the same array instance is returned to every
		// caller.
		if (fieldOperations == null || fieldOperations.length != operations.size()) {
			fieldOperations = operations.toArray(new FieldOperation[0]);
		}
		return fieldOperations;
	}

	@Override
	public String toString() {
		return "StreamFieldImpl{" +
				"fieldName='" + fieldName + '\'' +
				", sectionName='" + sectionName + '\'' +
				'}';
	}
}
