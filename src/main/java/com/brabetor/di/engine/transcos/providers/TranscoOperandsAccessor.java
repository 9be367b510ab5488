/*
 * Source of operand values for transcoding: the current stream and the value of a given field in
 * the DIS table. NULL returns null from both methods.
 */
package com.brabetor.di.engine.transcos.providers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.di.dictionaries.Dictionary;

public interface TranscoOperandsAccessor {

	TranscoOperandsAccessor NULL = new TranscoOperandsAccessor() {

		@Override
		public AccessorHolder getValueFromDISTable(Field formatedDataField) {
			return null;
		}

		@Override
		public Dictionary.Stream getStream() {
			return null;
		}
	};

	Dictionary.Stream getStream();

	AccessorHolder getValueFromDISTable(Field formatedDataField);

}
