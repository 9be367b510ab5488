package com.brabetor.core.sql.update;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the field values for one INSERT; each field appears once, so a later call for the same
 * field replaces the earlier operand.
 */
public abstract class AbstractSqlCreateBuilder implements CreateBuilder {
    private final ObjectType type;
    private final Map<Field, UpdateOperand> fields = new HashMap<>();
	/**
	 * Package-visible so subclasses can pass it to the query they build.
	 */
	boolean silent;

	protected AbstractSqlCreateBuilder(ObjectType type) {
        this.type = type;
    }

    /**
     * Define a field to be inserted with the given value.
     *
     * @param field Field whose value will be inserted.
     * @param value  Value that should be set in the Database
     * @return this builder
     */
    public  <T> CreateBuilder insert(Field<T> field, T value){
        if (field == null){
            throw new InvalidCodeException("Field must not be null");
        }
        fields.put(field, new ValueOperand<T>(value));
        return this;
    }

    /**
     * Define a field to be inserted with a null value.
     *
     * @param field Field whose value will be inserted.
     * @return this builder
     */
    public CreateBuilder insertNull(Field field){
        if (field == null){
            throw new InvalidCodeException("Field must not be null");
        }
        fields.put(field, new ValueOperand(null));
        return this;
    }

	@Override
	public CreateBuilder silent() {
		silent=true;
		return this;
	}

	/**
     * Define a field to be inserted using the value resolved by the field accessor
     *
     * @param field    Field whose value will be inserted.
     * @param accessor Accessor from which the inserted value will be fetched
     * @return this builder
     */
    public <T> CreateBuilder insertWithAccessor(Field<T> field, Accessor<T> accessor)
            {
        if (field == null){
            throw new InvalidCodeException("Field must not be null");
        }
        fields.put(field, new AccessorOperand<T>(accessor));
        return this;
    }

    protected ObjectType getObjectType(){
        return type;
    }

    /**
     * Returns a copy, so the query keeps its fields after flush() clears this builder.
     */
    public Map<Field, UpdateOperand> getFields(){
        return new HashMap<Field, UpdateOperand>(fields);
    }

    /**
     * Called after each creator is built, so the builder starts empty for the next row.
     */
    void flush() {
        fields.clear();
    }
}
