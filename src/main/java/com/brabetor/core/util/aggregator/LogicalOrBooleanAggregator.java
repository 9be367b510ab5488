/*
 * ORs a series of Booleans, with null counted as false. When falseAsNull is set, either directly
 * or from a BooleanField through BooleanUtils, getValue reports a false result as null.
 */
package com.brabetor.core.util.aggregator;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.util.BooleanUtils;

public class LogicalOrBooleanAggregator {

    /**
     * Attributes
     */

    private final boolean falseAsNull;
    private boolean result = false;


    /**
     * Constructors
     */


    /**
     * Default constructor (falseAsNull disabled)
     */

    public LogicalOrBooleanAggregator() {
        this(false);
    }


    /**
     * Advanced constructor
     */

    public LogicalOrBooleanAggregator(BooleanField booleanField) {
        this(BooleanUtils.isFalseAsNull(booleanField));
    }

    private LogicalOrBooleanAggregator(boolean falseAsNull) {
        this.falseAsNull = falseAsNull;
    }


    /**
     * Interface
     */

    public void add(Boolean value) {
        if (value == null) {
            value = false;
        }
        result = (result || value);
    }

    public Boolean getValue() {
        // With falseAsNull, any false result comes back as null, including the case where nothing
        // was added. Adding false then null gives null, while adding true gives true.
        if (falseAsNull && !result) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Only the running result is reset; falseAsNull keeps the setting chosen at construction.
     */
    public void clear() {
        result = false;
    }
}
