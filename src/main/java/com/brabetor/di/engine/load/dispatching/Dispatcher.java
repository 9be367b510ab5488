/*
 * Copies the current line's staged values into one target object, as a visitor over the field
 * operations of one stream field. Each accept method picks a staged column and a target field. The
 * formatted value goes to plain copies, and the transcoded value goes to transcodings. setValue
 * then applies the shared rules: targets of other object types are ignored, missing columns are
 * reported, and fields already flagged erroneous are skipped. It also falls back to metamodel
 * defaults and reconciles transcoded key values with those already known. When distant creation is
 * enabled, completeKeyWithInputs fills the target table's fixed key fields from input operations.
 */
package com.brabetor.di.engine.load.dispatching;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.utils.MemoryAccessorHolder;
import com.brabetor.di.engine.transcos.providers.TranscoOperandsAccessor;
import com.brabetor.di.engine.transcos.providers.TranscodedValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.CopyFromDirectValue;
import com.brabetor.di.operation.CopyFromTranscodedValue;
import com.brabetor.di.operation.DirectAssignementOperation;
import com.brabetor.di.operation.DirectConstantValue;
import com.brabetor.di.operation.DirectParameterValue;
import com.brabetor.di.operation.DistantTableTranscoOperation;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.operation.InputOperation;
import com.brabetor.di.operation.MappingFieldOperation;
import com.brabetor.di.operation.ProvidedByRuleOperation;
import com.brabetor.di.operation.RuleBasedTranscoOperation;
import com.brabetor.di.operation.SelfTableTranscoOperation;
import com.brabetor.di.operation.TranscodedConstantValue;

/**
 * A new instance is built for every operation visit, so the builder, stream field, staged source
 * and line context are fixed for that one visit.
 */
@SuppressWarnings("unchecked")
class Dispatcher implements FieldOperation.Visitor {

	/**
	 * Target object being filled; every write helper returns early unless the target field belongs
	 * to this builder's object type.
	 */
	private final MoOperation builder;

	private final Dictionary.StreamField impactedStreamField;

	/**
	 * Per-line state shared across operations: followup messages, erroneous-field flags, transco
	 * value holders, the audit comment and database access.
	 */
	private final CurrentLineContext currentLineContext;

	/**
	 * Source of the line's staged values; getAccessor returning null means the column is unknown
	 * and is reported as msg.di.badField.
	 */
	private final ApplyDispatchedMoOperations formatedDataMoStream;

	Dispatcher(MoOperation builder, Dictionary.StreamField impactedStreamField, ApplyDispatchedMoOperations formatedDataMoStream,
			CurrentLineContext currentLineContext) {
		super();
		this.builder = builder;
		this.impactedStreamField = impactedStreamField;
		this.formatedDataMoStream = formatedDataMoStream;
		this.currentLineContext = currentLineContext;
	}

	/**
	 * A plain assignment writes the untranscoded formatted value.
	 */
	public void acceptNoTransco(DirectAssignementOperation noTransco) {
		setValue(builder, impactedStreamField.getFormattedDataField(), noTransco.getTargetedField());
	}

	/**
	 * Writes the transcoded id into the targeted field when the builder is the targeted table.
	 * When the builder is instead the external table and creation is enabled, it writes that id
	 * into the table's id field, the raw code into the external field, and fills the fixed key
	 * fields. When the builder is neither table, nothing is written.
	 */
	public void acceptDistantTableTransco(DistantTableTranscoOperation impliciteTransco) {
		Field targetedDrimExternalField = impliciteTransco.getExternalDrimField();
		Field targetedDrimField = impliciteTransco.getTargetedField();

		if (builder.getObjectType().equals(targetedDrimField.getObjectType())) {
			setValue(builder, (Field) impactedStreamField.getTranscodedField(), targetedDrimField);
		} else if (builder.getObjectType().equals(targetedDrimExternalField.getObjectType())
				&& impliciteTransco.isCreateDistantEnable()) {
			Field keyField = getKeyField(targetedDrimExternalField.getObjectType());
			setValue(builder, (Field) impactedStreamField.getTranscodedField(), keyField);

			setValue(builder, impactedStreamField.getFormattedDataField(), targetedDrimExternalField);
			completeKeyWithInputs(builder, impliciteTransco.getAllInputs());
		}
	}

	/**
	 * The transcoded id always goes to the targeted field. With creation enabled, the raw code and
	 * fixed key inputs are also written, each only if its field is on the builder's table.
	 */
	public void acceptSelfTableTransco(SelfTableTranscoOperation transco) {
		setValue(builder, (Field) impactedStreamField.getTranscodedField(), transco.getTargetedField());
		if (transco.isCreateDistantEnable()) {
			setValue(builder, impactedStreamField.getFormattedDataField(), transco.getExternalDrimField());
			completeKeyWithInputs(builder, transco.getAllInputs());
		}
	}

	public void acceptExternalRule(RuleBasedTranscoOperation transco) {
		setValue(builder, (Field) impactedStreamField.getTranscodedField(), transco.getTargetedField());
		if (transco.isCreateDistantEnable()) {
			setValue(builder, impactedStreamField.getFormattedDataField(),
					(Field) transco.getExternalDrimField());
			// Rule-based transcos have no inputs, so the empty array makes the key completion loop
			// do nothing.
			completeKeyWithInputs(builder, new InputOperation[0]);
		}
	}

	public void acceptCopyFromDirect(CopyFromDirectValue directValue) {
		setValue(builder, impactedStreamField.getFormattedDataField(), directValue.getTargetedField());
	}

	public void acceptCopyFromTranscoded(CopyFromTranscodedValue transcodedValue) {
		setValue(builder, (Field) impactedStreamField.getTranscodedField(), transcodedValue.getTargetedField());
	}

	public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation) {
		// Nothing to do
	}

	/**
	 * Constants and parameters are not read from the line; the builder resolves them itself from
	 * the target field.
	 */
	public void acceptDirectConstant(DirectConstantValue directConstantValue) {
		setConstantValue(builder, directConstantValue.getTargetedField());
	}

	public void acceptTranscodedConstant(TranscodedConstantValue transcodedConstantValue) {
		setConstantValue(builder, transcodedConstantValue.getTargetedField());
	}

	public void acceptDirectParameter(DirectParameterValue directParameterValue) {
		setConstantValue(builder, directParameterValue.getTargetedField());
	}

	/**
	 * Only audit comment mappings act: the staged formatted value becomes the audit comment used
	 * for the rest of the line, and other mappings are ignored.
	 */
	public void acceptMappingField(MappingFieldOperation mappingFieldOperation) {
		if (mappingFieldOperation.isAuditCommentMappingField()) {
			Field formatedDataField = impactedStreamField.getFormattedDataField();

			AccessorHolder accessorHolder = formatedDataMoStream.getAccessor(formatedDataField);

			// An unknown column is reported on its own column name, and the audit comment keeps
			// its previous value.
			if (accessorHolder == null) {
				currentLineContext.getFollowupHandler().addMessage(
						formatedDataField.getColumnName(),
						Message.error("msg.di.badField").set("FIELD", formatedDataField.getColumnName()),
						null);
				return;
			}

			currentLineContext.getCommentCreatorAndIdProvider().setCurrentAuditComment(
					(String) (accessorHolder.getAccessor().get()));
		}

	}

	/**
	 * The first argument names the staged column to read, which is either the formatted or the
	 * transcoded one, and the last names where to write it.
	 */
	private void setValue(MoOperation builder, Field formatedDataField, Field targetedDrimField) {
		if (!targetedDrimField.getObjectType().equals(builder.getObjectType())) {
			return;
		}

		AccessorHolder accessorHolder = formatedDataMoStream.getAccessor(formatedDataField);
		FollowupHandler followupHandler = currentLineContext.getFollowupHandler();
		if (accessorHolder == null) {
			followupHandler.addMessage(formatedDataField.getColumnName(),
					Message.error("msg.di.badField").set("FIELD", formatedDataField.getColumnName()), null);
			return;
		}
		
		// Once an earlier operation flagged this stream field, later operations on it write
		// nothing, so a failed value is never partly applied.
		if (currentLineContext.isErroneousField(impactedStreamField)) {
			return;
		}

		Object value = accessorHolder.getAccessor().get();
		
		// For a one-of-many field, a null value aborts every remaining operation of this stream
		// field, and nothing is written for this one.
		if (value == null && StringUtils.isNotEmpty(impactedStreamField.getOneOfMany())) {
			throw new IgnoreOtherOperationsException();
		}

		// A null for a non-nullable target takes the metamodel default. If there is no default and
		// the table is not a typology, the stream field is flagged erroneous and null is still
		// written here.
		if (value == null && !targetedDrimField.isNullAllowed()) {
			value = targetedDrimField.getDefaultValue();
			if (value != null) {
				// Records the default use and warns with the value, column and table so the
				// substitution stays visible in the followup.
				followupHandler.getDefaultValueHandler().addMetaModelDefaultValueUsedField(targetedDrimField);
				followupHandler.addMessage(impactedStreamField.getName(), Message.warning(
						"msg.di.transco.setDataModelDefault").set("VALUE", StringUtils.toString(value)).set(
						"FIELD", targetedDrimField.getColumnName()).set("TABLE",
						targetedDrimField.getObjectType().getTableName()), null);
			} else if (!targetedDrimField.getObjectType().isTypology()) {
				// on ne flag en erreur le champ que s'il a été non valué et
				// qu'il n'a pas de default value.
				currentLineContext.fieldHasAnError(impactedStreamField);
			}

		} else if (isKeyField(targetedDrimField) && impactedStreamField.getTranscodedField() != null) {
			// Reached for a non-null value, or a null that is allowed, when the target is one of
			// its table's key fields and the stream field has a transcoded column; the formatted
			// column is assumed to hold the string code.
			StringField beforeTranscoField = (StringField) impactedStreamField.getFormattedDataField();
			IntegerField afterTranscoField = impactedStreamField.getTranscodedField();
			AccessorHolder beforeTranscoAccessor = formatedDataMoStream.getAccessor(beforeTranscoField);
			MemoryAccessorHolder afterTranscoAccessor = formatedDataMoStream.getAccessor(afterTranscoField);
			Object beforeTranscoValue = beforeTranscoAccessor.getAccessor().get();

			value = checkTranscodedValueIsStillValid(beforeTranscoField, beforeTranscoValue, value,
					afterTranscoAccessor);
		}

		// Writes the value, which may be null, a default, or an id replaced by the transco check.
		builder.set(targetedDrimField, value);
	}

	/**
	 * The table's id field serves as the key for distant creation.
	 */
	private Field getKeyField(ObjectType objectType) {
		return objectType.getIdField();
	}

	/**
	 * If the transco provider already maps the code to another id, the known id wins. For example,
	 * code "A1" staged with id 12 while the provider already maps "A1" to 7 gives a warning,
	 * memory set to 7, and 7 returned. A null on either side keeps the staged value.
	 */
	@SuppressWarnings("unchecked")
	private Object checkTranscodedValueIsStillValid(StringField beforeTranscoField, Object beforeTranscoValue,
			Object value, MemoryAccessorHolder afterTranscoAccessor) {
		TranscodedValueProvider values = currentLineContext.getTranscoValuesHolder().getValues(beforeTranscoField);
		// Binds the provider to this line's staged columns, database, stream field and followup
		// before the lookup.
		values.setOperands(new TranscoOperandsAccessorImpl(), currentLineContext.getOptimizedDb(),
				impactedStreamField,
				currentLineContext.getFollowupHandler());

		Object existingValue = values.getTranscodedValue(beforeTranscoValue);
		if (existingValue != null && value != null && !existingValue.equals(value)) {
			currentLineContext.getFollowupHandler().addMessage(
					beforeTranscoField.getColumnName(),
					Message.warning("msg.di.load.existingTranscoValue").set("OLD_ID", StringUtils.toString(value))
							.set("CODE", StringUtils.toString(beforeTranscoValue)).set("EXISTING_ID",
									StringUtils.toString(existingValue)).set("FIELD", beforeTranscoField.getColumnName()),
					null);
			// on écrase la valeur dans la map
			afterTranscoAccessor.setMemoryValue(existingValue);
			// Overwriting the in-memory transcoded column makes later reads of it in this line see
			// the existing id too.
			return existingValue;
		}
		return value;
	}

	/**
	 * Constants obey the same object type filter as setValue but skip all the null, default and
	 * error checks.
	 */
	private void setConstantValue(MoOperation builder, Field targetedDrimField) {
		if (!targetedDrimField.getObjectType().equals(builder.getObjectType())) {
			return;
		}
		builder.setConstantValue(targetedDrimField);
	}

	/**
	 * For each input whose fixed key field is on this table, it loads the constraint operand from
	 * its staged column when there is one, then resolves the input and writes it. A
	 * MessageException from one input sets that key field to null, and the loop goes on with the
	 * next input.
	 */
	private void completeKeyWithInputs(MoOperation moOperation,
			InputOperation[] allInputs) {
		for (InputOperation input : allInputs) {
			try {
				if (moOperation.getObjectType().equals(input.getFixedKeyField().getObjectType())) {
					InputOperation.ConstraintOperand constraintOperand = input.getConstraintOperand();
					// NULL is the sentinel for an input without a constraint operand.
					if (constraintOperand != InputOperation.ConstraintOperand.NULL) {
						Field streamField = constraintOperand.getStreamField();
						AccessorHolder accessorHolder = formatedDataMoStream.getAccessor(streamField);
						constraintOperand.set(accessorHolder, currentLineContext.getOptimizedDb(),
								impactedStreamField,
								currentLineContext.getFollowupHandler());
					}
					Object inputValue = input.resolveValue(currentLineContext.getOptimizedDb(),
							impactedStreamField,
							currentLineContext.getFollowupHandler());
					moOperation.set(input.getFixedKeyField(), inputValue);
				}
			} catch (MessageException e) {
				moOperation.set(input.getFixedKeyField(), null);
			}
		}
	}

	/**
	 * Key fields are those listed by the field's own object type, which is not necessarily the
	 * builder's type.
	 */
	private boolean isKeyField(Field targetedDrimField) {
		return targetedDrimField.getObjectType().getKeyFields().contains(targetedDrimField);
	}

	/**
	 * Lets a transco provider read the line's stream and any staged column without knowing the
	 * staging storage.
	 */
	private class TranscoOperandsAccessorImpl implements TranscoOperandsAccessor {

		public Dictionary.Stream getStream() {
			return currentLineContext.getStream();
		}

		public AccessorHolder getValueFromDISTable(Field formatedDataField) {
			return formatedDataMoStream.getAccessor(formatedDataField);
		}

	}

}
