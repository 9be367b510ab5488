package com.brabetor.attrib.client.panels.reporting.generation.fusion;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.reporting.types.inputdata.InputRowData;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Visitor that gets the value of a specified input data variable. The value can be obtained via {@link #getValue()} method.
 * After constructor invocation, the value object is not set yet. It will be set when visited for the data type of specified
 * variable.<br/>
 * When a {@link TFieldTypeType} MO is found from the Template variable, this visitor will be called for its data type.
 * If the value of the variable is null, the value of this visitor will be set to null. Otherwise, it gets the value
 * from messages (from {@link InputRowData} object) and parses it based on its data type.
 */
class VariableTypeVisitorForValue implements TFieldTypeType.Visitor {

    /** The value of variable specified in constructor; null until visited. */
    private Object value;
    /** Reference to an InputRowData, from where this visitor will get the value of variable specified in constructor. */
    private final InputRowData inputRowData;
    /** Name of the variable from where the value will be obtained. */
    private final String variableName;
    /** Reference to the MoSet containing the MOs of the cache which are needed to get the value of the variable. */
    private final MoSet moSet;

    /**
     * Creates an instance of the visitor.
     * @param inputRowData reference to {@link InputRowData} containing the data coming from the messages; value for variable specified in
     * this constructor it will get from here.
     * @param variableName name of the variable from where the value will be obtained.
     * @param moSet reference to the MoSet containing the MOs of the cache.
     */
    public VariableTypeVisitorForValue(InputRowData inputRowData, String variableName, MoSet moSet) {
        // Nothing is read yet; the row is only read when one of the visit methods runs.
        this.inputRowData = inputRowData;
        this.variableName = variableName;
        this.moSet = moSet;
    }

    // Link data type not supported!
    public void visitLink() {
    }

    /** {@inheritDoc} */
    public void visitInteger() {
        // A missing value yields null; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            value = Integer.valueOf(stringValue);
        }
    }

    /** {@inheritDoc} */
    public void visitLong() {
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            value = Long.valueOf(stringValue);
        }
    }

    // long link data type not supported!
    public void visitLongLink() {
    }

    /** {@inheritDoc} */
    public void visitDouble() {
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            // The row is read a second time here; the result matches stringValue only if getValue
            // returns the same thing on each call.
            value = new Double(inputRowData.getValue(variableName));
        }
    }

    /** {@inheritDoc} */
    public void visitFloat() {
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            value = new Float(inputRowData.getValue(variableName));
        }
    }

    /** {@inheritDoc} */
    public void visitShort() {
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            value = new Short(inputRowData.getValue(variableName));
        }
    }

    // Boolean data type not implemented yet!
    public void visitBoolean() {
    }

    /** {@inheritDoc} */
    public void visitDate() {
        // The date format is read from the parameter MO whose name matches the reporting-tool
        // date-format parameter. The lookup runs even when the value turns out to be null.
        List paramMo = moSet.getAll(ATTRParamType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(ManagedObject paramMo) {
                return ATTRParamType.MO_REPORTING_TOOL_DATE_FORMAT.getParamName().equals(paramMo.get((Field) ATTRParamType.ATTR_NAME));
            }
        });
        // Takes the first matching parameter MO; if none is in the MoSet, get(0) throws. A pattern
        // such as "dd.MM.yyyy" would parse "31.12.2020".
        SimpleDateFormat sdf = new SimpleDateFormat((String) ((ManagedObject) paramMo.get(0)).get((Field) ATTRParamType.ATTR_VALUE));
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            try {
                // A date that cannot be parsed becomes null instead of an error, unlike the number
                // visits.
                value = sdf.parse(stringValue);
            } catch (ParseException ignored) {
                value = null;
            }
        }
    }

    /** {@inheritDoc} */
    public void visitTimestamp() {
        // A timestamp is tried first; when the RuntimeException is caused by a ParseException, it
        // falls back to the configured date format, so a date-only string still gives a Date.
        try {
            String stringValue = inputRowData.getValue(variableName);
            if (stringValue == null) {
                value = null;
            } else {
                value = DateUtils.parseTime(stringValue);
            }
        } catch (RuntimeException e) {
            // Any other runtime failure is rethrown unchanged.
            if (!(e.getCause() instanceof ParseException)) {
                throw e;
            }
            visitDate();
        }
    }

    /** {@inheritDoc} */
    public void visitString() {
        String stringValue = inputRowData.getValue(variableName);
        if (stringValue == null) {
            value = null;
        } else {
            value = inputRowData.getValue(variableName);
        }
    }

    /**
     * Returns the value of the given variable name. The type of the returning object is the corresponding object of the data type
     * of the specified variable name.
     * @return the value of the given variable name.
     */
    public Object getValue() {
        return value;
    }
}
