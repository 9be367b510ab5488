/*
 * Renders one value as an SQL literal by double dispatch: the field's safeVisitField calls the
 * visit method for its type, and that method stores the text in result for getStringifiedValue.
 * Each instance handles one value. The static helper creates one instance per call and maps null
 * to the NULL keyword before any visit.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;

public class FieldStringifierVisitor implements FieldVisitor {

    private final DbMetaData metaData;
    private final Object value;
    /**
     * Null until a visit method has run.
     */
    private String result;

    /**
     * The value must be non-null and of the field's Java type, or the visit methods throw.
     */
    public FieldStringifierVisitor(final Object value, DbMetaData metaData) {
        this.value = value;
        this.metaData = metaData;
    }

    public static String getStringifiedValue(final Field field, final Object value, final DbMetaData metaData) {
        final String result;
        if (value != null) {
            final FieldStringifierVisitor visitFieldValue =
                    new FieldStringifierVisitor(value, metaData);
            field.safeVisitField(visitFieldValue);
            result = visitFieldValue.getStringifiedValue();
        } else {
            result = "NULL";
        }
        return result;
    }

    /**
     * Date formatting goes to the database metadata, along with whether the field carries a time
     * part.
     */
    @Override
    public void visitDate(final DateField field) {
        this.result = metaData.convert((Date) value, field.isDateTime());
    }

    /**
     * Booleans become numeric literals: true gives 1 and false gives 0.
     */
    @Override
    public void visitBoolean(final BooleanField field) {
        this.result = ((Boolean) value) ? "1" : "0";
    }

    @Override
    public void visitInteger(final IntegerField field) {
        this.result = value.toString();
    }

    @Override
    public void visitShort(final ShortField field) {
        this.result = value.toString();
    }

    /**
     * Every embedded single quote is doubled, so the value it's is written as 'it''s'.
     */
    @Override
    public void visitString(final StringField field) {
        // simple quote au milieu
        final String s = (String) value;
        result = "'" + s.replaceAll("'", "''") + "'";
    }

    /**
     * Floating-point values go through DoubleUtils instead of toString.
     */
    @Override
    public void visitFloat(final FloatField field) {
        this.result = DoubleUtils.toString((Float) value);
    }

    @Override
    public void visitDouble(final DoubleField field) {
        this.result = DoubleUtils.toString((Double) value);
    }

    /**
     * Link values are written in their plain toString form, like the integer types.
     */
    @Override
    public void visitLink(final LinkField field) {
        this.result = value.toString();
    }

    @Override
    public void visitLong(LongField field) {
        this.result = value.toString();
    }

    @Override
    public void visitLongLink(LongLinkField field) {
        this.result = value.toString();
    }

    public String getStringifiedValue() {
        return result;
    }
}
