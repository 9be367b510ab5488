/*
 * Base class for floating-point fields. It keeps a replaceable display format and a fixed export
 * format. Percent, base-point and precision are all read from the current display format.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;

/**
 * Decimal fields have a precision and a percent flag.
 */
public abstract class AbstractDecimalField<T> extends AbstractField<T> {

    public static final int DEFAULT_PRECISION = 4;

    /**
     * The SIMPLE initializer is always replaced by the constructor argument, even a null one.
     */
    private DoubleFormat doubleDisplayFormat = DoubleFormat.SIMPLE;

    private final DoubleFormat doubleExportFormat;

    protected AbstractDecimalField(ObjectType parent, String fieldName, String columnName, Class<T> valueClass,
            boolean isNullAllowed, boolean auditable, DoubleFormat doubleDisplayFormat, DoubleFormat doubleExportFormat,
            T defaultValue, int pos) {
        super(parent, fieldName, columnName, valueClass, isNullAllowed, auditable, defaultValue, pos);
        this.doubleDisplayFormat = doubleDisplayFormat;
        this.doubleExportFormat = doubleExportFormat;
    }

    public boolean isPercent() {
        // Read from the current display format on every call, so setDoubleDisplayFormat changes
        // percent, base-point and precision together.
        return doubleDisplayFormat.isPercent();
    }

    public boolean isBasePoint() {
        return doubleDisplayFormat.isBasePoint();
    }

    public int getPrecision() {
        return doubleDisplayFormat.getPrecision();
    }

    public DoubleFormat getDoubleExportFormat() {
        return doubleExportFormat;
    }

    /**
     * Beware, use {@link #setDoubleDisplayFormat(DoubleFormat)} to change the format, not this getter
     */
    public DoubleFormat getDoubleDisplayFormat() {
        return doubleDisplayFormat;
    }

    /**
     * Only the display format can be replaced; the export format stays as constructed.
     */
    public void setDoubleDisplayFormat(DoubleFormat newFormat) {
        this.doubleDisplayFormat = newFormat;
    }

}
