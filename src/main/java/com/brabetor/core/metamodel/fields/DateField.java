/*
 * Field holding java.util.Date values, with four flags: date-time, month-aligned, creation date
 * and modification date. The flags are only stored and reported. Of these, only the creation-date
 * flag changes behaviour here: getDefaultValue then returns the current time. Raw SQL values are
 * read with SqlMoStream::getDate.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.DateType;
import com.brabetor.core.sql.accessors.LowLevelSupplier;
import com.brabetor.core.sql.internal.SqlMoStream;

import java.util.Date;

public class DateField extends AbstractField<Date> implements DateType {

    private final boolean isDateTime;
    private final boolean isCreationDate;
    private final boolean isModifDate;
    private final boolean isMonthDate;

    /**
     * Argument order matters: isMonthDate comes before the default value, and isCreationDate and
     * isModifDate come after pos. Passing booleans in the wrong order compiles without error.
     */
    public DateField(ObjectType parent, String name, String columnName, boolean isNullAllowed, boolean auditable,
            boolean isDateTime, boolean isMonthDate, Date defaultValue, int pos, boolean isCreationDate,
            boolean isModifDate) {
        super(parent, name, columnName, Date.class, isNullAllowed, auditable, defaultValue, pos);
        this.isDateTime = isDateTime;
        this.isMonthDate = isMonthDate;
        this.isCreationDate = isCreationDate;
        this.isModifDate = isModifDate;
    }

    @Override
    public void visit(DataTypeVisitor typeVisitor) throws Exception {
        typeVisitor.visitDate(this);
    }

    @Override
    public void visitField(FieldVisitor visitor) throws Exception {
        visitor.visitDate(this);
    }

    /**
     * Should return a date including hours/minutes/seconds/millis
     */
    public boolean isDateTime() {
        return isDateTime;
    }

    /**
     * Should return a date aligned on month
     */
    public boolean isMonthDate() {
        return isMonthDate;
    }

    /**
     * Should return a date only used for creation purpose
     */
    public boolean isCreationDate() {
        return isCreationDate;
    }

    /** 
     * should return a date corresponding to mo.save() ie updated on each .save 
     * paramater useful for date = null purposes 
     */
    public boolean isModificationDate() {
        return isModifDate;
    }

    @Override
    public Date getDefaultValue() {
        // For creation-date fields, a new Date is built on each call, so the configured default is
        // ignored and two calls can give different timestamps.
        if (isCreationDate()) {
            return new Date();
        }
        // Every other date field returns the default given to the constructor, which may be null.
        return super.getDefaultValue();
    }

    @Override
    public LowLevelSupplier<Date> getSqlLowLevelSupplier() {
        // Reader used for raw SQL date values.
        return SqlMoStream::getDate;
    }

}
