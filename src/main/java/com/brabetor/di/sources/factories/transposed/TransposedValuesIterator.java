/*
 * Builds one TransposedValues per file position registered in a TranspositionInfo, then hands them
 * out in list order. Iteration only starts after reset(), which creates a fresh iterator over the
 * list; before that, hasNext() is false. Calling reset() again replays the same groups from the
 * start.
 */
package com.brabetor.di.sources.factories.transposed;

import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransposedValuesIterator implements Iterator<TransposedValues> {
	private final List<TransposedValues> transposedValues = new ArrayList<>();
	private Iterator<TransposedValues> iterator;

	/**
	 * A null info or a null input map leaves the list empty, so hasNext() stays false and next()
	 * returns null.
	 */
	public TransposedValuesIterator(TranspositionInfo transpositionInfo) {
		if (transpositionInfo != null) {
			MultiValuesHashMap<Integer, TranspositionInputValue> inputs = transpositionInfo
					.getInputs();
			if (inputs == null) {
				return;
			}
			for (Map.Entry<Integer, List<TranspositionInputValue>> entry : inputs
					.entries()) {
				List<TranspositionInputValue> inputValues = entry.getValue();
				// The header of the first input value stands for the whole group.
				String headerValue = inputValues.get(0).getHeaderValue();
				int positionInFile = entry.getKey();
				// Values are ordered by the fake position set for their input field, so the i-th
				// slot of the array matches the i-th input field.
				inputValues.sort((value1, value2) -> {
					String inputFieldName1 = value1.getInputFieldName();
					String intpuFieldName2 = value2.getInputFieldName();
					Integer position1 = transpositionInfo
							.getFakeFieldPosition(inputFieldName1);
					Integer position2 = transpositionInfo
							.getFakeFieldPosition(intpuFieldName2);
					return Utils.compare(position1, position2);
				});
				// The array is sized by getInputSize(), and slots left unfilled stay null.
				String[] strings = new String[transpositionInfo.getInputSize()];
				int i = 0;
				for (TranspositionInputValue transpositionInputValue : inputValues) {
					strings[i++] = transpositionInputValue.getValue();
				}
				String fieldName = transpositionInfo.getFieldName(entry
						.getKey());
				transposedValues.add(new TransposedValues(fieldName, strings,
						positionInFile, transpositionInfo
								.getFakePositionFromFilePosition(positionInFile), headerValue));
			}
		}
	}

	@Override
	public boolean hasNext() {
		if (transposedValues.isEmpty()) {
			return false;
		}
		return iterator != null && iterator.hasNext();
	}

	@Override
	public TransposedValues next() {
		// With an empty list this returns null instead of throwing; otherwise reset() must have
		// run first.
		if (transposedValues.isEmpty()) {
			return null;
		}
		return iterator.next();
	}

	public void reset() {
		this.iterator = transposedValues.iterator();
	}

}
