package com.brabetor.di.engine.transcos.transposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.transcos.TransformationsContext;
import com.brabetor.di.engine.transcos.UpdatableObjectAccessor;
import com.brabetor.di.followup.DefaultValueHandler;
import com.brabetor.di.followup.FollowupHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Common class for cos & trans, because they share the same way to do the transposition. This class can perform default value identifications.
 * It can also get the transposed value and verify if these values have changed during a run.
 * Its methods may filter the fields to perform according to other parameters like "does this field need to modified".
 */
public class TranspositionContainer {
	/**
	 * Only fields flagged as transposed output and named like the current target column are used
	 * by the default-value logic.
	 */
	private final Dictionary.StreamField[] impactedStreamFields;

	// Transposed input codes already processed
	private final Set<String> transposedUpdatedInputCodes;
	private final DefaultValueHandler defaultValueHandler;

	public TranspositionContainer(Dictionary.StreamField[] impactedStreamFields, FollowupHandler followupHandler) {
		this.impactedStreamFields = impactedStreamFields;
		this.defaultValueHandler = followupHandler.getDefaultValueHandler();
		this.transposedUpdatedInputCodes = new HashSet<>();
	}

	/**
	 * Marks an input code has no more to be processed
	 * @param transposedInputCode the transposed input code to mark as processed
	 */
	public void toggleInputCodeUpdated(String transposedInputCode) {
		// Null codes are ignored so the set never holds null.
		if (transposedInputCode != null) {
			transposedUpdatedInputCodes.add(transposedInputCode);
		}
	}

	/**
	 * Removes an input code from the processed ones, so that it is processed again
	 * @param transposedInputCode the transposed input code to be processed
	 */
	public void remove(String transposedInputCode) {
		transposedUpdatedInputCodes.remove(transposedInputCode);
	}

	/**
	 * Clears the set of input codes already processed
	 */
	public void clear() {
		transposedUpdatedInputCodes.clear();
	}

	/**
	 * Processes the default values of the model on the fields transposed according to <code>transformationsContext</code>,
	 * unless the transposed input code is already processed.
	 * @param transformationsContext the context giving information on the MO, transposed input code and field impacted by the current operation
	 */
	public void processDefaultValues(TransformationsContext transformationsContext) {
		String targetFieldName = transformationsContext.getTargetTranspositionFieldColumnName();
		Map<Field, UpdatableObjectAccessor> modifiedValuesAccessorsByField = transformationsContext.getModifiedValuesAccessorsByField();
		// Defaults are written only for codes not yet marked; nothing here marks the code, so
		// callers must call toggleInputCodeUpdated to stop repeats.
		if (!transposedUpdatedInputCodes.contains(transformationsContext.getTransposedInputCode())) {
			Arrays.stream(impactedStreamFields)
					.filter(field -> field.isTransposedOutput() && targetFieldName.equals(field.getName()))
					.forEach(field -> {
						Field formatedDataField = field.getFormattedDataField();
						UpdatableObjectAccessor writeAccessor = modifiedValuesAccessorsByField.get(formatedDataField);
						// Fields without a write accessor in this context are skipped instead of
						// failing.
						if (writeAccessor != null) {
							writeAccessor.setCurrentValue(defaultValueHandler.getDefaultValue(formatedDataField));
						}
					});
		}
	}

	/**
	 * Gets the default value of the field designated by a <code>formatedDataField</code>.
	 * @param formatedDataField the field to get default value from
	 * @param transformationsContext the context giving information on the MO, transposed input code and field impacted by the current operation
	 * @param isNotTransposedField if true, the field will be ignored an its default value will be returned
	 * @return if the designated field is not transposed, it returns its default value, if it is transposed, and if it was modified during cos, this function returns null.
	 */
	public Object getDefaultValue(Field formatedDataField, TransformationsContext transformationsContext, boolean isNotTransposedField) {
		String targetFieldName = transformationsContext.getTargetTranspositionFieldColumnName();
		// An empty target name means no transposition is active, so the plain default of the field
		// is returned.
		if (targetFieldName.isEmpty() || isNotTransposedField) {
			return defaultValueHandler.getDefaultValue(formatedDataField);
		}

		// Only the column that is the transposition target gets transposed handling; every other
		// column falls through to null.
		if (formatedDataField.getColumnName().equals(targetFieldName)) {
			String transposedInputCode = transformationsContext.getTransposedInputCode();

			// The default value applies only while the input code is not processed and the file gives no value
			if (shouldApplyDefaultValue(transformationsContext, transposedInputCode)) {
				// Assumes at least one impacted field matches the target name; otherwise get(0)
				// throws IndexOutOfBoundsException.
				List<Object> defaultValues = Arrays.stream(impactedStreamFields)
						.filter(field -> field.isTransposedOutput() && targetFieldName.equals(field.getName()))
						.map(field -> defaultValueHandler.getDefaultValue(field.getFormattedDataField()))
						.collect(Collectors.toList());
				// When several fields match, only the first default is used.
				return defaultValues.get(0);
			} else if (isTransposedOutputValuePresentInFile(transformationsContext, transposedInputCode)) {
				// marking the transposed input as processed
				transposedUpdatedInputCodes.add(transposedInputCode);
			}
		}

		// Null also means the default was suppressed because the code was already processed.
		return null;
	}

	/**
	 * Returns the stream fields impacted by the transposition
	 * @return the impacted stream fields
	 */
	public Dictionary.StreamField[] getImpactedStreamFields() {
		return impactedStreamFields;
	}

	/**
	 * Checks given <code>transposedInputCode</code> is marked as not processed and returns true if transposed output value is different to null or not.
	 * @param transformationsContext the current cos or trans context
	 * @param transposedInputCode the transposed input code to check
	 * @return true if the transposed input code is not marked as processed and the transposed output value is present
	 */
	private boolean isTransposedOutputValuePresentInFile(TransformationsContext transformationsContext,
														 String transposedInputCode) {
		// Mirrors shouldApplyDefaultValue with the opposite null test, so for an unprocessed code
		// exactly one of the two is true.
		return !transposedUpdatedInputCodes.contains(transposedInputCode)
				&& transformationsContext.getTransposedOutputValue() != null;
	}

	/**
	 * Check given <code>transposedInputCode</code> is marked as not processed and returns true if transposed output value is equal to null or not.
	 * @param transformationsContext the current cos or trans context
	 * @param transposedInputCode the transposed input code to check
	 * @return true if the transposed input code is not marked as processed and the transposed output value is null
	 */
	private boolean shouldApplyDefaultValue(TransformationsContext transformationsContext, String transposedInputCode) {
		return !transposedUpdatedInputCodes.contains(transposedInputCode)
				&& transformationsContext.getTransposedOutputValue() == null;
	}
}
