/*
 * Builds one field with logical name "value" and physical name "VALUE" on the given object type
 * builder, and gives it the same kind as the visited field: date, boolean, integer, string, float,
 * double, link, long or long link. Each visit method stores its result in valueField, and
 * getValueField returns it after the visit. Nullability is copied from the visited field, except
 * that an integer field of PortfolioTypogenType always allows null. A later visit replaces the
 * earlier result.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;

/**
 * Creates a value field (with correct field properties) for the given field in an object type.
 * <p/>
 * <p>The field will be created with the same type as the input field.</p>
 */
class CreateFieldVisitor implements FieldVisitor {

    /**
     * Created field.
     */
    private Field valueField;

    /**
     * Object type builder
     */
    private final ObjectTypeBuilder builder;

    /**
     * Constructor
     *
     * @param builder object type builder.
     */
    CreateFieldVisitor(ObjectTypeBuilder builder) {
        // Every factory from createField, and the one in the integer special case, is initialised
        // on this builder.
        this.builder = builder;
    }

    public Field getValueField() {
        // This is null until a visit method has assigned it.
        return this.valueField;
    }

    public void visitDate(final DateField field) throws Exception {
        this.valueField = createField(field).asDate();
    }

    public void visitBoolean(final BooleanField field) throws Exception {
        this.valueField = createField(field).asBoolean();
    }

    public void visitInteger(final IntegerField field) throws Exception {
        // An integer field of PortfolioTypogenType gets a value field that allows null whatever
        // the source field allows. Any other integer field copies its nullability through
        // createField.
        if (field.getObjectType().equals(PortfolioTypogenType.INSTANCE)) {
            // special treatment for PortfolioTypogenType
            this.valueField = FieldFactory.init(builder, "value", "VALUE").setNullAllowed(true).asInteger();
        } else {
            this.valueField = createField(field).asInteger();
        }
    }

    public void visitShort(final ShortField field) throws Exception {
    }

    public void visitString(final StringField field) throws Exception {
        // The string value field always gets length 255, not the length of the visited field.
        this.valueField = createField(field).asString(255);
    }

    public void visitFloat(final FloatField field) throws Exception {
        this.valueField = createField(field).asFloat();
    }

    public void visitDouble(final DoubleField field) throws Exception {
        this.valueField = createField(field).asDouble();
    }

    public void visitLink(final LinkField field) throws Exception {
        // The value field keeps the visited link's target type, so it refers to the same object
        // type. visitLongLink does the same.
        this.valueField = createField(field).asLink(field.getTargetType());
    }

    public void visitLong(final LongField field) throws Exception {
        this.valueField = createField(field).asLong();
    }

    public void visitLongLink(final LongLinkField field) throws Exception {
        this.valueField = createField(field).asLongLink(field.getTargetType());
    }

    /**
     * Creates a field factory with a correct physical name for given field
     *
     * @param field field
     * @return factory
     */
    private FieldFactory createField(final Field field) {
        // The names "value" and "VALUE" are fixed for every kind of field, so only nullability
        // comes from the source field.
        return FieldFactory.init(this.builder, "value", "VALUE").setNullAllowed(field.isNullAllowed());
    }
}
