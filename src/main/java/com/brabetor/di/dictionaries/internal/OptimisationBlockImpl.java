/*
 * Derives the fields to sort on from a stream's configured order-by field names. When caching is
 * enabled, it also collects the main type's key fields that those stream fields write to.
 * getBlockKey and getConstraintFields need caching to be enabled and throw InvalidCodeException
 * otherwise.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.FieldOperation;

import java.util.ArrayList;
import java.util.List;

class OptimisationBlockImpl implements Dictionary.OptimisationBlock {

	private final List<Field> orderByFields = new ArrayList<>();
	private final List<Field> keyFields = new ArrayList<>();
	private final boolean enableCache;
	private final Dictionary.Stream stream;

	OptimisationBlockImpl(List<String> orderByFields, boolean enableCache, Dictionary.Stream stream) {
		this.enableCache = enableCache;
		this.stream = stream;

		// With no order-by list, both field lists stay empty.
		if( orderByFields == null ) {
			return;
		}

		for( String orderByField : orderByFields) {
			Dictionary.StreamField targetStreamField = stream.getField(orderByField);
			// An unknown name ends the constructor, so that name and every later one add neither
			// order-by fields nor key fields.
			if( targetStreamField == null) {
				return;
			}

			// FIXME ou prendre un field sur une Table ou bien mettre les drimfields dans un PreloadBuilder...
			Field formatedDataField = targetStreamField.getFormattedDataField();
			Field transcodedField = (Field) targetStreamField.getTranscodedField();
			// The transcoded field is preferred for sorting, and the formatted data field is used
			// only when no transcoded field exists.
			if (transcodedField == null) {
				this.orderByFields.add(formatedDataField);
			} else {
				this.orderByFields.add(transcodedField);
			}

			if ( ! enableCache ) {
				continue;
			}

			FieldOperation[] operations = targetStreamField.getOperations();
			for (FieldOperation operation : operations) {
				// An operation adds to keyFields only when it targets a field of the main type and
				// that field is one of the type's key fields.
				if (operation.getTargetedField() != null && stream.getMainDrimType().equals(operation.getTargetedField().getObjectType())) {
					Field targetedField = operation.getTargetedField();
					if (stream.getMainDrimType().getKeyFields().contains(targetedField)) {
						keyFields.add(targetedField);
					}
				}
			}
		}
	}

	public Key getBlockKey(Key lineKey) {
		if( ! enableCache ) {
			// TODO better Exception
			throw new InvalidCodeException("BUG");
		}

		KeyBuilder keyBuilder = KeyBuilder.init(stream.getMainDrimType());
		List<Field> tmp = stream.getMainDrimType().getKeyFields();
		// TODO Améliorer et factoriser
		for (Field f : tmp) {
			// Every key field of the main type is first set to null, then only keyFields take the
			// line's values. Example: with keys A and B, keyFields [A] and a line with A=1, B=2,
			// the block key is A=1, B=null.
			keyBuilder.set(f, null);
		}

		for (Field field : keyFields) {
			keyBuilder.set(field, lineKey.getValue(field));
		}

		return keyBuilder.getKey();
	}

	public List<Field> getOrderByFields() {
		return orderByFields;
	}

	public boolean isCacheEnable() {
		return enableCache;
	}

	@Override
	public List<Field> getConstraintFields() {
		if( ! enableCache ) {
			// TODO better Exception
			throw new InvalidCodeException("BUG");
		}
		return keyFields;
	}
}
