/*
 * Describes a field operation that fills a target field with the key of the row whose external
 * field equals a value, the value being either a fixed constant or a field read from the formatted
 * stream data. Visitors dispatch on it through visit, and resolveConstantValue builds the accessor
 * that yields the key: a constant lookup runs its query while the accessor is built, whereas a
 * stream lookup queries again on every get. An unresolved constant aborts with an exception, while
 * an unresolved stream value is reported to the followup handler and yields null.
 */
package com.brabetor.di.operation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.accessors.ConstantAccessor;
import com.brabetor.di.engine.load.accessors.MutableObjectAccessor;
import com.brabetor.di.followup.DiMessageException;
import com.brabetor.di.followup.FollowupHandler;

import java.util.List;

/**
 * The representation of an operation that populates a field from a constant value or a stream field value.
 * The value is transcoded into the key of the object whose external field matches it.
 *
 */
public class TranscodedConstantValue implements FieldOperation {

    private final Field targetDrimField;
    private final Dictionary.StreamField fromField;
    private final String constantValue;
    private final Field externalField;
    private final boolean atCreationOnly;

    /**
     * Constant form: fromField stays null, which later selects the constant lookup.
     */
    public TranscodedConstantValue(Field targetField, String constantValue, Field externalField, String atCreationOnly) {
        this.targetDrimField = targetField;
        this.constantValue = constantValue;
        this.fromField = null;
        this.externalField = externalField;
        // Only the text "true", in any case, enables the flag; null or any other text leaves it
        // false.
        this.atCreationOnly = "true".equalsIgnoreCase(atCreationOnly);
    }

    /**
     * Stream form: constantValue stays null and the value is read per record from fromField.
     */
    public TranscodedConstantValue(Field targetField, Dictionary.StreamField fromField, Field externalField, String atCreationOnly) {
        this.targetDrimField = targetField;
        this.fromField = fromField;
        this.constantValue = null;
        this.externalField = externalField;
        this.atCreationOnly = "true".equalsIgnoreCase(atCreationOnly);

    }

    public String getConstantValue() {
        return this.constantValue;
    }

    public Field getExternalDrimField() {
        return this.externalField;
    }

    @Override
	public Field getTargetedField() {
        return targetDrimField;
    }


    @Override
    public void visit(Visitor visitor) {
        visitor.acceptTranscodedConstant(this);
    }

    public Accessor resolveConstantValue(final Dictionary.StreamField impactedStreamField, final Db db, final FollowupHandler followupHandler, final FormatedDataValueProvider formatedDataValueProvider) {
		if (this.fromField == null) {
			return createReallyConstantAccessor(impactedStreamField, db, followupHandler);
		} else {
			return createVariableAccessorFromField(impactedStreamField, db,
					followupHandler, formatedDataValueProvider);
		}
    }

	private Accessor createVariableAccessorFromField(
			final Dictionary.StreamField impactedStreamField, final Db db, final FollowupHandler followupHandler,
			final FormatedDataValueProvider formatedDataValueProvider) {
		return new MutableObjectAccessor() {

			@Override
			public void setValue(Object value) {
			}

			@Override
			public Object get() {
				final Field field = fromField.getFormattedDataField();
				final Object constantValue = formatedDataValueProvider
						.getValue(field);
				// The equality constraint is replaced by an IS NULL test when the stream value is
				// null, so a null input matches rows whose external field is null.
				Constraint constraint = Constraints.equal(externalField,
						constantValue);
				if (constantValue == null) {
					constraint = Constraints.isNull(externalField);
				}
				final List<ManagedObject> mos = db
						.getQueryBuilder(externalField.getObjectType(),
								constraint).selectAll().getQuery()
						.executeAsMoList();
				// Zero or several matching rows report a transcoding error against the stream
				// field and return null instead of throwing.
				if (mos.size() != 1) {
					final Message message = Message.error("msg.di.transcoFailed").set("FIELD", externalField.getColumnName()).set("TABLE",
							externalField.getObjectType().getTableName()).set("VALUE", StringUtils.toString(constantValue));
					followupHandler.addMessage(impactedStreamField.getName(),
							message, null);
					return null;
				}
				final ManagedObject mo = mos.get(0);
				// The target receives the matched row's single key, not the external value itself.
				final Field keyField = mo.getObjectType().getSingleKey();
				return mo.get(keyField);
			}
		};
	}

	private Accessor createReallyConstantAccessor(
			final Dictionary.StreamField impactedStreamField, final Db db, final FollowupHandler followupHandler) {
		final List<ManagedObject> mos = db
				.getQueryBuilder(this.externalField.getObjectType(), Constraints.equal(this.externalField, constantValue)).selectAll().getQuery()
				.executeAsMoList();
		// A constant that matches no row or several rows throws while the accessor is being built
		// rather than on each record.
		if (mos.size() != 1) {
			final Message message = Message.error("msg.di.transcoFailed").set("FIELD", this.externalField.getColumnName()).set("TABLE", this.externalField.getObjectType().getTableName()).set("VALUE", this.constantValue);
			throw new DiMessageException(impactedStreamField.getName(), message);
		}
		final ManagedObject mo = mos.get(0);
		final Field keyField = mo.getObjectType().getSingleKey();
		final Object value = mo.get(keyField);
		// A null key yields a null accessor instead of a ConstantAccessor holding null.
		if (value == null) {
			return null;
		}
		return new ConstantAccessor(value);
	}

	public boolean atCreationOnly() {
		return this.atCreationOnly;
	}

}
